/*
 * Plugin object that, when built, registers a servlet executer with its session, and answers
 * configuration requests by delegating to a handler looked up by name from the base plugin. Both
 * getAffDomCfg forms fetch that handler, take its getProvAffDom object and call execBase on it;
 * the form without arguments passes a null transaction.
 */
package com.lanbelor.ehr.base.plugin.affinityDomain;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.affinityDomain.data.AffinityDomainRsp;
import com.lanbelor.ehr.base.plugin.affinityDomain.handler.AffinityDomainHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

final class AffinityDomainEhrBasePlugin
	extends EhrBasePlugin<AffinityDomainPluginCfg>
	implements AffinityDomainPluginAccess
{
	//---
	AffinityDomainEhrBasePlugin(EhrSessionBase session) throws Exception
	{
		super(
		        new AffinityDomainPluginCfg(),
		        session);

		// Binds the action string to a new executer, so session servlet requests carrying this
		// action are routed to AffinityDomainServletExecuter.
		session
			.
			addServletExecuter(
			        AffinityDomainServletExecuter.ACTION,
			        new AffinityDomainServletExecuter());
	}

	//---
	public String getPluginName()
	{
		return AffinityDomainPluginCreator.PLUGIN_NAME;
	}

	//---
	public String getPluginVendor()
	{
		return "Example Vendor GmbH.";
	}

	//---
	public String getPluginVersion()
	{
		return "1.0";
	}

	//---
	public AffinityDomainRsp getAffDomCfg() throws EhrException
	{
		return affinityDomainHandler()
			.getProvAffDom()
			.execBase(null);
	}

	//---

	public AffinityDomainRsp getAffDomCfg(Transaction t) throws EhrException
	{
		return affinityDomainHandler()
			.getProvAffDom()
			.execBase(t);
	}

	private AffinityDomainHandler affinityDomainHandler() throws EhrException
	{
		// The cast requires that the handler registered under this name is an
		// AffinityDomainHandler; any other type raises a ClassCastException here.
		return
			(AffinityDomainHandler)
				getHandler(
				        "AffinityDomainHandler");
	}
}
