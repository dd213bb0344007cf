/*
 * Adds to a BPPCPolicy the two flags the consent screen needs: whether the policy set is unknown
 * to the configuration and whether it is selected. Only the selection can change after
 * construction.
 */
package com.lanbelor.ehr.base.plugin.pap.data;

import com.lanbelor.cda.bppc.data.BPPCPolicy;

/**
 * A configured policy set of a group (or one of the patient's policy sets that no preset knows),
 * and whether the patient's consent selects it.
 */
public class PolicyPreset extends BPPCPolicy
{
	private boolean _unknown;
	private boolean _selected;

	public PolicyPreset(String policySetId, String description, boolean unknown, boolean selected)
	{
		super(policySetId, description);
		_unknown = unknown;
		_selected = selected;
	}

	public PolicyPreset(BPPCPolicy policy, boolean unknown, boolean selected)
	{
		// Takes the fields one by one from the given policy, including both validity dates,
		// instead of keeping a reference to the policy itself.
		super(policy.getPolicySetId(), policy.getDescription(), policy.getCodeSystem(), policy.getCodeSystemName());
		setEffectiveDateFrom(policy.getEffectiveDateFrom());
		setEffectiveDateTo(policy.getEffectiveDateTo());
		_unknown = unknown;
		_selected = selected;
	}

	public boolean isUnknown()
	{
		return _unknown;
	}

	public boolean isSelected()
	{
		return _selected;
	}

	public void setSelected(boolean selected)
	{
		_selected = selected;
	}
}
