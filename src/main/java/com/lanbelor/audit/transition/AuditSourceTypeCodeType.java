/*
 * Element type for AuditSourceTypeCode, a coded source type inside the source identification.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element AuditSourceTypeCode: a coded audit source type.
 */
public class AuditSourceTypeCodeType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("AuditSourceTypeCode");

	public AuditSourceTypeCodeType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * Called by AuditSourceTypeCodeTypeBuilder.
	 */
	public AuditSourceTypeCodeType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
