package com.melvitro.log.audittrail;

/**
 * An audit message of the older audit API could not be built or sent.
 */
public class AuditTrailException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuditTrailException(String message, Throwable cause) {
		super(message, cause);
	}
}
