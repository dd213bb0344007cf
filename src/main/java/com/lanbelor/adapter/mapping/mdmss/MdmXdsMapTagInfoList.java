/*
 * Holds a key and the info tags whose segment fields make up that key's list value. The list is
 * created empty and filled through the live list that getListInfoTags returns.
 */
package com.lanbelor.adapter.mapping.mdmss;

import java.util.ArrayList;
import java.util.List;

/**
 * A mapping key whose value is the list "SEG-field|encoded repetition" of its info tags' fields
 * (e.g. sourcePatientInfo).
 */
public class MdmXdsMapTagInfoList
{
	private final String				key;
	private final List<MdmXdsInfoTag>	listInfoTags	= new ArrayList<MdmXdsInfoTag>();

	public MdmXdsMapTagInfoList(String key)
	{
		this.key = key;
	}

	public String getKey() {return key;}
	/**
	 * Returns the internal list itself, not a copy; MdmToXdsMapCfg adds to it directly.
	 */
	public List<MdmXdsInfoTag> getListInfoTags() {return listInfoTags;}
}
