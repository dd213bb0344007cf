package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the MediaType element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class MediaTypeTypeMarshaller extends AuditElementMarshaller {
}
