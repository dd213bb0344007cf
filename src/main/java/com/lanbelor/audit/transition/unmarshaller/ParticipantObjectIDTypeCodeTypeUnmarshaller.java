package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the ParticipantObjectIDTypeCode element; the attributes, text and children are
 * handled by AuditElementUnmarshaller.
 */
public class ParticipantObjectIDTypeCodeTypeUnmarshaller extends AuditElementUnmarshaller {
}
