/*
 * Element type for ActiveParticipant. The no-argument constructor uses the plain local name with
 * no namespace or prefix, and the three-argument constructor lets a caller choose all three.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element ActiveParticipant: one user, process or media taking part.
 */
public class ActiveParticipantType extends AuditElement {

	public static final QName DEFAULT_ELEMENT_NAME = new QName("ActiveParticipant");

	public ActiveParticipantType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	public ActiveParticipantType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
