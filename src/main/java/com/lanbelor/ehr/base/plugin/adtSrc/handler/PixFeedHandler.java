/*
 * Each patient operation is an executor field that callers reach through its getter and execBase,
 * and each delegates to _flag, _feed or _createPids. _feed flags the IDs, may add a generated
 * local ID, builds the ADT message through a Terser and sends that one message to every configured
 * connection in turn. New IDs come from _newPid, whose counter is shared by all instances under a
 * class lock. The affinity domain configuration is fetched from the session's AffinityDomainPlugin
 * on every call.
 */
package com.lanbelor.ehr.base.plugin.adtSrc.handler;

import ca.uhn.hl7v2.model.AbstractMessage;
import ca.uhn.hl7v2.model.v25.message.ADT_A01;
import ca.uhn.hl7v2.model.v25.message.ADT_A21;
import ca.uhn.hl7v2.model.v25.message.ADT_A39;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.ehr.base.common.hl7.EhrHl7Client;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRsp;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.adtSrc.AdtSrcPluginCfg;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtPidReq;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrMergePatientReq;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.plugin.pdqCons.PdqConsPluginAccess;
import com.lanbelor.ehr.base.plugin.pdqCons.handler.PdqQueryHandler;
import com.lanbelor.ehr.base.plugin.pdqCons.mapper.EhrPatValidator;
import com.lanbelor.ehr.base.tool.EhrCodeMapperTool;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Patient identity source (IHE ITI-8): feeds new, changed, merged and deleted patients as HL7 v2.5
 * ADT (A04, A08, A40, A23) to the PIX feed connections of the affinity domain (usedPixFeedConn,
 * then each addPixFeedConn), and makes new patient IDs for the local, the XDS or any other domain.
 */
public class PixFeedHandler extends EhrBasePluginHandler<AdtSrcPluginCfg>
{
	public static final String	HANDLER_NAME	= "PixFeedHandler";

	/**
	 * The last ID made in this process; IDs are the time in milliseconds, one higher where two
	 * fall in the same millisecond.
	 */
	private static long			_lastId			= 0;

	//---
	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	//---
	private SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>			_flagExec			= new SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>(this, "flagPatient")
	{
		protected EhrPatientRsp exec(EhrPatientRq rq, Transaction t) throws Exception { return _flag(rq.getRequestData(), t); }
	};
	private SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>			_insertExec			= new SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>(this, "insertPatient")
	{
		// A04 and A08 are both sent in an ADT_A01 structure.
		protected EhrPatientRsp exec(EhrPatientRq rq, Transaction t) throws Exception { return _feed("A04", rq.getRequestData(), null, null, t); }
	};
	private SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>			_updateExec			= new SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>(this, "updatePatient")
	{
		protected EhrPatientRsp exec(EhrPatientRq rq, Transaction t) throws Exception { return _feed("A08", rq.getRequestData(), null, null, t); }
	};
	private SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>			_deleteExec			= new SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>(this, "deletePatient")
	{
		// A23 goes in an ADT_A21 structure and, having no donor, gets PV1-2 like A04 and A08.
		protected EhrPatientRsp exec(EhrPatientRq rq, Transaction t) throws Exception { return _feed("A23", rq.getRequestData(), null, null, t); }
	};
	private SHandlerExecRspRq<EhrPatientRsp, EhrMergePatientReq>	_mergeExec			= new SHandlerExecRspRq<EhrPatientRsp, EhrMergePatientReq>(this, "mergePatient")
	{
		// Passing the donor is what makes _feed fill MRG-1 instead of PV1-2.
		protected EhrPatientRsp exec(EhrMergePatientReq rq, Transaction t) throws Exception { return _feed("A40", rq.getSurvivorPat(), rq.getDonorPat(), rq.getReasonCode(), t); }
	};
	private SHandlerExecRspRq<EhrPatIdRsp, EhrAdtPidReq>			_creaPidExec		= new SHandlerExecRspRq<EhrPatIdRsp, EhrAdtPidReq>(this, "createPIDs")
	{
		// One new ID per domain named in the request, in that order; nothing is fed.
		protected EhrPatIdRsp exec(EhrAdtPidReq rq, Transaction t) throws Exception { return _createPids(rq.getPidReqDoms(), t); }
	};
	private SHandlerExecRsp<EhrPatIdRsp>							_creaLocPidExec		= new SHandlerExecRsp<EhrPatIdRsp>(this, "createLocalPID")
	{
		// A one-element array of the local working domain, so _createPids yields exactly one ID.
		protected EhrPatIdRsp exec(Transaction t) throws Exception { return _createPids(new String[] { _affDom(t).getStringValueFor(AffinityDomainPluginCfg.STR_localWorkingDom, true) }, t); }
	};
	private SHandlerExecRsp<EhrPatIdRsp>							_creaLocXdsPidExec	= new SHandlerExecRsp<EhrPatIdRsp>(this, "createLocalXDSPID")
	{
		// _xdsDom throws when the used XDS source has no configuration, and the plan wraps that.
		protected EhrPatIdRsp exec(Transaction t) throws Exception { return _createPids(new String[] { _xdsDom(_affDom(t)) }, t); }
	};

