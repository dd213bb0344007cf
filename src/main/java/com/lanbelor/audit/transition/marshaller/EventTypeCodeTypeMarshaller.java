package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the EventTypeCode element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class EventTypeCodeTypeMarshaller extends AuditElementMarshaller {
}
