/*
 * Carries only the patient whose consent is queried, set once in the constructor and never
 * changed.
 */
package com.lanbelor.ehr.base.plugin.pap.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
/**
 * Query of a patient's consent.
 */
public class EhrPapQRq implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private EhrPatientClientDto _patient;

	public EhrPapQRq(EhrPatientClientDto patient)
	{
		_patient = patient;
	}

	public EhrPatientClientDto getPatient()
	{
		return _patient;
	}
}