	public SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> getFlagExec() { return _flagExec; }
	public SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> getInsertExec() { return _insertExec; }
	public SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> getUpdateExec() { return _updateExec; }
	public SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> getDeleteExec() { return _deleteExec; }
	public SHandlerExecRspRq<EhrPatientRsp, EhrMergePatientReq> getMergeExec() { return _mergeExec; }
	public SHandlerExecRspRq<EhrPatIdRsp, EhrAdtPidReq> getCreaPidExec() { return _creaPidExec; }
	public SHandlerExecRsp<EhrPatIdRsp> getCreaLocPidExec() { return _creaLocPidExec; }
	public SHandlerExecRsp<EhrPatIdRsp> getCreaLocXdsPidExec() { return _creaLocXdsPidExec; }

	//---
	/**
	 * Flags the patient's IDs; with pdqRequery the patient is looked for by its local ID at the PDQ
	 * supplier, fed as new when it is not found there, and the supplier's patients are returned
	 * (flagged with flagPatOnReceive).
	 */
	private EhrPatientRsp _flag(EhrPatientClientDto pat, Transaction t) throws Exception
	{
		// Fetched once and used for both validators, so one call sees one configuration.
		AffinityDomainPluginCfg affDom = _affDom(t);
		PdqQueryHandler.createPatValidator(affDom).flagPatient(pat, t);
		EhrPatientRsp rsp = new EhrPatientRsp();
		// Without pdqRequery the flagged input patient is the only response entry.
		if (!getCfg().getBooleanValueFor(AdtSrcPluginCfg.BOOL_pdqRequery))
		{
			rsp.getResponseData().add(pat);
			return rsp;
		}
		EhrPIDClientDto locPid = pat.getLocalPIPID();
		if (locPid == null)
		{
			// Requery needs a local ID to query by, so a patient without one fails here.
			throw new Exception("PixFeedHandler._flag: no local patient ID to requery");
		}
		EhrPatientClientDto byPid = new EhrPatientClientDto();
		byPid.addPid(locPid);
		PdqConsPluginAccess pdq = (PdqConsPluginAccess) getSession().getPluginAccess("PdqConsPlugin");
		rsp = pdq.queryPatients(new EhrPatientRq(byPid), t);
		if (rsp.getResponseData().isEmpty())
		{
			t.addInfo("PixFeedHandler._flag: patient " + locPid.getPatientID() + " unknown to the PDQ supplier, fed as new");
			// The feed's response is ignored; the second query is what is returned, and it may
			// still be empty.
			_feed("A04", pat, null, null, t);
			rsp = pdq.queryPatients(new EhrPatientRq(byPid), t);
		}
		// Only the supplier's patients are flagged here; the input patient was flagged before the
		// query.
		if (getCfg().getBooleanValueFor(AdtSrcPluginCfg.BOOL_flagPatOnReceive))
		{
			EhrPatValidator v = PdqQueryHandler.createPatValidator(affDom);
			for (EhrPatientClientDto p : rsp.getResponseData())
			{
				v.flagPatient(p, t);
			}
		}
		return rsp;
	}

