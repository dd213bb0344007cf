/*
 * OpenSAML builder for AuditSourceIdentificationType, used by the library wherever it needs a new
 * instance of that element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.AuditSourceIdentificationType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class AuditSourceIdentificationTypeBuilder extends AbstractXMLObjectBuilder<AuditSourceIdentificationType> {

	@Override
	public AuditSourceIdentificationType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments.
		return new AuditSourceIdentificationType(namespaceURI, localName, namespacePrefix);
	}
}
