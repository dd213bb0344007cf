/*
 * Names an XDS.a SOAP endpoint by URL, passing null to SoapEndpoint as the second argument.
 */
package com.lanbelor.xds.io;

import com.lanbelor.soap.io.SoapEndpoint;

public class XdsAEndpoint  extends SoapEndpoint {

	public XdsAEndpoint(String endpoint) {
		super(endpoint, null);
	}


}
