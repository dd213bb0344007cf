/*
 * Carries the result of a consent submit back to the caller as a serializable value. The
 * constructors fix the group list and the description. Consent bytes are added through the live
 * list that getConsentList returns. The print flag and the validity option are set afterwards, for
 * example through ConfigUtilities.setValidityPeriodInputOption.
 */
package com.lanbelor.ehr.base.plugin.pap.data;

import java.util.ArrayList;
import java.util.List;
/**
 * Answer of a consent submit: the groups, the description, the submitted consents (serialized policy set or BPPC documents) and the GUI flags.
 */
public class EhrPapSubmitRsp implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private ArrayList<PolicyGroup> _groupList;
	private String _policySetDescription;
	/**
	 * Starts empty and is never replaced, so callers fill it in place. The group list and
	 * description stay null under the no-argument constructor.
	 */
	private List<byte[]> _consentList = new ArrayList<byte[]>();
	private boolean _enablePrintConsent;
	/**
	 * Holds the option string passed through ConfigUtilities.setValidityPeriodInputOption, such as
	 * VALIDITY_DATE_INPUT. It is null until set.
	 */
	private String _validityPeriodInputOption;

	public EhrPapSubmitRsp()
	{
	}

	public EhrPapSubmitRsp(ArrayList<PolicyGroup> groupList)
	{
		_groupList = groupList;
	}

	public EhrPapSubmitRsp(ArrayList<PolicyGroup> groupList, String policySetDescription)
	{
		_groupList = groupList;
		_policySetDescription = policySetDescription;
	}

	public ArrayList<PolicyGroup> getGroupList()
	{
		return _groupList;
	}

	public String getPolicySetDescription()
	{
		return _policySetDescription;
	}

	public List<byte[]> getConsentList()
	{
		return _consentList;
	}

	public boolean isEnablePrintConsent()
	{
		return _enablePrintConsent;
	}

	public void setEnablePrintConsent(boolean enablePrintConsent)
	{
		_enablePrintConsent = enablePrintConsent;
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
