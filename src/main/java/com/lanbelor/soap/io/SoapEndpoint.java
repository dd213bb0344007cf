/*
 * Holder of a target URL and a SAAJ protocol name; SoapMessageCreator reads them for the SOAP
 * version and the To header.
 */
package com.lanbelor.soap.io;

/**
 * Where a SOAP request goes: the URL and the SAAJ protocol ("SOAP 1.1 Protocol", "SOAP 1.2
 * Protocol", or null for the default).
 */
public class SoapEndpoint {
	private String endpoint;
	private String protocol;

	public SoapEndpoint(String endpoint, String protocol) {
		this.endpoint = endpoint;
		this.protocol = protocol;
	}

	public String getEndpoint() {
		return endpoint;
	}

	/**
	 * Only the URL can change after construction; the protocol stays as given.
	 */
	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getProtocol() {
		return protocol;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + endpoint + ", " + protocol + "]";
	}
}
