/*
 * Element type for ParticipantObjectDetail, one type and value pair of a participant object.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element ParticipantObjectDetail: one type and base64 value pair.
 */
public class ParticipantObjectDetailType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("ParticipantObjectDetail");

	public ParticipantObjectDetailType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * ParticipantObjectDetailTypeBuilder creates instances through this constructor with the names
	 * it is given.
	 */
	public ParticipantObjectDetailType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
