/*
 * Element type for ParticipantObjectDescription, describing a participant object; it adds only
 * element names.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element ParticipantObjectDescription: a description of a participant object.
 */
public class ParticipantObjectDescriptionType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("ParticipantObjectDescription");

	public ParticipantObjectDescriptionType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * ParticipantObjectDescriptionTypeBuilder creates instances through this constructor with the
	 * names it is given.
	 */
	public ParticipantObjectDescriptionType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
