/*
 * OpenSAML builder for EventIdentificationType, used by the library wherever it needs a new
 * instance of that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.EventIdentificationType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class EventIdentificationTypeBuilder extends AbstractXMLObjectBuilder<EventIdentificationType> {

	@Override
	public EventIdentificationType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments.
		return new EventIdentificationType(namespaceURI, localName, namespacePrefix);
	}
}
