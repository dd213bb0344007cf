/*
 * A list of description texts that PolicySet.clone copies entry by entry. It has no setter, so
 * texts are added through getValueList.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Description texts of a policy set.
 */
public class Description implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ArrayList<String> valueList = new ArrayList<String>();

	public ArrayList<String> getValueList()
	{
		return valueList;
	}

	/**
	 * The first text, null when there is none.
	 */
	public String getFirstValue()
	{
		return valueList.isEmpty() ? null : valueList.get(0);
	}
}
