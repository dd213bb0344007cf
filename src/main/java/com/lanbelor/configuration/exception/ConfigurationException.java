/*
 * Checked exception carrying only a message, for configuration values that are absent or
 * unreadable.
 */
package com.lanbelor.configuration.exception;

/**
 * A configuration value is missing or cannot be read.
 */
public class ConfigurationException extends Exception {
	private static final long serialVersionUID = -8170224766094468337L;

	public ConfigurationException( String message ) {
		super( message );
	}
}
