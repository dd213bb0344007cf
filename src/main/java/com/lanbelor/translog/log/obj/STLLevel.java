/*
 * Enumerates content detail levels; TRACE is the only constant.
 */
package com.lanbelor.translog.log.obj;

/**
 * Detail level of a content entry in a service-transaction log.
 */
public enum STLLevel {
	TRACE
}
