/*
 * The in-memory form of an XACML policy set that templates are built from. The ID and combining
 * algorithm are plain strings, while the description, target and policy list start empty and are
 * filled in place. PolicyTemplate relies on clone to give each instance its own description,
 * target and policies before it sets a new PolicySetId.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * XACML 2.0 policy set (namespace urn:oasis:names:tc:xacml:2.0:policy:schema:os): its ID,
 * combining algorithm, description, target and policies.
 */
public class PolicySet implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String policySetId;
	private String policyCombiningAlgId;
	private Description description = new Description();
	private Target target = new Target();
	private ArrayList<Policy> policyList = new ArrayList<Policy>();

	public String getPolicySetId()
	{
		return policySetId;
	}

	public void setPolicySetId(String policySetId)
	{
		this.policySetId = policySetId;
	}

	public String getPolicyCombiningAlgId()
	{
		return policyCombiningAlgId;
	}

	public void setPolicyCombiningAlgId(String policyCombiningAlgId)
	{
		this.policyCombiningAlgId = policyCombiningAlgId;
	}

	public Description getDescription()
	{
		return description;
	}

	public Target getTarget()
	{
		return target;
	}

	public ArrayList<Policy> getPolicyList()
	{
		return policyList;
	}

	/**
	 * A copy whose description, target and policies can be changed without changing this one's.
	 */
	@Override
	public PolicySet clone()
	{
		PolicySet copy = new PolicySet();
		copy.policySetId = policySetId;
		copy.policyCombiningAlgId = policyCombiningAlgId;
		// Adds into the copy's own Description, since that field has no setter. The strings
		// themselves are immutable, so the two lists can share them.
		copy.description.getValueList().addAll(description.getValueList());
		copy.target = target.clone();
		// Each Policy is cloned, and the list order is kept.
		for (Policy p : policyList) copy.policyList.add(p.clone());
		return copy;
	}
}
