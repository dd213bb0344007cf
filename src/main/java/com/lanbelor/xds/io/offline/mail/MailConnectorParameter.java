/*
 * Immutable holder of the SMTP host, the port and an optional account, read by MailConnector when
 * it builds a session.
 */
package com.lanbelor.xds.io.offline.mail;

/**
 * The SMTP server the offline source's mails go through, and the account when it wants one (a
 * null user means no authentication).
 */
public class MailConnectorParameter {
	private final String host;
	private final int port;
	/**
	 * A null user turns authentication off in MailConnector.createSession, and the password is
	 * then never read.
	 */
	private final String user;
	private final String password;

	public MailConnectorParameter(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
