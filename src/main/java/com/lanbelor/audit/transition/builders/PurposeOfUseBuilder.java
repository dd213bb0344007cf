/*
 * OpenSAML builder for PurposeOfUseType, used by the library wherever it needs a new instance of
 * that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.PurposeOfUseType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class PurposeOfUseBuilder extends AbstractXMLObjectBuilder<PurposeOfUseType> {

	@Override
	public PurposeOfUseType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments.
		return new PurposeOfUseType(namespaceURI, localName, namespacePrefix);
	}
}
