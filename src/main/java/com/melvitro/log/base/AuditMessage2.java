/*
 * Adapts the older audit API onto the library's AuditMessage. The string outcome is turned into
 * the library's integer, and every send goes through AuditTrail with a repository configuration:
 * the shared one, or a copy with the host and port replaced.
 */
package com.melvitro.log.base;

import com.lanbelor.audit.AuditMessage;
import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.transition.CodedValueType;
import com.melvitro.log.audittrail.AuditTrailException;

/**
 * Audit message of the older audit API, built as an audit library message; send hands it to the
 * audit trail, to the configured repository or to the given host and port.
 */
public abstract class AuditMessage2 extends AuditMessage {

	/**
	 * @param eventOutcomeIndicator "0", "4", "8" or "12"
	 */
	protected AuditMessage2(String eventOutcomeIndicator, String eventActionCode, CodedValueType eventID,
			CodedValueType eventTypeCode) {
		// Example: "4" becomes 4. A non-numeric string throws NumberFormatException before the
		// message is built.
		super(Integer.parseInt(eventOutcomeIndicator), eventActionCode, eventID, eventTypeCode);
	}

	/**
	 * @param device name of the sending device (not part of the sent record)
	 */
	public void send(String device) throws AuditTrailException {
		send(AuditRepositoryClientConfiguration.getInstance());
	}

	/**
	 * Sends to host and port over the configured transport.
	 *
	 * @param app name of the sending application (not part of the sent record)
	 */
	public void send(String device, String app, String host, int port) throws AuditTrailException {
		// Only host and port change; the transport is taken from the shared configuration.
		send(new AuditRepositoryClientConfiguration(host, port, AuditRepositoryClientConfiguration.getInstance().getTransport()));
	}

	private void send(AuditRepositoryClientConfiguration configuration) throws AuditTrailException {
		try {
			// Sends the whole document that owns the message element returned by getXML.
			AuditTrail.getInstance().send(getXML().getOwnerDocument(), configuration);
		} catch (Exception e) {
			// Any failure, including building the XML, is reported with the target host and port
			// it was meant for.
			throw new AuditTrailException("audit message not sent to " + configuration.getHost() + ":"
					+ configuration.getPort(), e);
		}
	}
}
