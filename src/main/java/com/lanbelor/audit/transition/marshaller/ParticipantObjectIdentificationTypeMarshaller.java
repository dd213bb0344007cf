package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the ParticipantObjectIdentification element; the attributes, text and children are
 * handled by AuditElementMarshaller.
 */
public class ParticipantObjectIdentificationTypeMarshaller extends AuditElementMarshaller {
}
