/*
 * Checked exception that AuditTrail throws when a message cannot be sent or the transport is
 * unknown, keeping the cause.
 */
package com.lanbelor.audit.client;

/**
 * An audit message could not be handed to the audit record repository.
 */
public class AuditTrailException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuditTrailException(String message, Throwable cause) {
		super(message, cause);
	}
}
