/*
 * Element type for EventIdentification, which groups the event's action, date, outcome and codes.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element EventIdentification: the event: action, date, outcome and its codes.
 */
public class EventIdentificationType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("EventIdentification");

	public EventIdentificationType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * EventIdentificationTypeBuilder creates instances through this constructor.
	 */
	public EventIdentificationType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
