/*
 * OpenSAML builder for ParticipantObjectQueryType, used by the library wherever it needs a new
 * instance of that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ParticipantObjectQueryType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class ParticipantObjectQueryTypeBuilder extends AbstractXMLObjectBuilder<ParticipantObjectQueryType> {

	@Override
	public ParticipantObjectQueryType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments, not by DEFAULT_ELEMENT_NAME.
		return new ParticipantObjectQueryType(namespaceURI, localName, namespacePrefix);
	}
}
