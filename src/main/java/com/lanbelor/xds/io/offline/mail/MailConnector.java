/*
 * Builds a JavaMail session for the SMTP server described by a MailConnectorParameter. Subclasses
 * call createSession when they need one.
 */
package com.lanbelor.xds.io.offline.mail;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

/**
 * Base of the offline source's mail builders: the JavaMail session of the configured SMTP server.
 */
public class MailConnector {
	private final MailConnectorParameter parameter;

	public MailConnector(MailConnectorParameter mail_parameter) {
		this.parameter = mail_parameter;
	}

	/**
	 * Makes a new Session on each call, and always sets the host and port. With a user, SMTP
	 * authentication is switched on, and the Authenticator answers with the stored user and
	 * password.
	 */
	protected Session createSession() {
		Properties props = new Properties();
		props.put("mail.smtp.host", parameter.getHost());
		props.put("mail.smtp.port", String.valueOf(parameter.getPort()));
		if (parameter.getUser() == null) {
			return Session.getInstance(props);
		}
		props.put("mail.smtp.auth", "true");
		return Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(parameter.getUser(), parameter.getPassword());
			}
		});
	}
}
