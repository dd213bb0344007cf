package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the EventTypeCode element; the attributes, text and children are handled by
 * AuditElementUnmarshaller.
 */
public class EventTypeCodeTypeUnmarshaller extends AuditElementUnmarshaller {
}
