package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the EventOutcomeDescription element; the attributes, text and children are handled
 * by AuditElementUnmarshaller.
 */
public class EventOutcomeDescriptionUnmarshaller extends AuditElementUnmarshaller {
}