	/**
	 * Sends the patient as ADT^trigger to each PIX feed connection; for A40 the donor's IDs go in
	 * MRG-1 and the reason in EVN-4. New and changed patients without a local ID get one first
	 * when autoGenPatId is set.
	 */
	private EhrPatientRsp _feed(String trigger, EhrPatientClientDto pat, EhrPatientClientDto donor, String reason, Transaction t) throws Exception
	{
		AffinityDomainPluginCfg affDom = _affDom(t);
		EhrPatValidator v = PdqQueryHandler.createPatValidator(affDom);
		v.flagPatient(pat, t);
		// Only A04 and A08 generate an ID; a merge or delete is sent with the IDs the patient has.
		if (("A04".equals(trigger) || "A08".equals(trigger)) && (pat.getLocalPIPID() == null) && getCfg().getBooleanValueFor(AdtSrcPluginCfg.BOOL_autoGenPatId))
		{
			EhrPIDClientDto locPid = _newPid(affDom.getStringValueFor(AffinityDomainPluginCfg.STR_localWorkingDom, true));
			// The new ID is flagged before it is added, like the patient's other IDs.
			v.flagEhrPidType(locPid, t.getLog());
			pat.addPid(locPid);
		}

		// A40 uses ADT_A39, A23 uses ADT_A21, and any other trigger uses ADT_A01.
		AbstractMessage msg = "A40".equals(trigger) ? new ADT_A39() : "A23".equals(trigger) ? new ADT_A21() : new ADT_A01();
		// initQuickstart fills the MSH header with type ADT, the trigger and processing ID P.
		msg.initQuickstart("ADT", trigger, "P");
		Terser m = new Terser(msg);
		// In ADT_A39 the PID segment sits inside the PATIENT group, so its path names the group.
		String pid = "A40".equals(trigger) ? "/PATIENT/PID-" : "PID-";
		m.set("EVN-2-1", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		m.set("EVN-4", reason);
		_setPid(m, pid, pat);
		if (donor != null)
		{
			for (int i = 0; i < donor.getPid().size(); i++)
			{
				// Each donor ID takes its own MRG-1 repetition: two IDs fill MRG-1(0) and
				// MRG-1(1).
				_setCx(m, "/PATIENT/MRG-1(" + i + ")-", donor.getPid().get(i));
			}
		}
		else
		{
			m.set("PV1-2", "N");
		}

		// E.g. used connection P with additional {A, B} gives the send order P, A, B.
		String[] addConns = affDom.getStrgArrayValueFor(AffinityDomainPluginCfg.STRA_addPixFeedConn);
		String[] conns = new String[addConns.length + 1];
		conns[0] = affDom.getStringValueFor(AffinityDomainPluginCfg.STR_usedPixFeedConn, true);
		System.arraycopy(addConns, 0, conns, 1, addConns.length);
		for (String conn : conns)
		{
			// An exception from any send ends the loop, so later connections get nothing while
			// earlier sends stay done.
			EhrHl7Client.sendAndReceive(msg, affDom, conn, t);
			t.addInfo("PixFeedHandler._feed: ADT^" + trigger + " accepted by " + conn);
		}
		EhrPatientRsp rsp = new EhrPatientRsp();
		rsp.getResponseData().add(pat);
		return rsp;
	}

	//---
	private EhrPatIdRsp _createPids(String[] doms, Transaction t) throws Exception
	{
		// An empty domain array gives an empty response; IDs within one call rise strictly since
		// _newPid runs in order.
		EhrPatIdRsp rsp = new EhrPatIdRsp();
		EhrPatValidator v = PdqQueryHandler.createPatValidator(_affDom(t));
		for (String dom : doms)
		{
			EhrPIDClientDto pid = _newPid(dom);
			v.flagEhrPidType(pid, t.getLog());
			rsp.getResponseData().add(pid);
		}
		t.addInfo("PixFeedHandler._createPids: " + rsp.getResponseData());
		return rsp;
	}

	/**
	 * A new ID of the domain, whose namespace, OID and OID type (ISO) it carries as
	 * addNameSpaceToPatId, addDomainIdToPatId and addDomIdTypeToPatId say.
	 */
	private EhrPIDClientDto _newPid(String dom) throws Exception
	{
		EhrDomainClientDto d = new EhrDomainClientDto();
		// The three flags each add one part of the domain; with all off, an empty domain is still
		// set.
		if (getCfg().getBooleanValueFor(AdtSrcPluginCfg.BOOL_addNameSpaceToPatId))
		{
			d.setAuthNamespaceID(new EhrCodeMapperTool().getNameSpaceForDom(dom));
		}
		if (getCfg().getBooleanValueFor(AdtSrcPluginCfg.BOOL_addDomainIdToPatId))
		{
			d.setAuthUniversalID(dom);
		}
		if (getCfg().getBooleanValueFor(AdtSrcPluginCfg.BOOL_addDomIdTypeToPatId))
		{
			d.setAuthUniversalIDType("ISO");
		}
		EhrPIDClientDto pid = new EhrPIDClientDto();
		// The class is the lock because _lastId is static, shared by the handlers of all sessions.
		synchronized (PixFeedHandler.class)
		{
			// With _lastId 1000 and the clock at 1000 the next ID is 1001; with the clock at 1500
			// it is 1500.
			_lastId = Math.max(_lastId + 1, System.currentTimeMillis());
			pid.setPatientID(String.valueOf(_lastId));
		}
		pid.setDomain(d);
		return pid;
	}

	//---
	private static void _setPid(Terser m, String pid, EhrPatientClientDto pat) throws Exception
	{
		// Each ID becomes a PID-3 repetition in list order, e.g. two IDs fill PID-3(0) and
		// PID-3(1).
		for (int i = 0; i < pat.getPid().size(); i++)
		{
			_setCx(m, pid + "3(" + i + ")-", pat.getPid().get(i));
		}
		m.set(pid + "5-1-1", pat.getFamilyName());
		m.set(pid + "5-2", pat.getGivenName());
		m.set(pid + "5-3", pat.getMiddleName());
		m.set(pid + "5-4", pat.getNameSuffix());
		m.set(pid + "5-5", pat.getNamePrefix());
		// The birthdate is copied as held, so a value already turned into display form by
		// EhrHumReadValueMapper is sent in that form.
		m.set(pid + "7-1", pat.getBirthdate());
		m.set(pid + "8", pat.getSex());
		// Address: street in 11-1-1, then city, state, zip and country in components 3 to 6.
		m.set(pid + "11-1-1", pat.getStreetAddress());
		m.set(pid + "11-3", pat.getCity());
		m.set(pid + "11-4", pat.getState());
		m.set(pid + "11-5", pat.getZip());
		m.set(pid + "11-6", pat.getCountry());
		m.set(pid + "13-1", pat.getHomePhone());
	}

	private static void _setCx(Terser m, String cx, EhrPIDClientDto id) throws Exception
	{
		m.set(cx + "1", id.getPatientID());
		m.set(cx + "5", id.getPatientIDType());
		if (id.getDomain() != null)
		{
			// E.g. a domain with OID 1.2.3 and type ISO gives CX-4-2 1.2.3 and CX-4-3 ISO.
			m.set(cx + "4-1", id.getDomain().getAuthNamespaceID());
			m.set(cx + "4-2", id.getDomain().getAuthUniversalID());
			m.set(cx + "4-3", id.getDomain().getAuthUniversalIDType());
		}
	}

	//---
	private AffinityDomainPluginCfg _affDom(Transaction t) throws Exception
	{
		// Looked up through the session on every call, so each operation reads the configuration
		// as AffinityDomainPlugin currently gives it.
		return ((AffinityDomainPluginAccess) getSession().getPluginAccess("AffinityDomainPlugin")).getAffDomCfg(t).getAffinityDomainCfg();
	}

	private static String _xdsDom(AffinityDomainPluginCfg affDom) throws Exception
	{
		String conn = affDom.getStringValueFor(AffinityDomainPluginCfg.STR_usedXdsSrc, true);
		// A connection without a configuration fails with a message naming it, instead of a
		// NullPointerException on getXdsDomainID.
		if (affDom.getAffDomCfgList().getXdsSrcCfg(conn) == null)
		{
			throw new Exception("PixFeedHandler: no XDS source connection " + conn);
		}
		return affDom.getAffDomCfgList().getXdsSrcCfg(conn).getXdsDomainID();
	}
}
