/*
 * Keeps the older package's name for the library's audit exception. Code that catches the library
 * type also catches this one; it adds only the message-and-cause constructor.
 */
package com.melvitro.log.audittrail;

/**
 * The audit trail's exception under the name of the older audit API.
 */
public class AuditTrailException extends com.lanbelor.audit.client.AuditTrailException {

	private static final long serialVersionUID = 1L;

	public AuditTrailException(String message, Throwable cause) {
		super(message, cause);
	}
}
