/*
 * Fills an AuditElement from DOM as OpenSAML walks the element. Attributes and text go into the
 * element, and each already-unmarshalled child is attached to its parent. Every object passed in
 * must be an AuditElement, or the casts throw ClassCastException.
 */
package com.lanbelor.audit.transition.unmarshaller;

import com.lanbelor.audit.transition.AuditElement;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.AbstractXMLObjectUnmarshaller;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Attr;

/**
 * Reads an audit element: its attributes, its text and its children.
 */
public class AuditElementUnmarshaller extends AbstractXMLObjectUnmarshaller {

	/**
	 * Children are added in the order OpenSAML reads them, which keeps document order for the
	 * marshaller.
	 */
	@Override
	protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException {
		((AuditElement) parentXMLObject).addChild(childXMLObject);
	}

	/**
	 * getName returns the qualified name, so a prefixed attribute is stored with its prefix as the
	 * key.
	 */
	@Override
	protected void processAttribute(XMLObject xmlObject, Attr attribute) throws UnmarshallingException {
		((AuditElement) xmlObject).setAttribute(attribute.getName(), attribute.getValue());
	}

	/**
	 * The text is stored exactly as OpenSAML passes it.
	 */
	@Override
	protected void processElementContent(XMLObject xmlObject, String elementContent) {
		((AuditElement) xmlObject).setTextContent(elementContent);
	}
}
