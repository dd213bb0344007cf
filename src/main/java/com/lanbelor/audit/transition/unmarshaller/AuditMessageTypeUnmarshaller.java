package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the AuditMessage element; the attributes, text and children are handled by
 * AuditElementUnmarshaller.
 */
public class AuditMessageTypeUnmarshaller extends AuditElementUnmarshaller {
}
