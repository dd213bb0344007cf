/*
 * OpenSAML builder for EventTypeCodeType, used by the library wherever it needs a new instance of
 * that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.EventTypeCodeType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class EventTypeCodeTypeBuilder extends AbstractXMLObjectBuilder<EventTypeCodeType> {

	@Override
	public EventTypeCodeType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments.
		return new EventTypeCodeType(namespaceURI, localName, namespacePrefix);
	}
}
