package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the AuditSourceTypeCode element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class AuditSourceTypeCodeTypeMarshaller extends AuditElementMarshaller {
}
