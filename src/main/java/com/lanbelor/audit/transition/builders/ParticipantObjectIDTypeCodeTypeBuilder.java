/*
 * OpenSAML builder for ParticipantObjectIDTypeCodeType, used by the library wherever it needs a
 * new instance of that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class ParticipantObjectIDTypeCodeTypeBuilder extends AbstractXMLObjectBuilder<ParticipantObjectIDTypeCodeType> {

	@Override
	public ParticipantObjectIDTypeCodeType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments, not by DEFAULT_ELEMENT_NAME.
		return new ParticipantObjectIDTypeCodeType(namespaceURI, localName, namespacePrefix);
	}
}
