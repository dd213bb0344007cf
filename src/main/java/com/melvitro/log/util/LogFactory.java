/*
 * Caches one log4j-backed AuditLogger per logger name. Each event's java.util.logging level is
 * mapped to a log4j level before it is written.
 */
package com.melvitro.log.util;

import com.melvitro.log.base.LogEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Hands out the AuditLogger of a device. Events go to the log4j logger "audit.&lt;deviceName&gt;" at
 * the log4j level that matches the event's level.
 */
public class LogFactory {

	private static final Map<String, AuditLogger> loggers = new HashMap<String, AuditLogger>();

	public static synchronized AuditLogger getAuditLogger(String deviceName) {
		// A null or empty device name maps to "audit"; device "DEV" maps to "audit.DEV".
		String name = (deviceName == null || deviceName.length() == 0) ? "audit" : "audit." + deviceName;
		AuditLogger logger = loggers.get(name);
		// The lookup and insert run under the class lock, so every caller of one name gets the
		// same instance.
		if (logger == null) {
			logger = new Log4jAuditLogger(Logger.getLogger(name));
			loggers.put(name, logger);
		}
		return logger;
	}

	/** SEVERE to ERROR, WARNING to WARN, INFO and CONFIG to INFO, FINE and FINER to DEBUG, FINEST to TRACE. */
	public static org.apache.log4j.Level toLog4jLevel(java.util.logging.Level level) {
		// Levels are compared by intValue, so a custom level falls into the band below it.
		// Example: 850 lies between CONFIG (700) and WARNING (900), so it maps to INFO.
		int v = level.intValue();
		if (v >= java.util.logging.Level.SEVERE.intValue())
			return org.apache.log4j.Level.ERROR;
		if (v >= java.util.logging.Level.WARNING.intValue())
			return org.apache.log4j.Level.WARN;
		if (v >= java.util.logging.Level.CONFIG.intValue())
			return org.apache.log4j.Level.INFO;
		if (v >= java.util.logging.Level.FINER.intValue())
			return org.apache.log4j.Level.DEBUG;
		return org.apache.log4j.Level.TRACE;
	}

	private static class Log4jAuditLogger implements AuditLogger {

		private final Logger logger;

		Log4jAuditLogger(Logger logger) {
			this.logger = logger;
		}

		public void log(LogEvent le) {
			// The throwable may be null; it is passed on as is.
			logger.log(toLog4jLevel(le.getLevel()), le.toString(), le.getThrown());
		}
	}
}
