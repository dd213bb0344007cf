/*
 * Element type for ParticipantObjectIDTypeCode, the coded type of a participant object's id.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element ParticipantObjectIDTypeCode: the coded type of a participant object id.
 */
public class ParticipantObjectIDTypeCodeType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("ParticipantObjectIDTypeCode");

	public ParticipantObjectIDTypeCodeType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * ParticipantObjectIDTypeCodeTypeBuilder creates instances through this constructor with the
	 * names it is given.
	 */
	public ParticipantObjectIDTypeCodeType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
