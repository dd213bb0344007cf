package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the AuditSourceIdentification element; the attributes, text and children are handled
 * by AuditElementUnmarshaller.
 */
public class AuditSourceIdentificationTypeUnmarshaller extends AuditElementUnmarshaller {
}
