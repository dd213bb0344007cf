/*
 * Serializes each SOAP request and response that the client reports and adds it to the shared
 * service-transaction log as request or response content. It then passes the same message on to
 * the optional next callback. The log entry is always added before forwarding, so the message is
 * recorded even if the next callback fails.
 */
package com.lanbelor.translog.soap;

import com.lanbelor.soap.SoapMsgCreatorCallBack;
import com.lanbelor.translog.log.ServiceTransactionLog;
import com.lanbelor.translog.log.obj.STLContent;

import java.io.ByteArrayOutputStream;

import javax.xml.soap.SOAPMessage;

/**
 * Keeps the SOAP requests and responses of a client in a service-transaction log: the whole
 * envelope when withContent is set, else only its size. A next callback, when given, is told too.
 */
public class STLSoapMsgCreatorCallBack implements SoapMsgCreatorCallBack {

	private final ServiceTransactionLog stl;

	private final boolean withContent;

	private final SoapMsgCreatorCallBack next;

	public STLSoapMsgCreatorCallBack(ServiceTransactionLog stl, boolean withContent, SoapMsgCreatorCallBack next) {
		this.stl = stl;
		this.withContent = withContent;
		this.next = next;
	}

	public void requestCreated(SOAPMessage request) {
		stl.addRequestContent(toContent(request, "SOAP Request"));
		if (next != null)
			next.requestCreated(request);
	}

	public void responseReceived(SOAPMessage response) {
		stl.addResponseContent(toContent(response, "SOAP Response"));
		if (next != null)
			next.responseReceived(response);
	}

	private STLContent toContent(SOAPMessage msg, String title) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			msg.writeTo(out);
		} catch (Exception e) {
			// A message that cannot be written still yields an entry naming the exception, so
			// requestCreated and responseReceived still go on to the next callback.
			return new STLContent("not readable: " + e, title);
		}
		return new STLContent(withContent ? out.toString() : out.size() + " bytes", title);
	}
}
