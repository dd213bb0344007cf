/*
 * A list of attributes for the resource part of a target. clone copies each Attribute, so the
 * copy's attribute values can change without touching the source.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * XACML 2.0 target part matching the accessed resource (patient, document folder code) by its attributes.
 */
public class Resource implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Created empty and filled through getAttributeList, since there is no setter.
	 */
	private ArrayList<Attribute> attributeList = new ArrayList<Attribute>();

	public ArrayList<Attribute> getAttributeList()
	{
		return attributeList;
	}

	@Override
	public Resource clone()
	{
		Resource copy = new Resource();
		for (Attribute attr : attributeList)
		{
			copy.attributeList.add(attr.clone());
		}
		return copy;
	}
}
