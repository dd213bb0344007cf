/*
 * OpenSAML builder for ParticipantObjectDetailType, used by the library wherever it needs a new
 * instance of that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ParticipantObjectDetailType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class ParticipantObjectDetailTypeBuilder extends AbstractXMLObjectBuilder<ParticipantObjectDetailType> {

	@Override
	public ParticipantObjectDetailType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments, not by DEFAULT_ELEMENT_NAME.
		return new ParticipantObjectDetailType(namespaceURI, localName, namespacePrefix);
	}
}
