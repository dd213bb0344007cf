/*
 * Holds the patient, the selected policy groups and the locale, all set once in the constructor.
 * There are no setters, but the group list is the caller's own list, not a copy.
 */
package com.lanbelor.ehr.base.plugin.pap.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
/**
 * Print of a patient's consent as selected, in the given locale (else the user's).
 */
public class EhrPapPrintRq implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private EhrPatientClientDto _patient;
	private ArrayList<PolicyGroup> _groupList;
	private String _locale;

	public EhrPapPrintRq(EhrPatientClientDto patient, ArrayList<PolicyGroup> groupList, String locale)
	{
		_patient = patient;
		_groupList = groupList;
		_locale = locale;
	}

	public EhrPatientClientDto getPatient()
	{
		return _patient;
	}

	public ArrayList<PolicyGroup> getGroupList()
	{
		return _groupList;
	}

	public String getLocale()
	{
		return _locale;
	}
}
