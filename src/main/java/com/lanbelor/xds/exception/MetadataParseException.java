/*
 * A checked exception that carries only a message, with no cause attached.
 */
package com.lanbelor.xds.exception;

/**
 * XDS metadata that lacks what is asked of it.
 */
public class MetadataParseException extends Exception {
	private static final long serialVersionUID = -2291857329184934817L;

	public MetadataParseException(String message) {
		super(message);
	}
}
