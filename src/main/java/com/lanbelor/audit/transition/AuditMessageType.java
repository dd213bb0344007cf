/*
 * Element type for the AuditMessage root; it adds only its element names to what AuditElement
 * keeps.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element AuditMessage: the root of one audit message.
 */
public class AuditMessageType extends AuditElement {

	/**
	 * Only a local part is given, so elements built with the no-argument constructor carry no
	 * namespace or prefix.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("AuditMessage");

	public AuditMessageType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * AuditMessageTypeBuilder calls this with the names it is asked for.
	 */
	public AuditMessageType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
