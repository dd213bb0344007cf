package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the AuditSourceTypeCode element; the attributes, text and children are handled by
 * AuditElementUnmarshaller.
 */
public class AuditSourceTypeCodeTypeUnmarshaller extends AuditElementUnmarshaller {
}
