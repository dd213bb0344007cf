/*
 * Element type for PurposeOfUse, a coded purpose of use; it adds only element names.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element PurposeOfUse: a coded purpose of use.
 */
public class PurposeOfUseType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("PurposeOfUse");

	public PurposeOfUseType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * PurposeOfUseBuilder creates instances through this constructor.
	 */
	public PurposeOfUseType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
