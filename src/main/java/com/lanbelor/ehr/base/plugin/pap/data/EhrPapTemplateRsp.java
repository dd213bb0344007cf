/*
 * Serializable reply holding one PolicySet. It is fixed at construction, has no setter and is only
 * read back by the receiver.
 */
package com.lanbelor.ehr.base.plugin.pap.data;

import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
/**
 * The policy set made from a template.
 */
public class EhrPapTemplateRsp implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private PolicySet _policySet;

	public EhrPapTemplateRsp(PolicySet policySet)
	{
		_policySet = policySet;
	}

	public PolicySet getPolicySet()
	{
		return _policySet;
	}
}
