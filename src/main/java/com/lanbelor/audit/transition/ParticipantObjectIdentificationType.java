/*
 * Element type for ParticipantObjectIdentification, one object the event touched, which groups its
 * id, name, query and details.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element ParticipantObjectIdentification: one object (patient, study, query, document) the
 * event touched.
 */
public class ParticipantObjectIdentificationType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("ParticipantObjectIdentification");

	public ParticipantObjectIdentificationType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * ParticipantObjectIdentificationTypeBuilder creates instances through this constructor with
	 * the names it is given.
	 */
	public ParticipantObjectIdentificationType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
