/*
 * Element type for MediaIdentifier, the media a participant stands for; it adds only element
 * names.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element MediaIdentifier: the media a participant stands for.
 */
public class MediaIdentifierType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("MediaIdentifier");

	public MediaIdentifierType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * MediaIdentifierTypeBuilder creates instances through this constructor.
	 */
	public MediaIdentifierType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
