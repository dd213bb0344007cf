package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the ParticipantObjectDetail element; the attributes, text and children are handled
 * by AuditElementUnmarshaller.
 */
public class ParticipantObjectDetailTypeUnmarshaller extends AuditElementUnmarshaller {
}
