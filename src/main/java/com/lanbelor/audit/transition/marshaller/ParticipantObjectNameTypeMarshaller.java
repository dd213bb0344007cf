package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the ParticipantObjectName element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class ParticipantObjectNameTypeMarshaller extends AuditElementMarshaller {
}
