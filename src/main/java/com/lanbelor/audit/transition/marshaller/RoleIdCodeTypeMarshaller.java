package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the RoleIDCode element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class RoleIdCodeTypeMarshaller extends AuditElementMarshaller {
}
