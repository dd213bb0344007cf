package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the MediaIdentifier element; the attributes, text and children are handled by
 * AuditElementUnmarshaller.
 */
public class MediaIdentifierUnmarshaller extends AuditElementUnmarshaller {
}
