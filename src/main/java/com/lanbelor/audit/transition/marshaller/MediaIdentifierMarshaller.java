package com.lanbelor.audit.transition.marshaller;

/**
 * Marshaller of the MediaIdentifier element; the attributes, text and children are handled by
 * AuditElementMarshaller.
 */
public class MediaIdentifierMarshaller extends AuditElementMarshaller {
}
