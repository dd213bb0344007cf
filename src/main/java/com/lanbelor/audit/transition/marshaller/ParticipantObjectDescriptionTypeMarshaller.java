package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the ParticipantObjectDescription element; the attributes, text and children are
 * handled by AuditElementMarshaller.
 */
public class ParticipantObjectDescriptionTypeMarshaller extends AuditElementMarshaller {
}
