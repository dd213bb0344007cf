package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the AuditMessage element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class AuditMessageTypeMarshaller extends AuditElementMarshaller {
}
