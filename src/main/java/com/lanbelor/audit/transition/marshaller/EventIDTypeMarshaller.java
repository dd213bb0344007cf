package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the EventID element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class EventIDTypeMarshaller extends AuditElementMarshaller {
}
