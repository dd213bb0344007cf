package com.lanbelor.netty.server.monitoring.sys;

import java.io.Serializable;

/**
 * Custom formatter for one bucket. Passed to Monitor.toString, it replaces the default line.
 */
public abstract class StringConverterBase implements Serializable {

	private static final long serialVersionUID = 6164263306802190130L;


	public abstract String toString(Monitor.StatObj s);
}
