package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the EventID element; the attributes, text and children are handled by
 * AuditElementUnmarshaller.
 */
public class EventIDTypeUnmarshaller extends AuditElementUnmarshaller {
}
