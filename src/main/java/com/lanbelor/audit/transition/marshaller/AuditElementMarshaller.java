/*
 * Turns an AuditElement tree into DOM in three steps: attributes, then text, then each child in
 * order. Each child is handed to its own registered marshaller, or to this one if none is
 * registered. Every object passed in must be an AuditElement, or the casts throw
 * ClassCastException.
 */
package com.lanbelor.audit.transition.marshaller;

import com.lanbelor.audit.transition.AuditElement;

import java.util.Map;

import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.AbstractXMLObjectMarshaller;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * Writes an audit element: its attributes, its text and its children.
 */
public class AuditElementMarshaller extends AbstractXMLObjectMarshaller {

	/**
	 * Each map entry becomes one attribute. Because no namespace is passed, a key such as
	 * "EventActionCode" is written unqualified, and the order follows the map's iteration order.
	 */
	@Override
	protected void marshallAttributes(XMLObject xmlObject, Element domElement) throws MarshallingException {
		for (Map.Entry<String, String> attribute : ((AuditElement) xmlObject).getAttributes().entrySet()) {
			domElement.setAttributeNS(null, attribute.getKey(), attribute.getValue());
		}
	}

	@Override
	protected void marshallElementContent(XMLObject xmlObject, Element domElement) throws MarshallingException {
		// A null text adds no text node, so an element holding only attributes and children stays
		// free of text.
		String text = ((AuditElement) xmlObject).getTextContent();
		if (text != null) {
			XMLHelper.appendTextContent(domElement, text);
		}
	}

	/**
	 * The children are audit elements too: where AuditLib.init has not registered a marshaller for
	 * them, this one writes them.
	 */
	@Override
	protected void marshallChildElements(XMLObject xmlObject, Element domElement) throws MarshallingException {
		// getOrderedChildren sets the output order, so children appear in the DOM in the order the
		// element lists them.
		for (XMLObject child : xmlObject.getOrderedChildren()) {
			// The marshaller is looked up for each child, so children of different kinds can each
			// use their own registered marshaller.
			Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(child);
			(marshaller != null ? marshaller : this).marshall(child, domElement);
		}
	}
}
