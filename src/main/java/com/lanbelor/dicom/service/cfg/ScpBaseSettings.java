/*
 * Mutable holder of one SCP's settings, with defaults for name and port; the setters store values
 * as given.
 */
package com.lanbelor.dicom.service.cfg;

import java.util.Arrays;

/**
 * Settings of one DICOM SCP server: its name, port and TLS cipher suites (null => plain TCP).
 */
public class ScpBaseSettings {

	private String scpName = "SpiritScp";

	/**
	 * 2355 is the port the TLS test client (TestFindScu) expects of the TLS test server
	 * (ScpBaseTest), which keeps this default.
	 */
	private int port = 2355;

	/**
	 * The array is stored and returned by reference, so changes made through either side show in
	 * these settings.
	 */
	private String[] cipherSuites = null;

	public String getScpName() {
		return scpName;
	}

	public void setScpName(String scpName) {
		this.scpName = scpName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String[] getCipherSuites() {
		return cipherSuites;
	}

	public void setCipherSuites(String[] cipherSuites) {
		this.cipherSuites = cipherSuites;
	}

	public String toString() {
		// Arrays.asList makes the suites readable in the string; a null array prints as null.
		return "[scpName = " + scpName + "],[port = " + port + "],[cipherSuites = "
				+ (cipherSuites == null ? null : Arrays.asList(cipherSuites)) + "]";
	}
}
