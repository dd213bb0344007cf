/*
 * Element type for MediaType, a coded media type; it adds only element names.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element MediaType: a coded media type.
 */
public class MediaTypeType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("MediaType");

	public MediaTypeType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * MediaTypeTypeBuilder creates instances through this constructor.
	 */
	public MediaTypeType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
