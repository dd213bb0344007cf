/*
 * Element type for EventID, the coded id of the audited event; it adds only element names.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

/**
 * Audit element EventID: the coded id of the audited event.
 */
public class EventIDType extends AuditElement {

	/**
	 * Local part only, with no namespace or prefix, used by the no-argument constructor.
	 */
	public static final QName DEFAULT_ELEMENT_NAME = new QName("EventID");

	public EventIDType() {
		super(DEFAULT_ELEMENT_NAME);
	}

	/**
	 * EventIDTypeBuilder creates instances through this constructor.
	 */
	public EventIDType(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}
}
