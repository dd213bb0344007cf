/*
 * Single method through which a device's log events are written.
 */
package com.melvitro.log.util;

import com.melvitro.log.base.LogEvent;

/**
 * Writes log events of one device.
 */
public interface AuditLogger {

	void log(LogEvent le);
}
