package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the EventOutcomeDescription element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class EventOutcomeDescriptionMarshaller extends AuditElementMarshaller {
}
