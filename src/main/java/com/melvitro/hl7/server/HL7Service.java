/*
 * Contract that HL7Server relies on to name a device and to pick, per received message, the
 * application that handles it.
 */
package com.melvitro.hl7.server;

import ca.uhn.hl7v2.app.Application;
import ca.uhn.hl7v2.app.ApplicationException;

import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;

/**
 * A service owning the HL7 servers of one device: it names the device and picks the application
 * for each message type received on a connection.
 */
public interface HL7Service {

	String getDeviceName();

	void reloadConfiguration() throws Exception;

	/**
	 * hl7Message is one of the device's message types as configured (TYPE_TRIGGER, the trigger
	 * may be *).
	 */
	Application mappedApplication(String hl7Message, HL7NetworkConnection nwCon) throws ApplicationException;
}
