/*
 * Builds a complete SAAJ request in one pass. It picks the SOAP version, writes the WS-Addressing
 * header blocks through addressing, copies any WS-Security tokens, imports the payload's root
 * element into the body and calls saveChanges. All inputs come from a SoapParameter and its
 * endpoint. Only the action switches addressing on; every other value is optional. Header blocks
 * appear in the order of the calls.
 */
package com.lanbelor.soap;

import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.soap.util.UUIDFactory;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds a SOAP request around a payload document. The protocol comes from the endpoint (SOAP 1.1
 * when it names none). With an action the header carries the WS-Addressing Action, To and
 * MessageID (and ReplyTo, RelatesTo, From when given); an endpoint with security tokens puts them
 * into a WS-Security header.
 */
public class SoapMessageCreator {
	public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";
	public static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	public SOAPMessage createSoap(SoapParameter parameter, Document payload) throws SOAPException {
		// A null endpoint or a null protocol falls back to SOAP 1.1.
		String protocol = parameter.getEndpoint() == null ? null : parameter.getEndpoint().getProtocol();
		SOAPMessage message = MessageFactory.newInstance(protocol == null ? SOAPConstants.SOAP_1_1_PROTOCOL : protocol).createMessage();
		SOAPHeader header = message.getSOAPHeader();
		if (parameter.getAction() != null) {
			// Only Action and To are marked mustUnderstand; MessageID, RelatesTo, ReplyTo and From
			// are not.
			addressing(header, "Action", parameter.getAction(), true);
			if (parameter.getEndpoint() != null) {
				addressing(header, "To", parameter.getEndpoint().getEndpoint(), true);
			}
			// Without a caller-supplied id a fresh urn:uuid: value is generated, so each request
			// gets its own MessageID.
			String message_id = parameter.getMessageID() != null ? parameter.getMessageID() : UUIDFactory.getInstance().newURNUUID();
			addressing(header, "MessageID", message_id, false);
			if (parameter.getRelatesTo() != null) {
				addressing(header, "RelatesTo", parameter.getRelatesTo(), false);
			}
			// ReplyTo is always written when an action is present, defaulting to WSA_NS followed
			// by /anonymous.
			String reply_to = parameter.getReplyTo() != null ? parameter.getReplyTo() : WSA_NS + "/anonymous";
			// ReplyTo and From hold their value in a wsa:Address child, so addressing is called
			// without a value and the text goes on the child.
			addressing(header, "ReplyTo", null, false).addChildElement("Address", "wsa", WSA_NS).addTextNode(reply_to);
			if (parameter.getFrom() != null) {
				addressing(header, "From", null, false).addChildElement("Address", "wsa", WSA_NS).addTextNode(parameter.getFrom());
			}
			// SOAP 1.2 carries the action as a Content-Type parameter, SOAP 1.1 as the SOAPAction
			// header; for example, action urn:a gives SOAPAction "urn:a" with the quotes included.
			if (SOAPConstants.SOAP_1_2_PROTOCOL.equals(protocol)) {
				message.getMimeHeaders().setHeader("Content-Type", "application/soap+xml; charset=UTF-8; action=\"" + parameter.getAction() + "\"");
			} else {
				message.getMimeHeaders().setHeader("SOAPAction", "\"" + parameter.getAction() + "\"");
			}
		}
		// Tokens are added whether or not an action is set; a null or empty array adds no Security
		// header.
		if (parameter.getEndpoint() instanceof SoapSecurityEndpoint) {
			Element[] tokens = ((SoapSecurityEndpoint) parameter.getEndpoint()).getSecurityTokens();
			if (tokens != null && tokens.length > 0) {
				SOAPHeaderElement security = header.addHeaderElement(new QName(WSSE_NS, "Security", "wsse"));
				security.setMustUnderstand(true);
				for (Element token : tokens) {
					// Each token is deep-imported into the message document, so the endpoint's own
					// elements stay untouched and can be used again for later requests.
					security.appendChild(header.getOwnerDocument().importNode(token, true));
				}
			}
		}
		if (payload != null) {
			// Only the payload's document element is imported, deeply; a null payload leaves the
			// body empty.
			Node body_content = message.getSOAPBody().getOwnerDocument().importNode(payload.getDocumentElement(), true);
			message.getSOAPBody().appendChild(body_content);
		}
		// Commits the header and MIME changes before the message is returned for sending.
		message.saveChanges();
		return message;
	}

	/**
	 * Adds one wsa-prefixed header block. A null value leaves it empty so that callers can add
	 * child elements to it.
	 */
	private SOAPHeaderElement addressing(SOAPHeader header, String name, String value, boolean must_understand) throws SOAPException {
		SOAPHeaderElement element = header.addHeaderElement(new QName(WSA_NS, name, "wsa"));
		if (must_understand) {
			element.setMustUnderstand(true);
		}
		if (value != null) {
			element.addTextNode(value);
		}
		return element;
	}
}
