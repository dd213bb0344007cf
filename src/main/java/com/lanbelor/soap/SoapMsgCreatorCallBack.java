package com.lanbelor.soap;

import javax.xml.soap.SOAPMessage;

/**
 * Told by a SOAP client about each request it sends and each response it receives.
 */
public interface SoapMsgCreatorCallBack {

	/** Called with the request just before it is sent. */
	void requestCreated(SOAPMessage request);

	/** Called with the response as received. */
	void responseReceived(SOAPMessage response);
}
