/*
 * Plugin object of the CDA transform plugin. Its constructor gives the base class a new
 * CdaTransformPluginCfg and the session. renderCda looks up the handler registered as
 * "CdaRenderHandler" and runs that handler's render executor with the request and the transaction.
 */
package com.lanbelor.ehr.base.plugin.cdaTransform;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.cdaTransform.data.CdaRenderRq;
import com.lanbelor.ehr.base.plugin.cdaTransform.data.CdaRenderRsp;
import com.lanbelor.ehr.base.plugin.cdaTransform.handler.CdaRenderHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Hands each call to its handler.
 */
final class CdaTransformEhrBasePlugin extends EhrBasePlugin<CdaTransformPluginCfg> implements CdaTransformPluginAccess
{
	//---
	CdaTransformEhrBasePlugin(EhrSessionBase session) throws Exception
	{
		// Each plugin instance gets its own configuration object; this package-private constructor
		// is reached through CdaTransformPluginCreator.
		super(new CdaTransformPluginCfg(), session);
	}

	//---
	public String getPluginName()
	{
		return CdaTransformPluginCreator.PLUGIN_NAME;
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
	@Override
	public CdaRenderRsp renderCda(CdaRenderRq rq, Transaction t) throws EhrException
	{
		// The literal must match CdaRenderHandler.HANDLER_NAME for the lookup to reach that
		// handler before the cast.
		return ((CdaRenderHandler) getHandler("CdaRenderHandler")).getRenderExec().execBase(rq, t);
	}
}
