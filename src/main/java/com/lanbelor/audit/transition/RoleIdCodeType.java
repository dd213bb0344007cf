/*
 * Element type for RoleIDCode, the coded role of an active participant.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element RoleIDCode: a coded role of an active participant.
 */
public class RoleIdCodeType extends AuditElement {

	/**
	 * The local part is RoleIDCode, not the class's RoleId spelling, and has no namespace or
	 * prefix.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("RoleIDCode");

	public RoleIdCodeType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * RoleIdCodeTypeBuilder creates instances through this constructor.
	 */
	public RoleIdCodeType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
