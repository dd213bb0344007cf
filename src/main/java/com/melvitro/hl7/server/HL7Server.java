/*
 * Wraps one HAPI MLLP server for a single network connection of a device. start builds a fresh
 * context and server with validation off, then registers a route for every configured message type
 * in every configured version. Every route uses a Dispatcher that asks the HL7Service for the
 * application on each message. start, stop and isRunning synchronize on the instance, so a start
 * cannot overlap a stop; a failed start is logged rather than thrown.
 */
package com.melvitro.hl7.server;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.protocol.ReceivingApplicationException;
import ca.uhn.hl7v2.protocol.impl.AppRoutingDataImpl;
import ca.uhn.hl7v2.protocol.impl.AppWrapper;
import ca.uhn.hl7v2.validation.impl.ValidationContextFactory;

import com.lanbelor.configuration.hl7.dataobjects.HL7Device;
import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;
import com.melvitro.log.tables.AuditSourceType;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The HL7 v2 (MLLP) listener of one network connection of a device, on HAPI's server. It accepts
 * the device's message types in the device's versions and hands each message to the application
 * that the service maps to the configured type; other messages are refused by HAPI with an error
 * ACK.
 */
public class HL7Server {

	private static final Logger logger = Logger.getLogger(HL7Server.class);

	private final HL7Service service;
	private final HL7Device device;
	private final HL7NetworkConnection nwCon;
	private final AuditSourceType auditSource;
	private ca.uhn.hl7v2.app.HL7Service server = null;

	public HL7Server(HL7Service service, HL7Device device, HL7NetworkConnection nwCon, AuditSourceType auditSource) {
		this.service = service;
		this.device = device;
		this.nwCon = nwCon;
		this.auditSource = auditSource;
	}

	public synchronized void start() {
		// Calling start while running does nothing. After stop, server is null and the next start
		// builds a new context and server.
		if (isRunning())
			return;
		HapiContext ctx = new DefaultHapiContext();
		// Incoming messages are parsed but not checked against HL7 rules.
		ctx.setValidationContext(ValidationContextFactory.noValidation());
		// false selects a plain socket without TLS.
		server = ctx.newServer(nwCon.getPort(), false);
		// An empty version list registers each type under version "*", which matches any version.
		String[] versions = device.getHL7Version().length == 0 ? new String[] { "*" } : device.getHL7Version();
		for (String type : device.getHL7MessageTypes()) {
			// "ADT_A01" splits into type ADT and trigger A01, and "QBP" alone gets trigger "*".
			// Example: types ADT_A01 and QBP with versions 2.3 and 2.5 register four routes.
			String[] t = type.split("_", 2);
			for (String version : versions)
				server.registerApplication(new AppRoutingDataImpl(t[0], t.length > 1 ? t[1] : "*", "*", version), new Dispatcher(type));
		}
		try {
			server.startAndWait();
			logger.info(device.getName() + " (audit source " + auditSource.getCode() + ") listens on " + nwCon);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the running check below still runs.
			Thread.currentThread().interrupt();
		}
		// A server that failed to start is only logged with its exit exception. start still
		// returns normally and isRunning stays false.
		if (!server.isRunning())
			logger.error(device.getName() + " could not listen on " + nwCon, server.getServiceExitedWithException());
	}

	public synchronized void stop() {
		if (server != null)
			server.stopAndWait();
		server = null;
	}

	public synchronized boolean isRunning() {
		return server != null && server.isRunning();
	}

	/** Hands a message of one configured type to the application the service maps to it. */
	private class Dispatcher implements ReceivingApplication<Message> {
		private final String type;

		Dispatcher(String type) {
			this.type = type;
		}

		public Message processMessage(Message in, Map<String, Object> metadata) throws ReceivingApplicationException, HL7Exception {
			try {
				// The application is looked up for each message, so a changed mapping applies
				// without restarting the server. AppWrapper adapts the older Application interface
				// to ReceivingApplication.
				return new AppWrapper(service.mappedApplication(type, nwCon)).processMessage(in, metadata);
			} catch (ApplicationException e) {
				// Wrapped so the failure reaches HAPI as a ReceivingApplicationException.
				throw new ReceivingApplicationException(e);
			}
		}

		public boolean canProcess(Message in) {
			// Routing is already decided by the registration, so every message that reaches a
			// Dispatcher is accepted.
			return true;
		}
	}
}
