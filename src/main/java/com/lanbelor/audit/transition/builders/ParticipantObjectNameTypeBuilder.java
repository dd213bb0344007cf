/*
 * OpenSAML builder for ParticipantObjectNameType, used by the library wherever it needs a new
 * instance of that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ParticipantObjectNameType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class ParticipantObjectNameTypeBuilder extends AbstractXMLObjectBuilder<ParticipantObjectNameType> {

	@Override
	public ParticipantObjectNameType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments, not by DEFAULT_ELEMENT_NAME.
		return new ParticipantObjectNameType(namespaceURI, localName, namespacePrefix);
	}
}
