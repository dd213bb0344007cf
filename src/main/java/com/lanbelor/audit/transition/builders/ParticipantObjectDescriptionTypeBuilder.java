/*
 * OpenSAML builder for ParticipantObjectDescriptionType, used by the library wherever it needs a
 * new instance of that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ParticipantObjectDescriptionType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class ParticipantObjectDescriptionTypeBuilder extends AbstractXMLObjectBuilder<ParticipantObjectDescriptionType> {

	@Override
	public ParticipantObjectDescriptionType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments, not by DEFAULT_ELEMENT_NAME.
		return new ParticipantObjectDescriptionType(namespaceURI, localName, namespacePrefix);
	}
}
