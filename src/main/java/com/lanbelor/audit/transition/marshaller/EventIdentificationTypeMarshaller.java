package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the EventIdentification element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class EventIdentificationTypeMarshaller extends AuditElementMarshaller {
}
