/*
 * OpenSAML builder for AuditSourceTypeCodeType, used by the library wherever it needs a new
 * instance of that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.AuditSourceTypeCodeType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class AuditSourceTypeCodeTypeBuilder extends AbstractXMLObjectBuilder<AuditSourceTypeCodeType> {

	@Override
	public AuditSourceTypeCodeType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments.
		return new AuditSourceTypeCodeType(namespaceURI, localName, namespacePrefix);
	}
}
