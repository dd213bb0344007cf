/*
 * Response carrying a plugin configuration object, which may be null and can be replaced through
 * the setter. toString appends that object's own text after the base response text.
 */
package com.lanbelor.ehr.base.plugin.affinityDomain.data;

import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class AffinityDomainRsp extends EhrResponseBase
{

	private static final long			serialVersionUID	= -6897964967889954261L;
	private AffinityDomainPluginCfg	_affinityDomainCfg	= null;

	//---
	public AffinityDomainRsp(AffinityDomainPluginCfg affDomCfg)
	{
		_affinityDomainCfg = affDomCfg;
	}

	//---
	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseResponse(getClass());
		// String concatenation writes "null" when no configuration is set.
		sb.append("AffinityDomainCfg: " + _affinityDomainCfg);
		sb.append("\n");
		sb.append("\n");
		return sb.toString();
	}

	//---
	public void setAffinityDomainCfg(AffinityDomainPluginCfg affDomCfg)
	{
		_affinityDomainCfg = affDomCfg;
	}

	public AffinityDomainPluginCfg getAffinityDomainCfg()
	{
		return _affinityDomainCfg;
	}
}
