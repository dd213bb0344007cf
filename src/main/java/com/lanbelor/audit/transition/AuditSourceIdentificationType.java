/*
 * Element type for AuditSourceIdentification, the part of a message naming the reporting system;
 * it adds only element names.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element AuditSourceIdentification: the system that reports the event.
 */
public class AuditSourceIdentificationType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("AuditSourceIdentification");

	public AuditSourceIdentificationType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * AuditSourceIdentificationTypeBuilder uses this form.
	 */
	public AuditSourceIdentificationType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
