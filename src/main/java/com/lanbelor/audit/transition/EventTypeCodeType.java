/*
 * Element type for EventTypeCode, a coded event type; it adds only element names.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element EventTypeCode: a coded event type.
 */
public class EventTypeCodeType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("EventTypeCode");

	public EventTypeCodeType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * EventTypeCodeTypeBuilder creates instances through this constructor.
	 */
	public EventTypeCodeType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
