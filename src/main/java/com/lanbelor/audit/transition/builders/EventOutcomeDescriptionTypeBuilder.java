/*
 * OpenSAML builder for EventOutcomeDescriptionType, used by the library wherever it needs a new
 * instance of that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.EventOutcomeDescriptionType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class EventOutcomeDescriptionTypeBuilder extends AbstractXMLObjectBuilder<EventOutcomeDescriptionType> {

	@Override
	public EventOutcomeDescriptionType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments, not by DEFAULT_ELEMENT_NAME.
		return new EventOutcomeDescriptionType(namespaceURI, localName, namespacePrefix);
	}
}
