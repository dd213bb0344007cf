package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the ParticipantObjectDetail element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class ParticipantObjectDetailTypeMarshaller extends AuditElementMarshaller {
}
