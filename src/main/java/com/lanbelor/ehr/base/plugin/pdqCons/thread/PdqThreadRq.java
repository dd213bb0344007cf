package com.lanbelor.ehr.base.plugin.pdqCons.thread;

import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;

/**
 * Input for PdqThread: the query, the session that provides the plugin, and whether several
 * patients may be returned.
 */
public class PdqThreadRq {

	private EhrPatientRq patRq = null;
	private EhrSessionBase session = null;
	/**
	 * Defaults to true, so a request built without the flag never enforces the single-patient
	 * check.
	 */
	private boolean allowMultiplePatientInRsp = true;

	/**
	 * Leaves query and session null; both must be set before PdqThread runs, since exec uses the
	 * session.
	 */
	public PdqThreadRq () { }

	public PdqThreadRq (
			EhrPatientRq   	      patRq,
			EhrSessionBase        session,
			boolean				  allowMultiplePatientInRsp) {

		this.patRq = patRq;
		this.session = session;
		this.allowMultiplePatientInRsp = allowMultiplePatientInRsp;
	}

	/**
	 * @return the patRq
	 */
	public EhrPatientRq getPatRq() {
		return patRq;
	}

	/**
	 * @param patRq the patRq to set
	 */
	public void setPatRq(EhrPatientRq patRq) {
		this.patRq = patRq;
	}

	/**
	 * @return the session
	 */
	public EhrSessionBase getSession() {
		return session;
	}

	/**
	 * @param session the session to set
	 */
	public void setSession(EhrSessionBase session) {
		this.session = session;
	}

	/**
	 * @return the allowMultiplePatientInRsp
	 */
	public boolean isAllowMultiplePatientInRsp() {
		return allowMultiplePatientInRsp;
	}

	/**
	 * @param allowMultiplePatientInRsp the allowMultiplePatientInRsp to set
	 */
	public void setAllowMultiplePatientInRsp(boolean allowMultiplePatientInRsp) {
		this.allowMultiplePatientInRsp = allowMultiplePatientInRsp;
	}

}
