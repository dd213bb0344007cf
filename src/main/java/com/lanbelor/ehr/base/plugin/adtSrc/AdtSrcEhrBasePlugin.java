/*
 * Exposes the provider ADT operations as a session plugin by routing each call to an executor on
 * one of three named handlers: patient feed and identifier creation go to PixFeedHandler,
 * configuration info goes to AdtSrcInfoHandler, and reports go to AdtReportHandler. Construction
 * hands a new AdtSrcPluginCfg and the session to the base plugin. Loading the class first
 * registers the PIX DTO creator factory. The plugin keeps no state of its own beyond what the base
 * class holds.
 */
package com.lanbelor.ehr.base.plugin.adtSrc;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtInfoRsp;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtPidReq;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtReportReq;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrMergePatientReq;
import com.lanbelor.ehr.base.plugin.adtSrc.handler.AdtReportHandler;
import com.lanbelor.ehr.base.plugin.adtSrc.handler.AdtSrcInfoHandler;
import com.lanbelor.ehr.base.plugin.adtSrc.handler.PixFeedHandler;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;
import com.melvitro.dto.creator.DtoCreatorFacPIX;

/**
 * @brief	EHR Base Plugin for Provider ADT (aka Provider Patient Master)
 *
 */
final class AdtSrcEhrBasePlugin extends EhrBasePlugin<AdtSrcPluginCfg> 			
							    implements AdtSrcPluginAccess
{
	/**
	 * Runs once when the class is loaded, before any instance exists, so the PIX DTO creators are
	 * registered before the first plugin is built. Any exception is printed and swallowed, so
	 * loading the class does not fail.
	 */
	static
	{
		try
		{
			DtoGroupCreatorFac.registerDtoGroupCreatorFac(new DtoCreatorFacPIX());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Package-private, so instances come from the plugin creator in this package, and each plugin
	 * gets its own fresh configuration object.
	 */
	AdtSrcEhrBasePlugin(EhrSessionBase session) throws Exception 
	{
		super(new AdtSrcPluginCfg(), session);
	}

	public String getPluginName()
	{
		return AdtSrcPluginCreator.PLUGIN_NAME;
	}

	public String getPluginVendor()
	{
		return "Tiani SPIRIT GmbH.";
	}

	public String getPluginVersion()
	{
		return "1.0";
	}
	
	/**
	 * Every access method below looks up its handler by name on each call and delegates to a
	 * single executor. execBase already returns the executor's declared response type, so its
	 * result is returned without a cast.
	 */
	@Override
	public EhrPatientRsp flagPatient(EhrPatientRq rq, Transaction t) throws EhrException
	{
        return this.pixFeedHandler().getFlagExec().execBase(rq, t);
    }
	/**
	 * Overloads without a Transaction parameter pass null, so the executor runs without a caller
	 * transaction. The same holds for update, merge, delete, createPIDs, the no-argument local-PID
	 * methods, getAdtInfo and createReport.
	 */
	@Override
	public EhrPatientRsp insertPatient(EhrPatientRq rq) throws EhrException
	{
        return this.pixFeedHandler().getInsertExec().execBase(rq, null);
    }

    @Override
	public EhrPatientRsp updatePatient(EhrPatientRq rq) throws EhrException
	{
		return this.pixFeedHandler().getUpdateExec().execBase(rq, null);
	}

    @Override
	public EhrPatientRsp updatePatient(EhrPatientRq rq, Transaction t) throws EhrException
	{
        return this.pixFeedHandler().getUpdateExec().execBase(rq, t);
    }

	@Override
	public EhrPatientRsp mergePatient(EhrMergePatientReq rq) throws EhrException
	{
		return this.pixFeedHandler().getMergeExec().execBase(rq, null);
	}

    @Override
    public EhrPatientRsp deletePatient(EhrPatientRq rq) throws EhrException
    {
        return this.pixFeedHandler().getDeleteExec().execBase(rq, null);
    }

    @Override
	public EhrPatIdRsp createPIDs(EhrAdtPidReq rq) throws EhrException
	{
        return this.pixFeedHandler().getCreaPidExec().execBase(rq, null);
	}

    /**
     * These executors are called with only a transaction argument, and no request object is
     * passed.
     */
    @Override
    public EhrPatIdRsp createLocalPID() throws EhrException
    {
        return this.pixFeedHandler().getCreaLocPidExec().execBase(null);
    }

    @Override
    public EhrPatIdRsp createLocalPID(Transaction t) throws EhrException
    {
        return this.pixFeedHandler().getCreaLocPidExec().execBase(t);
    }


    @Override
    public EhrPatIdRsp createLocalXDSPID() throws EhrException
    {
        return this.pixFeedHandler().getCreaLocXdsPidExec().execBase(null);
    }

    @Override
    public EhrPatIdRsp createLocalXDSPID(Transaction t) throws EhrException
    {
        return this.pixFeedHandler().getCreaLocXdsPidExec().execBase(t);
    }

	@Override
	public EhrAdtInfoRsp getAdtInfo() throws EhrException
	{
	    return this.adtSrcInfoHandler().getProvAdtInfoExec().execBase(null);
	}
	
	@Override
	public ReportRsp createReport(EhrAdtReportReq rq) throws EhrException
	{
	    return this.reportHandler().getCreaReportExec().execBase(rq, null);
	}
	
	/**
	 * The cast assumes that the handler found under this exact name has this type; a handler of
	 * another type raises ClassCastException here. The lookup repeats on every call, so nothing is
	 * cached in this class.
	 */
	private PixFeedHandler pixFeedHandler() throws EhrException
	{
	    return (PixFeedHandler)this.getHandler("PixFeedHandler");
	}
	private AdtSrcInfoHandler adtSrcInfoHandler() throws EhrException
	{
	    return (AdtSrcInfoHandler)this.getHandler("AdtSrcInfoHandler");
	}
	private AdtReportHandler reportHandler() throws EhrException
	{
	    return (AdtReportHandler)this.getHandler("AdtReportHandler");
	}
}
