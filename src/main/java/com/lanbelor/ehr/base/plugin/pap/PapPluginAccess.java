/*
 * Declares the six operations a client can call on the policy administration plug-in. Each takes
 * one request object, returns one response and reports failure only as EhrException.
 * PapEhrBasePlugin implements them by delegating to PolicyAdminHandler.
 */
package com.lanbelor.ehr.base.plugin.pap;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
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
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Policy administration: query, submit and print a patient's consent, make template instances,
 * load the configuration and submit its presets to the policy repository.
 */
public interface PapPluginAccess extends EhrBasePluginAccess
{
	public EhrPapQRsp queryConsent(EhrPapQRq rq) throws EhrException;

	public EhrPapSubmitRsp submitConsent(EhrPapSubmitRq rq) throws EhrException;

	public EhrPapPrintRsp printConsent(EhrPapPrintRq rq) throws EhrException;

	public EhrPapTemplateRsp createTemplateInstance(EhrPapTemplateRq rq) throws EhrException;

	/**
	 * Loading the configuration and submitting presets share the same request and response types,
	 * and neither type carries any data.
	 */
	public EhrPapCfgRsp loadPapConfiguration(EhrPapCfgRq rq) throws EhrException;

	public EhrPapCfgRsp submitPolicyPresets(EhrPapCfgRq rq) throws EhrException;
}
