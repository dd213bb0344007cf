package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the PurposeOfUse element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class PurposeOfUseMarshaller extends AuditElementMarshaller {
}
