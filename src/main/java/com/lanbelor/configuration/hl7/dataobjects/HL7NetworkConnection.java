/*
 * Immutable value for one connection of an HL7 device, which HL7DeviceManager stores as a cn entry
 * below the device.
 */
package com.lanbelor.configuration.hl7.dataobjects;

import java.io.Serializable;

/**
 * One listening point of an HL7 device: its name (cn), the host it is reached at and the port.
 */
public class HL7NetworkConnection implements Serializable {
	private static final long serialVersionUID = 2071146520365880551L;

	private String cn;
	private String host;
	private int port;

	public HL7NetworkConnection( String cn, String host, int port ) {
		this.cn = cn;
		this.host = host;
		this.port = port;
	}

	public String getCN() {
		return cn;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		// For example, cn adt, host pacs and port 2575 give adt[pacs:2575].
		return cn + "[" + host + ":" + port + "]";
	}
}
