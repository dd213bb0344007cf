/*
 * Sets classification flags on each patient identifier of a patient by comparing its assigning
 * authority's universal ID and namespace against configured local work, local XDS and
 * home-community values. flagPatient walks the patient's identifier list and hands each entry to
 * flagEhrPidType, which applies the local checks first, then the ID types the code mapper reports
 * for the domain, then the cross-country remote-submit checks. The home community ID arrives
 * separately through setHomeCommunityID; a validator built with isXCPD true throws on flagging
 * until it is set.
 */
package com.lanbelor.ehr.base.plugin.pdqCons.mapper;

import com.lanbelor.ehr.base.mapper.patient.interfaces.EhrPatValidatorI;
import com.lanbelor.ehr.base.tool.EhrCodeMapperTool;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPidType;
import com.lanbelor.xds.codes.mapping.CmCountryAccess;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

public class EhrPatValidator implements EhrPatValidatorI {

	/**
	 * Universal ID of the local work domain; when null, no identifier gets the local PI flag.
	 */
	private String _locWorkDom = null;
	private String _locNS = null;
	private String _locXdsDom = null;
	private String _homeCommunityID = null;		//for XCPD

	/**
	 * Only the value 2 changes behaviour here: it drops the namespace condition for the local XDS
	 * flag.
	 */
	private int subSetPatIdBehavior = -1;
	private boolean allowRemoteSubmit = false;
	private boolean isXCPD;

	public EhrPatValidator(String locWorkDom, String locNS, String locXdsDom, int subSetPatIdBehavior, boolean allowRemoteSubmit, boolean isXCPD) {

		super();
		_locWorkDom = locWorkDom;
		_locNS = locNS;
		_locXdsDom = locXdsDom;
		this.subSetPatIdBehavior = subSetPatIdBehavior;
		this.allowRemoteSubmit= allowRemoteSubmit;
		this.isXCPD= isXCPD;
	}

	@Override
	public void flagPatient(EhrPatientClientDto pat, Transaction t) throws Exception {

		if (pat == null) return;

		ArrayList<EhrPIDClientDto> pids = pat.getPid();
		// A null or empty identifier list returns without logging or flagging anything.
		if (pids == null || pids.size() == 0) return;

		for (EhrPIDClientDto pid: pids) {
			// The transaction must be non-null whenever there is at least one identifier, since
			// its log is fetched per entry.
			flagEhrPidType(pid, t.getLog());
		}
	}

