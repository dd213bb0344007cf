/*
 * One XACML attribute as a mutable value with three forms of content: string values, coded values
 * and an instance identifier. Subject, Resource and Environment hold lists of these and clone them
 * one by one when a template is copied.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * XACML 2.0 attribute of a target part, by its ID (e.g. "subject-id", "role", "patient-id",
 * "code"): plain values, coded values or an instance identifier.
 */
public class Attribute implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private List<String> valueList = new ArrayList<String>();
	private ArrayList<ConceptDescriptor> codedValueList = new ArrayList<ConceptDescriptor>();
	private Identifier instanceIdentifier;

	public Attribute(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public List<String> getValueList()
	{
		return valueList;
	}

	public void setValueList(List<String> valueList)
	{
		this.valueList = valueList;
	}

	/**
	 * The one value.
	 */
	public void setValueList(String value)
	{
		// Wrapped in a new ArrayList because Collections.singletonList is fixed-size, so later
		// adds through getValueList still work.
		this.valueList = new ArrayList<String>(Collections.singletonList(value));
	}

	public ArrayList<ConceptDescriptor> getCodedValueList()
	{
		return codedValueList;
	}

	public void setCodedValueList(ArrayList<ConceptDescriptor> codedValueList)
	{
		this.codedValueList = codedValueList;
	}

	public Identifier getInstanceIdentifier()
	{
		return instanceIdentifier;
	}

	public void setInstanceIdentifier(Identifier instanceIdentifier)
	{
		this.instanceIdentifier = instanceIdentifier;
	}

	@Override
	public Attribute clone()
	{
		Attribute copy = new Attribute(id);
		// Builds new lists, so adding to or removing from the copy's values leaves the original's
		// alone. The ConceptDescriptor entries and the identifier are shared, and a list set to
		// null stays null in the copy.
		copy.valueList = valueList != null ? new ArrayList<String>(valueList) : null;
		copy.codedValueList = codedValueList != null ? new ArrayList<ConceptDescriptor>(codedValueList) : null;
		copy.instanceIdentifier = instanceIdentifier;
		return copy;
	}
}
