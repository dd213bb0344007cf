package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the ParticipantObjectIDTypeCode element; the attributes, text and children are handled
 * by AuditElementMarshaller.
 */
public class ParticipantObjectIDTypeCodeTypeMarshaller extends AuditElementMarshaller {
}
