/*
 * A checked exception carrying a message only, so every caller must declare or catch it.
 */
package com.lanbelor.xml.exception;

/**
 * An xml document did not match its xml schema.
 */
public class XmlValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public XmlValidationException(String message) {
        super(message);
    }
}
