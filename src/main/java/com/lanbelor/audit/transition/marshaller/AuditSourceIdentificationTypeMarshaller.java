package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the AuditSourceIdentification element; the attributes, text and children are handled
 * by AuditElementMarshaller.
 */
public class AuditSourceIdentificationTypeMarshaller extends AuditElementMarshaller {
}
