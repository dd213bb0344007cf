/*
 * OpenSAML builder for ParticipantObjectIdentificationType, used by the library wherever it needs
 * a new instance of that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class ParticipantObjectIdentificationTypeBuilder extends AbstractXMLObjectBuilder<ParticipantObjectIdentificationType> {

	@Override
	public ParticipantObjectIdentificationType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments, not by DEFAULT_ELEMENT_NAME.
		return new ParticipantObjectIdentificationType(namespaceURI, localName, namespacePrefix);
	}
}
