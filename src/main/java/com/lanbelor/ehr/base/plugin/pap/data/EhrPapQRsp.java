/*
 * The groups, print flag and description are fixed in the constructor. The validity period input
 * option is set separately and stays null until then.
 */
package com.lanbelor.ehr.base.plugin.pap.data;

import java.util.ArrayList;
/**
 * A patient's consent: the policy groups with their selected presets, the print flag and the description of the patient's policy set.
 */
public class EhrPapQRsp implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private ArrayList<PolicyGroup> _groupList;
	private boolean _enablePrintConsent;
	private String _policySetDescription;
	private String _validityPeriodInputOption;

	public EhrPapQRsp(ArrayList<PolicyGroup> groupList, boolean enablePrintConsent, String policySetDescription)
	{
		_groupList = groupList;
		_enablePrintConsent = enablePrintConsent;
		_policySetDescription = policySetDescription;
	}

	/**
	 * Returns the list that is held, not a copy, so changes made by a caller show in the response.
	 */
	public ArrayList<PolicyGroup> getGroupList()
	{
		return _groupList;
	}

	public boolean isEnablePrintConsent()
	{
		return _enablePrintConsent;
	}

	public String getPolicySetDescription()
	{
		return _policySetDescription;
	}

	public String getValidityPeriodInputOption()
	{
		return _validityPeriodInputOption;
	}

	public void setValidityPeriodInputOption(String validityPeriodInputOption)
	{
		_validityPeriodInputOption = validityPeriodInputOption;
	}
}
