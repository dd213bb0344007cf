/*
 * A checked exception holding only a message and no cause, which callers must catch or declare.
 */
package com.lanbelor.xml.exception;

/**
 * An xml schema could not be loaded or read.
 */
public class XmlSchemaException extends Exception {
    private static final long serialVersionUID = 1L;

    public XmlSchemaException(String message) {
        super(message);
    }
}
