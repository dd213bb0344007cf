/*
 * OpenSAML builder for MediaTypeType, used by the library wherever it needs a new instance of that
 * element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.MediaTypeType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class MediaTypeTypeBuilder extends AbstractXMLObjectBuilder<MediaTypeType> {

	@Override
	public MediaTypeType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments.
		return new MediaTypeType(namespaceURI, localName, namespacePrefix);
	}
}
