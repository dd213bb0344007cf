package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * XACML 2.0 policy set (namespace urn:oasis:names:tc:xacml:2.0:policy:schema:os): its target and
 * its policies.
 */
public class PolicySet implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Target target = new Target();
	private ArrayList<Policy> policyList = new ArrayList<Policy>();

	public Target getTarget()
	{
		return target;
	}

	public ArrayList<Policy> getPolicyList()
	{
		return policyList;
	}
}
