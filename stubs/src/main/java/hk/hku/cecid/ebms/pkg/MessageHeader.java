/*
 * Stand-in for Hermes ebMS (hk.hku.cecid.ebms.pkg), see EbxmlMessage: the eb:MessageHeader of a
 * message, with the setters 011's MimeMessageBuilder calls.
 */
package hk.hku.cecid.ebms.pkg;

import java.util.Iterator;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class MessageHeader {
	private final SOAPElement header;

	MessageHeader(SOAPElement header) {
		this.header = header;
	}

	public void setFromRole(String role) throws SOAPException {
		child("From").addChildElement("Role", "eb").addTextNode(role);
	}

	public void setToRole(String role) throws SOAPException {
		child("To").addChildElement("Role", "eb").addTextNode(role);
	}

	public void addDescription(String description) throws SOAPException {
		if (description != null) {
			header.addChildElement("Description", "eb").addTextNode(description);
		}
	}

	/**
	 * The element stands after MessageData, before any Description.
	 */
	public void setDuplicateElimination() throws SOAPException {
		SOAPElement element = header.addChildElement("DuplicateElimination", "eb");
		SOAPElement data = child("MessageData");
		header.insertBefore(element, data.getNextSibling());
	}

	private SOAPElement child(String name) {
		Iterator<?> children = header.getChildElements();
		while (children.hasNext()) {
			Object child = children.next();
			if (child instanceof SOAPElement && name.equals(((SOAPElement) child).getLocalName())) {
				return (SOAPElement) child;
			}
		}
		throw new IllegalStateException("no eb:" + name);
	}
}
