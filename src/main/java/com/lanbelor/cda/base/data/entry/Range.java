/*
 * Wraps the reference range interval of an observation and tells whether either end holds a value.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ValueInterval;

import java.io.Serializable;

/**
 * The reference range of an observation.
 */
public class Range implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ValueInterval objValueInterval;

	public Range()
	{
	}

	public ValueInterval getValueInterval() { return objValueInterval; }
	public void setValueInterval(ValueInterval objValueInterval) { this.objValueInterval = objValueInterval; }

	/**
	 * True when the interval has a low or a high value.
	 */
	public boolean hasValue()
	{
		// Each end is checked for null before hasValue is called. For example, a null low and a
		// high holding a value give true, and a null interval gives false.
		return objValueInterval != null
				&& ((objValueInterval.getLow() != null && objValueInterval.getLow().hasValue())
					|| (objValueInterval.getHigh() != null && objValueInterval.getHigh().hasValue()));
	}
}
