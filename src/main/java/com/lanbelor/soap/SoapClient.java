/*
 * Wraps SAAJ for one-shot request and response exchanges: createSoap hands message building to
 * SoapMessageCreator, and request sends a message synchronously over a new SOAPConnection. The
 * optional log stream is the only state. request passes both messages through getSOAPInfo, which
 * renders the MIME headers and the serialized envelope, and log writes that text only when a
 * stream is set.
 */
package com.lanbelor.soap;

import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.soap.MimeHeader;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

/**
 * Sends SOAP requests over HTTP(S) and waits for the response. HTTPS uses the JVM's default SSL
 * context (see HttpsSocketSetup). When a log stream is set, each request and response is written
 * to it as text.
 */
public class SoapClient {

	/**
	 * Null disables logging; the stream is never closed here.
	 */
	private OutputStream logOutputStream = null;

	public SoapClient() {
	}

	public void setLogOutputStream(OutputStream log_stream) {
		this.logOutputStream = log_stream;
	}

	public SOAPMessage createSoap(SoapParameter parameter, Document payload) throws SOAPException {
		return new SoapMessageCreator().createSoap(parameter, payload);
	}

	public SOAPMessage request(SOAPMessage message, String url) throws SOAPException {
		// The request is logged before sending, so it appears even when the call fails.
		log(getSOAPInfo(message, "Request to " + url));
		SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
		try {
			// Blocks until the response arrives; the finally block closes the connection whether
			// the call succeeds or throws.
			SOAPMessage response = connection.call(message, url);
			log(getSOAPInfo(response, "Response from " + url));
			return response;
		} finally {
			connection.close();
		}
	}

	/**
	 * The whole envelope of the message as text.
	 */
	protected String getResponseMessage(SOAPMessage message) throws SOAPException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Serializes the whole document that owns the envelope, not only the body.
			new XmlSerializer().serialize(message.getSOAPPart().getEnvelope().getOwnerDocument(), out);
		} catch (IOException e) {
			// Rewrapped so that callers deal only with SOAPException; only the message text of the
			// cause is kept.
			throw new SOAPException(e.getMessage());
		}
		return out.toString();
	}

	/**
	 * The MIME headers and the envelope of the message, under the given heading.
	 */
	protected String getSOAPInfo(SOAPMessage message, String header_type) {
		StringBuilder buffer = new StringBuilder();
		// A null message gives an empty string, so nothing is written for it.
		if (message != null) {
			buffer.append("\nHeader: " + header_type + "\n");
			Iterator<?> headers = message.getMimeHeaders().getAllHeaders();
			while (headers.hasNext()) {
				MimeHeader header = (MimeHeader) headers.next();
				buffer.append("\t" + header.getName() + " : " + header.getValue() + "\n");
			}
			buffer.append("\nMessage: " + header_type + "\n\n");
			try {
				buffer.append(getResponseMessage(message));
			} catch (SOAPException e) {
				buffer.append(e.getMessage());
			}
		}
		return buffer.toString();
	}

	private void log(String text) {
		if (logOutputStream != null) {
			try {
				// Encodes with the platform default charset.
				logOutputStream.write(text.getBytes());
				logOutputStream.flush();
			} catch (IOException e) {
				// Write errors are printed and swallowed so that the SOAP exchange continues.
				e.printStackTrace();
			}
		}
	}
}
