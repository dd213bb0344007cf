/*
 * A LinkedHashMap from name to nanosecond value, so iteration follows first insertion; putting an
 * existing name again keeps its place.
 */
package com.melvitro.archive.log;

import java.util.LinkedHashMap;

/**
 * Named timings in nanoseconds, kept in the order they were first put.
 */
public class NanoTimerMap extends LinkedHashMap<String, Long> {

	private static final long serialVersionUID = 1L;

	private final boolean enabled;

	/** enabled: whether timings are taken at all. */
	public NanoTimerMap(boolean enabled) {
		this.enabled = enabled;
	}
}
