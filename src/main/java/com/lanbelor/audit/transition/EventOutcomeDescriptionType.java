/*
 * Element type for EventOutcomeDescription, whose free text travels as the element's text content.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element EventOutcomeDescription: a free text description of the outcome.
 */
public class EventOutcomeDescriptionType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("EventOutcomeDescription");

	public EventOutcomeDescriptionType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * EventOutcomeDescriptionTypeBuilder creates instances through this constructor.
	 */
	public EventOutcomeDescriptionType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
