/*
 * Implements PapPluginAccess for one session by forwarding every request to the matching exec
 * object of the PolicyAdminHandler and returning that object's response unchanged. The handler is
 * looked up by name on every call through getHandler, so no reference to it is kept here. Any
 * EhrException from the lookup or from the exec passes straight to the caller. PapPluginCreator
 * builds one instance per session.
 */
package com.lanbelor.ehr.base.plugin.pap;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapCfgRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapCfgRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapTemplateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapTemplateRsp;
import com.lanbelor.ehr.base.plugin.pap.handler.PolicyAdminHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Hands each call to the PolicyAdminHandler.
 */
final class PapEhrBasePlugin extends EhrBasePlugin<PapPluginCfg> implements PapPluginAccess
{
	//---
	PapEhrBasePlugin(EhrSessionBase session) throws Exception
	{
		// Each plug-in gets its own new PapPluginCfg, which the base class holds together with the
		// session.
		super(new PapPluginCfg(), session);
	}

	//---
	public String getPluginName()
	{
		return PapPluginCreator.PLUGIN_NAME;
	}

	public String getPluginVendor()
	{
		return "Example Vendor Inc.";
	}

	public String getPluginVersion()
	{
		return "1.0";
	}

	//---
	private PolicyAdminHandler getPap() throws EhrException
	{
		// The cast is unchecked: a handler registered under HANDLER_NAME that is not a
		// PolicyAdminHandler fails here with a ClassCastException rather than an EhrException.
		return (PolicyAdminHandler) getHandler(PolicyAdminHandler.HANDLER_NAME);
	}

	public EhrPapQRsp queryConsent(EhrPapQRq rq) throws EhrException
	{
		// All six operations follow one pattern: fetch the handler, pick the exec for the
		// operation, and call execBase with the request and null as the second argument.
		return getPap().getQueryConsentExec().execBase(rq, null);
	}

	public EhrPapSubmitRsp submitConsent(EhrPapSubmitRq rq) throws EhrException
	{
		return getPap().getSubmitConsentExec().execBase(rq, null);
	}

	public EhrPapPrintRsp printConsent(EhrPapPrintRq rq) throws EhrException
	{
		return getPap().getPrintConsentExec().execBase(rq, null);
	}

	public EhrPapTemplateRsp createTemplateInstance(EhrPapTemplateRq rq) throws EhrException
	{
		return getPap().getCreateTemplateInstanceExec().execBase(rq, null);
	}

	public EhrPapCfgRsp loadPapConfiguration(EhrPapCfgRq rq) throws EhrException
	{
		return getPap().getLoadPapConfigurationExec().execBase(rq, null);
	}

	public EhrPapCfgRsp submitPolicyPresets(EhrPapCfgRq rq) throws EhrException
	{
		return getPap().getSubmitPolicyPresetsExec().execBase(rq, null);
	}
}
