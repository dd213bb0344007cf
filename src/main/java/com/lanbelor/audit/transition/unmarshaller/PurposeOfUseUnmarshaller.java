package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the PurposeOfUse element; the attributes, text and children are handled by
 * AuditElementUnmarshaller.
 */
public class PurposeOfUseUnmarshaller extends AuditElementUnmarshaller {
}
