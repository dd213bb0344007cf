/*
 * Represents a mapping key whose value joins the values of other keys' configurations with a
 * delimiter. MdmToXdsMapCfg creates it with an empty reference list and fills that list only after
 * all keys are known.
 */
package com.lanbelor.adapter.mapping.mdmss;

import java.util.ArrayList;
import java.util.List;

/**
 * A mapping key whose value joins the values of other keys' tag configurations with a delimiter.
 */
public class MdmXdsMultiTag
{
	private final String		name;
	private final String		delim;
	/**
	 * Holds the referenced configuration objects in the order of the ref elements. Entries can be
	 * any of the tag configuration types, including other multi tags.
	 */
	private final List<Object>	listTagRefs	= new ArrayList<Object>();

	public MdmXdsMultiTag(String name, String delim)
	{
		this.name = name;
		this.delim = delim;
	}

	public String getName() {return name;}
	public String getDelim() {return delim;}
	/** The tag configurations (not their keys) joined. */
	public List<Object> getListTagRefs() {return listTagRefs;}
}
