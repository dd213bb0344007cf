/*
 * A list of attributes whose clone copies each Attribute. A cloned Target therefore gets
 * environment attributes it can change on their own.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * XACML 2.0 target part matching the circumstances of the access (current time) by its attributes.
 */
public class Environment implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ArrayList<Attribute> attributeList = new ArrayList<Attribute>();

	public ArrayList<Attribute> getAttributeList()
	{
		return attributeList;
	}

	@Override
	public Environment clone()
	{
		Environment copy = new Environment();
		// An empty list gives an empty copy.
		for (Attribute attr : attributeList)
		{
			copy.attributeList.add(attr.clone());
		}
		return copy;
	}
}
