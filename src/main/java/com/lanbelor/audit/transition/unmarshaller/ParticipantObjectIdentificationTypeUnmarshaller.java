package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the ParticipantObjectIdentification element; the attributes, text and children are
 * handled by AuditElementUnmarshaller.
 */
public class ParticipantObjectIdentificationTypeUnmarshaller extends AuditElementUnmarshaller {
}
