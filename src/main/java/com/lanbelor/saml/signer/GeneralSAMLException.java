/*
 * A checked exception; SAML2Utils passes a null cause when no unmarshaller exists.
 */
package com.lanbelor.saml.signer;

/**
 * A SAML object could not be read or evaluated.
 */
public class GeneralSAMLException extends Exception {

	private static final long serialVersionUID = 1L;

	public GeneralSAMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
