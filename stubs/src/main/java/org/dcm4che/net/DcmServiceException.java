/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.net.DcmServiceException (the toolkit is served
 * by no registry): a DIMSE status with its error comment.
 */
package org.dcm4che.net;

public class DcmServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int status;

	public DcmServiceException(int status, String message) {
		super(message);
		this.status = status;
	}

	public DcmServiceException(int status, Throwable cause) {
		super(cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