	@Override
	public void flagEhrPidType(EhrPIDClientDto pid, ArchiveLogMessage t) throws Exception {

		if (pid == null) return;

		// IDs of type PNT are not flagged
		if (pid.getPatientIDType() != null)
			if(pid.getPatientIDType().equals("PNT")) return;

		// The identifier's domain must be non-null here, otherwise the call fails before any flag
		// is set.
		String domID = pid.getDomain().getAuthUniversalID();
		String nameSpace = pid.getDomain().getAuthNamespaceID();

		// check if the local work ID is equal to the domain oid.
		if (this._locWorkDom != null) {
			// Example: with _locWorkDom "1.2.3", a domain ID "1.2.3" gets the local PI flag, and
			// so does an empty domain ID whose namespace equals _locNS.
			if (this._locWorkDom.equals(domID)) {
				pid.setFlagLocalPI();
			}
			else if ((domID == null || domID.length() == 0) && _locNS.equals(nameSpace)) {
				// no domain oid given: match on the namespace only
				pid.setFlagLocalPI();
			}
		}

		// behavior 2 (SUBSETPATID_BEHAVIOR_LOCXDSPID_NO_NSCHECK) skips the namespace check
		boolean nsMatch = true;
		if (this.subSetPatIdBehavior == 2) {
			nsMatch = true;
			t.addFine("EhrPatValidator.flagEhrPidType: "
					+ "SUBSETPATID_BEHAVIOR_LOCXDSPID_NO_NSCHECK -> NS ignored for flagging locXDS");
		} else {
			// _locNS must be non-null; a null namespace from the identifier compares as false, so
			// no local XDS flag is set.
			nsMatch = this._locNS.equalsIgnoreCase(nameSpace);
		}

		// see if it is for the local XDS registry?
		if (this._locXdsDom != null && this._locXdsDom.equalsIgnoreCase(domID)) {
			// The local XDS flag needs both a case-insensitive domain match and a namespace match,
			// or behaviour 2.
			if (nsMatch)
				pid.setFlagLocalXDS();
		}

		// other domains..here we set which ID types the domain does handle.
		ArrayList<EhrPidType> pidTypes = (new EhrCodeMapperTool()).getEhrIdTypeOfDomain(domID);
		t.addFinest("EhrPatValidator.flagEhrPidType: pidTypes=" + pidTypes +
				", for domain :"+domID);
		// A domain the mapper does not know only logs a warning and flagging continues; several
		// type flags can be set for one domain.
		if(pidTypes != null) {
			if (pidTypes.contains(EhrPidType.PRIM_ID)) pid.setFlagPI();
			if (pidTypes.contains(EhrPidType.HC_ID)) pid.setFlagHC();
			if (pidTypes.contains(EhrPidType.XDS_ID)) pid.setFlagXDS();
			if (pidTypes.contains(EhrPidType.REG_ID)) pid.setFlagREG();
		} else {
			t.addWarn("EhrPatValidator.flagEhrPidType: pidTypes == null for this pid\n"
					+ pid.toString());
		}

		// Remote submit flags are only set if a homeCommunityID is given.
		// Without one, XCPD is an error; otherwise the check is skipped.
		if(this._homeCommunityID != null && _homeCommunityID.length() > 0) {

				t.addFine("EhrPatValidator.flagEhrPidType: homeCommunityID= "
						+ this._homeCommunityID);

				String homeCountry = CmCountryAccess.getHomeCountry();
				t.addFine("EhrPatValidator.flagEhrPidType: homeCountry= " +
						homeCountry);
				// A missing home country or community country throws, so no remote flags or final
				// dump happen for this identifier.
				if (homeCountry == null) {
					throw new Exception("Home Country not found");
				}

				String countryOfPat = CmCountryAccess.getCountryForIdent(this._homeCommunityID);
				t.addFine("EhrPatValidator.flagEhrPidType: countryOfPat= " +
						countryOfPat);
				if (countryOfPat == null) {
					throw new Exception("Country of Patient not found with HomeCommunityID= " +
							this._homeCommunityID);
				}

				// Remote flags are only considered when the community's country differs from the
				// home country; a domain equal to the PI_DOMAIN identifier gets the remote PI
				// flag, one equal to XDS_DOMAIN gets the remote XDS flag.
				if (!countryOfPat.equals(homeCountry)) {

					String remoteSubmitPIDom = CmCountryAccess.getIdentForCountry(countryOfPat,
							"PI_DOMAIN");
					t.addFine("EhrPatValidator.flagEhrPidType: remoteSubmitPIDom= " +
							remoteSubmitPIDom);
					String remoteSubmitXdsDom = CmCountryAccess.getIdentForCountry(countryOfPat,
							"XDS_DOMAIN");
					t.addFine("EhrPatValidator.flagEhrPidType: remoteSubmitXdsDom= " +
							remoteSubmitXdsDom);

					if (domID != null && domID.equals(remoteSubmitPIDom))
						pid.setFlagRemotePIPID();

					if (domID != null && domID.equals(remoteSubmitXdsDom))
						pid.setFlagRemoteXdsPID();
				}
		} else {
			// Without a home community ID, an XCPD validator logs an error and throws, while
			// others just skip the remote checks.
			if (isXCPD) {
				t.addError("EhrPatValidator.flagEhrPidType: NO homeCommunityID given and "
						+ "isXCPD=true "
						+ "--> This may not be");
				throw new Exception("isXCPD= true, but no homeCommunityID found");
			} else {
				t.addFine("EhrPatValidator.flagEhrPidType: NO homeCommunityID given and "
						+ "isXCPD=false "
					  	+ "--> NOT checking "
						+ "RemotePID-Flags");
			}
		}


		// The guard avoids building the identifier's string dump unless finest logging is enabled.
		if (t.shouldLogFinest()) {
			t.addFinest("EhrPatValidator.flagEhrPidType: PIDDump: " + pid.toString());
		}
	}

	@Override
	public void setHomeCommunityID(String homeCommunityID) {

		// A null or empty value turns off the remote-submit checks in flagEhrPidType.
		this._homeCommunityID = homeCommunityID;

	}

	public int getSubSetPatIdBehavior() {
		return subSetPatIdBehavior;
	}

	public boolean isAllowRemoteSubmit() {
		return allowRemoteSubmit;
	}

}
