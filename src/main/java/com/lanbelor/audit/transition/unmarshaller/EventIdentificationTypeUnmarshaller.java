package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the EventIdentification element; the attributes, text and children are handled by
 * AuditElementUnmarshaller.
 */
public class EventIdentificationTypeUnmarshaller extends AuditElementUnmarshaller {
}
