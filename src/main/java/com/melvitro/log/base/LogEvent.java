/*
 * Holds one log entry. All fields but the long message and the throwable are fixed at
 * construction, and toString builds the text that LogFactory's loggers write.
 */
package com.melvitro.log.base;

import java.io.Serializable;
import java.util.logging.Level;

/**
 * One log entry for an action and subject, as handed to an AuditLogger.
 */
public class LogEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Level level;

	private final Action action;

	private final String subject;

	private final String deviceName;

	private final String message;

	private String longMessage;

	private Throwable thrown;

	public LogEvent(Level level, Action action, String subject, String deviceName, String message, Throwable thrown) {
		this.level = level;
		this.action = action;
		this.subject = subject;
		this.deviceName = deviceName;
		this.message = message;
		this.thrown = thrown;
	}

	public void setLongMessage(String longMessage) {
		this.longMessage = longMessage;
	}

	public void setThrown(Throwable thrown) {
		this.thrown = thrown;
	}

	public Level getLevel() {
		return level;
	}

	public Throwable getThrown() {
		return thrown;
	}

	/** "[action] subject (device): message" followed by the long message on its own lines. */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Example: action CSTORE, subject "study", device "DEV" and message "stored" give
		// "[CSTORE] study (DEV): stored".
		sb.append('[').append(action).append("] ").append(subject);
		// A null or empty device name leaves out the parentheses.
		if (deviceName != null && deviceName.length() > 0)
			sb.append(" (").append(deviceName).append(')');
		if (message != null)
			sb.append(": ").append(message);
		// The long message goes on a new line after the summary.
		if (longMessage != null)
			sb.append('\n').append(longMessage);
		return sb.toString();
	}
}
