/*
 * Pairs a mapping key with a fixed value that stands in for any message lookup. Both fields are
 * final and never change.
 */
package com.lanbelor.adapter.mapping.mdmss;

/**
 * A mapping key with a fixed value.
 */
public class MdmXdsMapTagDefault
{
	private final String	name;
	private final Object	defValue;

	public MdmXdsMapTagDefault(String name, Object defValue)
	{
		this.name = name;
		this.defValue = defValue;
	}

	public String getName() {return name;}
	public Object getDefValue() {return defValue;}
}
