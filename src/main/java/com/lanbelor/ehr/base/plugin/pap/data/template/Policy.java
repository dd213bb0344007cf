/*
 * One XACML policy as a mutable value: three strings set after construction, and a Target that
 * starts empty and is changed in place through getTarget. clone copies the strings and deep-copies
 * the target, which PolicySet.clone relies on when a template is instantiated.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;

/**
 * XACML 2.0 policy of a policy set: its ID, rule combining algorithm, target and the effect
 * (Permit or Deny) of its rule.
 */
public class Policy implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String policyId;
	private String ruleCombiningAlgId;
	private String effect;
	/**
	 * Never null: there is no setter, and clone only ever replaces it with a copy.
	 */
	private Target target = new Target();

	public String getPolicyId()
	{
		return policyId;
	}

	public void setPolicyId(String policyId)
	{
		this.policyId = policyId;
	}

	public String getRuleCombiningAlgId()
	{
		return ruleCombiningAlgId;
	}

	public void setRuleCombiningAlgId(String ruleCombiningAlgId)
	{
		this.ruleCombiningAlgId = ruleCombiningAlgId;
	}

	public String getEffect()
	{
		return effect;
	}

	public void setEffect(String effect)
	{
		this.effect = effect;
	}

	public Target getTarget()
	{
		return target;
	}

	/**
	 * A copy whose target can be changed without changing this one's.
	 */
	@Override
	public Policy clone()
	{
		Policy copy = new Policy();
		copy.policyId = policyId;
		copy.ruleCombiningAlgId = ruleCombiningAlgId;
		copy.effect = effect;
		copy.target = target.clone();
		return copy;
	}
}
