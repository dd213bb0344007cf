package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the ParticipantObjectDescription element; the attributes, text and children are
 * handled by AuditElementUnmarshaller.
 */
public class ParticipantObjectDescriptionTypeUnmarshaller extends AuditElementUnmarshaller {
}
