package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the RoleIDCode element; the attributes, text and children are handled by
 * AuditElementUnmarshaller.
 */
public class RoleIdCodeTypeUnmarshaller extends AuditElementUnmarshaller {
}
