package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the ParticipantObjectName element; the attributes, text and children are handled by
 * AuditElementUnmarshaller.
 */
public class ParticipantObjectNameTypeUnmarshaller extends AuditElementUnmarshaller {
}
