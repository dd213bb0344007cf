/*
 * Element type for ParticipantObjectQuery, whose encoded query travels as the element's text
 * content.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element ParticipantObjectQuery: a base64 encoded query.
 */
public class ParticipantObjectQueryType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("ParticipantObjectQuery");

	public ParticipantObjectQueryType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * ParticipantObjectQueryTypeBuilder creates instances through this constructor.
	 */
	public ParticipantObjectQueryType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
