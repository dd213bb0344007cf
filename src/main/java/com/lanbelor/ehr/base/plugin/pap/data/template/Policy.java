package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;

/**
 * XACML 2.0 policy of a policy set, by its target.
 */
public class Policy implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Target target = new Target();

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
		copy.target = target.clone();
		return copy;
	}
}
