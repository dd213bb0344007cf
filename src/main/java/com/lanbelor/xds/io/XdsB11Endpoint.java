/*
 * Binds an XDS.b endpoint URL and its security token elements to the SOAP 1.1 protocol in
 * SoapSecurityEndpoint.
 */
package com.lanbelor.xds.io;

import com.lanbelor.soap.io.SoapSecurityEndpoint;

import org.w3c.dom.Element;

public class XdsB11Endpoint extends SoapSecurityEndpoint {

	public XdsB11Endpoint(String endpoint, Element[] security_tokens) {
		super(endpoint, "SOAP 1.1 Protocol", security_tokens);
	}

}
