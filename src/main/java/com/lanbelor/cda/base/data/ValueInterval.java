/*
 * Holds a low and a high value that are fixed at construction, since there are no setters.
 */
package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * An interval of two values; the high value may be null.
 */
public class ValueInterval implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Value objLow;
	/**
	 * May be null, so callers such as Range.hasValue check it before use.
	 */
	private Value objHigh;

	public ValueInterval(Value objLow, Value objHigh)
	{
		this.objLow = objLow;
		this.objHigh = objHigh;
	}

	public Value getLow() { return objLow; }
	public Value getHigh() { return objHigh; }
}
