/*
 * Serializable request that names the PolicyTemplate whose instance is wanted. The template is
 * fixed at construction and only read back.
 */
package com.lanbelor.ehr.base.plugin.pap.data;


/**
 * Asks for a new instance of a policy template.
 */
public class EhrPapTemplateRq implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private PolicyTemplate _policyTemplate;

	public EhrPapTemplateRq(PolicyTemplate policyTemplate)
	{
		_policyTemplate = policyTemplate;
	}

	public PolicyTemplate getPolicyTemplate()
	{
		return _policyTemplate;
	}
}
