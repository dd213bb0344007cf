/*
 * Holds the patient, the selected groups, a description and a locale from the constructor. Only
 * the description can be changed afterwards.
 */
package com.lanbelor.ehr.base.plugin.pap.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
/**
 * Submit of a patient's consent: the policy groups as selected, the description and the locale.
 */
public class EhrPapSubmitRq implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private EhrPatientClientDto _patient;
	private ArrayList<PolicyGroup> _groupList;
	private String _policySetDescription;
	private String _locale;

	public EhrPapSubmitRq(EhrPatientClientDto patient, ArrayList<PolicyGroup> groupList, String policySetDescription, String locale)
	{
		_patient = patient;
		_groupList = groupList;
		_policySetDescription = policySetDescription;
		_locale = locale;
	}

	public EhrPatientClientDto getPatient()
	{
		return _patient;
	}

	/**
	 * Returns the caller's list itself, so later edits to that list show in the request.
	 */
	public ArrayList<PolicyGroup> getGroupList()
	{
		return _groupList;
	}

	public String getPolicySetDescription()
	{
		return _policySetDescription;
	}

	/**
	 * This is the only setter: the description may be replaced after construction, while patient,
	 * groups and locale stay as constructed.
	 */
	public void setPolicySetDescription(String policySetDescription)
	{
		_policySetDescription = policySetDescription;
	}

	public String getLocale()
	{
		return _locale;
	}
}
