package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the ActiveParticipant element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class ActiveParticipantTypeMarshaller extends AuditElementMarshaller {
}
