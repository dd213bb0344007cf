/*
 * Works out which patient ID should be used as the XDS ID for a submission, and stores it in a
 * PatientHolder. A configured subset-ID behavior decides the path. One path takes the holder's
 * local ID as it is. The other path reads the XDS ID from the patient DTO. If that ID is missing,
 * it runs a PIX query. If the ID is still missing, it may create a new local XDS ID and feed it
 * through the ADT source plugin. The affinity-domain, ADT-source and PIX-consumer plugins are all
 * reached through the session passed to the constructor.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.handler;

import com.lanbelor.adapter.util.Hl7PatId;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.ehr.base.plugin.adtSrc.AdtSrcPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.plugin.pixCons.PixConsPluginAccess;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.logging.Level;

public class XdsPidDetector {
	/**
	 * Session used only to look up plugin accesses by name; it is set once in the constructor.
	 */
	private EhrSessionBase session = null;
	public XdsPidDetector(EhrSessionBase session) throws EhrException {
		this.session = session;
	}
	
	/**
	 * Detects the XDS patient id according to the configured subset patient id behavior
	 * and stores it in the given holder.
	 * 
	 * @param allowXdsPIDFeed
	 * @param patH
	 * @param t
	 * @throws Exception 
	 */
	public void findXdsPID(boolean allowXdsPIDFeed, PatientHolder patH, Transaction t) throws Exception  {
		EhrPatientClientDto pat = patH.getPatient();
		Hl7PatId xdsPatId = null;
		AffinityDomainPluginCfg affDomCfg = ((AffinityDomainPluginAccess)session.getPluginAccess("AffinityDomainPlugin")).getAffDomCfg(t).getAffinityDomainCfg();
	    int subSetPatIdBehavior = affDomCfg.getIntValueFor(AffinityDomainPluginCfg.INT_subSetPatIdBehavior);
	    // Values 1 and 2 take the same path here, so the no-namespace-check variant behaves
	    // exactly like LOCXDSPID in this method.
	    switch (subSetPatIdBehavior) {
	      case 0: // LOCPID
	        t.addInfo("XdsPidDetector.findXdsPID: subSetPatIdBehavior= LOCPID");	    	
	        // LOCPID uses the holder's local ID without any lookup, so allowXdsPIDFeed has no
	        // effect in this case.
	        xdsPatId = patH.getLocalID();
	    	break;
	      case 1: // LOCXDSPID
	        t.addInfo("XdsPidDetector.findXdsPID: subSetPatIdBehavior= LOCXDSPID");
	        xdsPatId = _findXdsPID(allowXdsPIDFeed, pat,t);
	    	break;
	      case 2: // LOCXDSPID_NO_NSCHECK
	        t.addInfo("XdsPidDetector.findXdsPID: subSetPatIdBehavior= LOCXDSPID_NO_NSCHECK");
	        xdsPatId = _findXdsPID(allowXdsPIDFeed, pat,t);
	    	break;
	      // Any other configured value aborts before the holder is touched, so neither the patient
	      // nor the XDS ID is changed.
	      default: throw new EhrException(EhrExceptionCode.XDSSRC,"UNKNOWN_SUBSETPATID_BEHAVIOR");
	    }
		// The same DTO is stored back. A PIX query in _findXdsPID replaces its PID list in place,
		// so the holder then sees the queried IDs.
		patH.setPatient(pat);
		patH.setXdsID(xdsPatId);
	}
	
	/**
	 * Tries three sources in a fixed order, stopping at the first one that yields an XDS PID: the
	 * patient as given, the patient after a PIX query, and an updated patient after a
	 * create-and-feed. Throws if all three fail.
	 */
	private Hl7PatId _findXdsPID(boolean allowXdsPIDFeed, EhrPatientClientDto pat, Transaction t) throws Exception {
		EhrPIDClientDto xdsPid = null;
		xdsPid =  pat.getXDSPIDForSubmit();
		if (xdsPid == null) {
			t.addFine("XdsPidDetector._findXdsPID: no XdsPID found -> performing PixQ");
			_performPixQ(pat, t);
			xdsPid = pat.getXDSPIDForSubmit();
		}
		// Feeding is only attempted when the caller allows it. Even then, the BOOL_feedXdsId
		// setting can turn it into a no-op, leaving xdsPid null.
		if (xdsPid == null && allowXdsPIDFeed) {
			t.addInfo("XdsPidDetector._findXdsPID: no XdsPID found -> will feed one now");
			// Reassigns the local variable to the patient returned by updatePatient, so the new
			// XDS PID is read from the updated record.
			pat = _createAndFeedLocXdsId(pat, t);
			xdsPid = pat.getXDSPIDForSubmit();
		}
		if (xdsPid == null) {
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_XDSPID_FOUND");
		}
		// The ID is only converted once a non-null PID is certain; every null path has thrown
		// above.
		return Hl7PatId.createHl7PatIdFromPix(xdsPid);

	}

	/**
	 * 
	 * @param pat
	 * @param t
	 * @return updated Patient
	 * @throws EhrException
	 * @throws ConfigurationException 
	 */
	private EhrPatientClientDto _createAndFeedLocXdsId(EhrPatientClientDto pat, Transaction t) throws EhrException, ConfigurationException {
		// When feeding is disabled in configuration, the unchanged patient is returned. Its XDS
		// PID is still null, so the caller ends with NO_XDSPID_FOUND.
		AffinityDomainPluginCfg affDomCfg = ((AffinityDomainPluginAccess)session.getPluginAccess("AffinityDomainPlugin")).getAffDomCfg(t).getAffinityDomainCfg();
		boolean feedXdsId = affDomCfg.getBooleanValueFor(AffinityDomainPluginCfg.BOOL_feedXdsId);
		if (!feedXdsId) {
			t.addInfo("XdsPidDetector._createAndFeedLocXdsId: feedXdsId= FALSE -> no create&feed !!!");
			return pat;
		}

		EhrPatIdRsp pidRsp = ((AdtSrcPluginAccess)session.getPluginAccess("AdtSrcPlugin")).createLocalXDSPID(t);
		ArrayList<EhrPIDClientDto> pids = pidRsp.getResponseData();
		// The create call must return exactly one ID. Zero, several, or a null list are all
		// treated as failure rather than choosing one.
		if (pids == null || pids.size() != 1) {
			throw new EhrException(EhrExceptionCode.XDSSRC, "LOCXDSID_NOT_CREATED");
		}
		EhrPIDClientDto locXdsPID = pidRsp.getResponseData().get(0);
		if (t.shouldLog(Level.FINEST)) {
			t.addFinest("XdsPidDetector._createAndFeedLocXdsId: locXdsPID= " + locXdsPID);
		}
		
		// Appends the new ID to the patient's own PID list, changing the passed DTO before the
		// update is sent.
		pat.getPid().add(locXdsPID);
		EhrPatientRq req = new EhrPatientRq(pat);
		EhrPatientRsp patRsp = ((AdtSrcPluginAccess)session.getPluginAccess("AdtSrcPlugin")).updatePatient(req, t);
		ArrayList<EhrPatientClientDto> pats = patRsp.getResponseData();
		// As with creation, exactly one updated patient must come back. Otherwise the feed is
		// treated as failed.
		if (pats == null || pats.size() != 1) {
			throw new EhrException(EhrExceptionCode.XDSSRC, "UPDATED_PATIENT_NOT_FOUND");			
		}
		return patRsp.getResponseData().get(0);
	}
	/**
	 * Replaces the patient's ids with the result of a PIX query.
	 * 
	 * @param pat
	 * @param t
	 * @throws EhrException
	 */
	private void _performPixQ(EhrPatientClientDto pat, Transaction t)
			throws EhrException {
		// The query is keyed by all of the patient's current IDs. Whatever list comes back fully
		// replaces them, including any IDs not returned.
		EhrPatIdReq rq = new EhrPatIdReq(pat.getPid());
		ArrayList<EhrPIDClientDto> result = ((PixConsPluginAccess)session.getPluginAccess("PixConsPlugin")).queryPatientIds(rq, t).getResponseData();
		pat.setPid(result);
	}


}
