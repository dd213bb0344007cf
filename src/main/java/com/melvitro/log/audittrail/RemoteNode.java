/*
 * Immutable holder whose three values are fixed by the constructor.
 */
package com.melvitro.log.audittrail;

/**
 * The remote DICOM node of an audited association: host name, IP address and AE title.
 */
public class RemoteNode {

	private final String hostName;
	private final String ip;
	private final String aeTitle;

	public RemoteNode(String hostName, String ip, String aeTitle) {
		this.hostName = hostName;
		this.ip = ip;
		this.aeTitle = aeTitle;
	}
}
