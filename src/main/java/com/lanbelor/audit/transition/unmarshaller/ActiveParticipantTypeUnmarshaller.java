package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the ActiveParticipant element; the attributes, text and children are handled by
 * AuditElementUnmarshaller.
 */
public class ActiveParticipantTypeUnmarshaller extends AuditElementUnmarshaller {
}
