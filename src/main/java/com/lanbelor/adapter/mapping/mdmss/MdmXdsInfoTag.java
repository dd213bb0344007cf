/*
 * Names a segment and the field numbers whose encoded repetitions go into an info list. The field
 * array is stored and returned without copying.
 */
package com.lanbelor.adapter.mapping.mdmss;

/**
 * Fields of a segment whose encoded repetitions go into an info list.
 */
public class MdmXdsInfoTag
{
	private final String	seg;
	private final int[]		fields;

	public MdmXdsInfoTag(String seg, int[] fields)
	{
		this.seg = seg;
		this.fields = fields;
	}

	public String getSeg() {return seg;}
	public int[] getFields() {return fields;}
}
