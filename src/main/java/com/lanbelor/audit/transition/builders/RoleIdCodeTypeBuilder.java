/*
 * OpenSAML builder for RoleIdCodeType, used by the library wherever it needs a new instance of
 * that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.RoleIdCodeType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class RoleIdCodeTypeBuilder extends AbstractXMLObjectBuilder<RoleIdCodeType> {

	@Override
	public RoleIdCodeType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments.
		return new RoleIdCodeType(namespaceURI, localName, namespacePrefix);
	}
}
