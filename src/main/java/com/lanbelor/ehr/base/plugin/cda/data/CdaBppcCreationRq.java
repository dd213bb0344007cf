/*
 * Holds the inputs of createBPPC; the constructor stores the three references and the getters
 * return them unchanged.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

/**
 * A BPPC consent to make: the patient, the locale and the policies consented to.
 */
public class CdaBppcCreationRq
{
	private EhrPatientClientDto _patient;
	private String _locale;
	private ArrayList<BPPCPolicy> _policyList;

	public CdaBppcCreationRq(EhrPatientClientDto patient, String locale, ArrayList<BPPCPolicy> policyList)
	{
		_patient = patient;
		_locale = locale;
		_policyList = policyList;
	}

	public EhrPatientClientDto getPatient()
	{
		return _patient;
	}

	public String getLocale()
	{
		return _locale;
	}

	/**
	 * Returns the list the constructor was given, not a copy, so changes the caller makes to it
	 * later are seen here.
	 */
	public ArrayList<BPPCPolicy> getPolicyList()
	{
		return _policyList;
	}
}
