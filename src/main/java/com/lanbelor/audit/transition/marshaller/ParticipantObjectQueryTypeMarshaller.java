package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the ParticipantObjectQuery element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class ParticipantObjectQueryTypeMarshaller extends AuditElementMarshaller {
}
