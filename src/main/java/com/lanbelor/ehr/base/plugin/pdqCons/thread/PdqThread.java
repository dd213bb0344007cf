/*
 * Runs a patient demographics query as a worker task: exec takes the plug-in access registered as
 * "PdqConsPlugin" in the request's session, passes it the patient request and returns its
 * response. When the request disallows multiple patients, the response must hold exactly one
 * patient or an XDSCONS exception is thrown.
 */
package com.lanbelor.ehr.base.plugin.pdqCons.thread;

import com.lanbelor.ehr.base.plugin.pdqCons.PdqConsPluginAccess;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.generalpurpose.utils.thread.BaseMultiThread;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

public class PdqThread extends BaseMultiThread<PdqThreadRq, EhrPatientRsp> {

	public PdqThread(String thName, PdqThreadRq rq, boolean autoStart) {
		super(thName, rq, autoStart);
	}

	public PdqThread(PdqThreadRq rq, boolean autoStart) {
		super(rq, autoStart);
	}

	public PdqThread(PdqThreadRq rq) {
		super(rq);
	}

	@Override
	public EhrPatientRsp exec(PdqThreadRq rq) throws Exception {

		PdqConsPluginAccess pdqAcc =
				(PdqConsPluginAccess) rq.getSession().getPluginAccess("PdqConsPlugin");
		EhrPatientRsp pdqRsp = pdqAcc.queryPatients(rq.getPatRq());

		if (!rq.isAllowMultiplePatientInRsp()) {
			ArrayList<EhrPatientClientDto> pdqRspPats = pdqRsp.getResponseData();
			// Both outcomes fail the check: a null or empty list, and a list of two or more
			// patients.
			if (pdqRspPats == null || pdqRspPats.size() != 1) {
				throw new EhrException(EhrExceptionCode.XDSCONS, "FOUND_NO_OR_MORE_THEN_ONE_PATIENT");
			}
		}
		return pdqRsp;
	}
}
