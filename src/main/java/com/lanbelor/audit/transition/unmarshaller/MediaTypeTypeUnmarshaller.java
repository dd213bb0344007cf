package com.lanbelor.audit.transition.unmarshaller;

/**
 * Unmarshaller of the MediaType element; the attributes, text and children are handled by
 * AuditElementUnmarshaller.
 */
public class MediaTypeTypeUnmarshaller extends AuditElementUnmarshaller {
}
