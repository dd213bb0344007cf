/*
 * Creates one HL7Server per network connection of a device, leaving starting them to the caller.
 */
package com.melvitro.hl7.util;

import com.lanbelor.configuration.hl7.dataobjects.HL7Device;
import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;
import com.melvitro.hl7.server.HL7Server;
import com.melvitro.hl7.server.HL7Service;
import com.melvitro.log.tables.AuditSourceType;

/**
 * Builds the HL7 servers of a device.
 */
public class ConfigUtils {

	/**
	 * One server, not yet started, per network connection of the device.
	 */
	public static HL7Server[] createHL7Server(HL7Service service, HL7Device device, AuditSourceType auditSource) {
		HL7NetworkConnection[] conns = device.getNetworkConnections();
		HL7Server[] servers = new HL7Server[conns.length];
		// All servers share the same service, device and audit source. A device with no
		// connections gives an empty array.
		for (int i = 0; i < conns.length; i++)
			servers[i] = new HL7Server(service, device, conns[i], auditSource);
		return servers;
	}
}
