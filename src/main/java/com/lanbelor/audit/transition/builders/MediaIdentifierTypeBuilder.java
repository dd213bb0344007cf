/*
 * OpenSAML builder for MediaIdentifierType, used by the library wherever it needs a new instance
 * of that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.MediaIdentifierType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class MediaIdentifierTypeBuilder extends AbstractXMLObjectBuilder<MediaIdentifierType> {

	@Override
	public MediaIdentifierType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments.
		return new MediaIdentifierType(namespaceURI, localName, namespacePrefix);
	}
}
