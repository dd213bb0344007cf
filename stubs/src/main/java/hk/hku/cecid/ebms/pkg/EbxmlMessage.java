/*
 * Stand-in for the Hermes ebMS 2.0 message package (hk.hku.cecid.ebms.pkg), which no registry
 * serves. Only what 011's MimeMessageBuilder calls: an ebXML message on SAAJ (SOAP 1.1) with the
 * SOAPAction "ebXML", the eb:MessageHeader, eb:AckRequested and the eb:Manifest of its payload attachments.
 */
package hk.hku.cecid.ebms.pkg;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

public class EbxmlMessage {
	static final String EB_NS = "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd";
	static final String XLINK_NS = "http://www.w3.org/1999/xlink";

	private final SOAPMessage message;
	private SOAPElement manifest = null;

	public EbxmlMessage() throws SOAPException {
		message = MessageFactory.newInstance().createMessage();
		message.getMimeHeaders().setHeader("SOAPAction", "\"ebXML\"");
	}

	public MessageHeader addMessageHeader(String from, String to, String cpaId, String conversationId, String service, String action,
			String messageId, String timestamp) throws SOAPException {
		SOAPHeaderElement header = eb(message.getSOAPHeader().addHeaderElement(new QName(EB_NS, "MessageHeader", "eb")));
		header.setMustUnderstand(true);
		header.addChildElement("From", "eb").addChildElement("PartyId", "eb").addTextNode(from);
		header.addChildElement("To", "eb").addChildElement("PartyId", "eb").addTextNode(to);
		header.addChildElement("CPAId", "eb").addTextNode(cpaId);
		header.addChildElement("ConversationId", "eb").addTextNode(conversationId);
		header.addChildElement("Service", "eb").addTextNode(service);
		header.addChildElement("Action", "eb").addTextNode(action);
		SOAPElement data = header.addChildElement("MessageData", "eb");
		data.addChildElement("MessageId", "eb").addTextNode(messageId);
		data.addChildElement("Timestamp", "eb").addTextNode(timestamp);
		return new MessageHeader(header);
	}

	public void addAckRequested(boolean signed) throws SOAPException {
		SOAPHeaderElement ack = eb(message.getSOAPHeader().addHeaderElement(new QName(EB_NS, "AckRequested", "eb")));
		ack.setMustUnderstand(true);
		ack.setActor("urn:oasis:names:tc:ebxml-msg:actor:toPartyMSH");
		ack.setAttributeNS(EB_NS, "eb:signed", String.valueOf(signed));
	}

	/**
	 * Attaches the payload under the content id and lists it in the manifest.
	 */
	public PayloadContainer addPayloadContainer(DataHandler payload, String contentId, String description) throws SOAPException {
		AttachmentPart part = message.createAttachmentPart(payload);
		part.setContentId("<" + contentId + ">");
		message.addAttachmentPart(part);
		if (manifest == null) {
			manifest = eb(message.getSOAPBody().addChildElement(new QName(EB_NS, "Manifest", "eb")));
		}
		SOAPElement reference = manifest.addChildElement("Reference", "eb");
		reference.addNamespaceDeclaration("xlink", XLINK_NS);
		reference.setAttributeNS(XLINK_NS, "xlink:href", "cid:" + contentId);
		reference.setAttributeNS(XLINK_NS, "xlink:type", "simple");
		if (description != null) {
			reference.addChildElement("Description", "eb").addTextNode(description);
		}
		return new PayloadContainer(new PayloadContainer.Reference(reference));
	}

	/**
	 * The message is not saved here: headers set on its attachments later still reach writeTo.
	 */
	public SOAPMessage getSOAPMessage() {
		return message;
	}

	private static <E extends SOAPElement> E eb(E element) throws SOAPException {
		element.addAttribute(new QName(EB_NS, "version", "eb"), "2.0");
		return element;
	}
}
