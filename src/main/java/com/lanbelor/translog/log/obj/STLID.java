/*
 * Wraps a log identifier string as an immutable serializable value; both value() and toString()
 * return that same string.
 */
package com.lanbelor.translog.log.obj;

import java.io.Serializable;

/**
 * Identifier of a service-transaction log.
 */
public class STLID implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	public STLID(String value) {
		this.value = value;
	}

	public Object value() {
		return value;
	}

	public String toString() {
		return value;
	}
}
