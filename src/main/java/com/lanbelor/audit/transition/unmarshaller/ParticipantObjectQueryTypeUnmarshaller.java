package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the ParticipantObjectQuery element; the attributes, text and children are handled by
 * AuditElementUnmarshaller.
 */
public class ParticipantObjectQueryTypeUnmarshaller extends AuditElementUnmarshaller {
}
