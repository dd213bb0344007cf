/*
 * OpenSAML builder for ActiveParticipantType, used by the library wherever it needs a new instance
 * of that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ActiveParticipantType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class ActiveParticipantTypeBuilder extends AbstractXMLObjectBuilder<ActiveParticipantType> {

	@Override
	public ActiveParticipantType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments rather than a default name.
		return new ActiveParticipantType(namespaceURI, localName, namespacePrefix);
	}
}
