/*
 * OpenSAML builder for EventIDType, used by the library wherever it needs a new instance of that
 * element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.EventIDType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class EventIDTypeBuilder extends AbstractXMLObjectBuilder<EventIDType> {

	@Override
	public EventIDType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments.
		return new EventIDType(namespaceURI, localName, namespacePrefix);
	}
}
