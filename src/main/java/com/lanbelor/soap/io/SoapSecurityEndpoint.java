/*
 * Adds WS-Security tokens to an endpoint; SoapMessageCreator detects this subtype and copies each
 * token into a wsse:Security header.
 */
package com.lanbelor.soap.io;

import org.w3c.dom.Element;

/**
 * SOAP endpoint whose requests carry security tokens (SAML assertions) in their header.
 */
public class SoapSecurityEndpoint extends SoapEndpoint {
	private Element[] securityTokens;

	public SoapSecurityEndpoint(String endpoint, String protocol, Element[] security_tokens) {
		super(endpoint, protocol);
		this.securityTokens = security_tokens;
	}

	public Element[] getSecurityTokens() {
		return securityTokens;
	}
}
