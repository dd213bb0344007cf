/*
 * Element type for ParticipantObjectName, the name of a participant object; it adds only element
 * names.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element ParticipantObjectName: the name of a participant object.
 */
public class ParticipantObjectNameType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("ParticipantObjectName");

	public ParticipantObjectNameType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * ParticipantObjectNameTypeBuilder creates instances through this constructor.
	 */
	public ParticipantObjectNameType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
