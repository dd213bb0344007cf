/*
 * Holds the immutable host, port and transport of the syslog receiver. getInstance reads the
 * class-path file again on every call, and setting resolves each value in this order: system
 * property, then file entry, then built-in default.
 */
package com.lanbelor.audit.client.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Where audit messages go: host, port and transport ("udp", "tcp" or "tls") of the audit record
 * repository's syslog receiver. getInstance reads the settings file audit/AuditRepository.properties
 * on the class path; the system properties audit.repository.host, audit.repository.port and
 * audit.repository.transport override it.
 */
public class AuditRepositoryClientConfiguration {

	private static final String SETTINGS = "/audit/AuditRepository.properties";

	private final String host;
	private final int port;
	private final String transport;

	public AuditRepositoryClientConfiguration(String host, int port, String transport) {
		this.host = host;
		this.port = port;
		this.transport = transport;
	}

	public static AuditRepositoryClientConfiguration getInstance() {
		Properties settings = new Properties();
		// A missing file gives null here and is skipped, so every value falls back to its default.
		// Only a read error on an existing file makes this fail.
		try (InputStream in = AuditRepositoryClientConfiguration.class.getResourceAsStream(SETTINGS)) {
			if (in != null) {
				settings.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + SETTINGS, e);
		}
		return new AuditRepositoryClientConfiguration(setting(settings, "host", "localhost"),
				Integer.parseInt(setting(settings, "port", "514")), setting(settings, "transport", "udp"));
	}

	private static String setting(Properties settings, String key, String defaultValue) {
		// The file uses bare keys, while system properties carry the prefix. For example,
		// port=6514 in the file together with -Daudit.repository.port=514 yields 514. Trimming
		// applies to whichever value wins, defaults included.
		return System.getProperty("audit.repository." + key, settings.getProperty(key, defaultValue)).trim();
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getTransport() {
		return transport;
	}
}
