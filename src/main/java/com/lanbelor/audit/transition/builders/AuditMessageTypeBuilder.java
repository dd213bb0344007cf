/*
 * OpenSAML builder for AuditMessageType, used by the library wherever it needs a new root element.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.AuditMessageType;

import org.opensaml.xml.AbstractXMLObjectBuilder;

public class AuditMessageTypeBuilder extends AbstractXMLObjectBuilder<AuditMessageType> {

	@Override
	public AuditMessageType buildObject(String namespaceURI, String localName, String namespacePrefix) {
		// Each call returns a new object named by the arguments rather than by
		// DEFAULT_ELEMENT_NAME.
		return new AuditMessageType(namespaceURI, localName, namespacePrefix);
	}
}
