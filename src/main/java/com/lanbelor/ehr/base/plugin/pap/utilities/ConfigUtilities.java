/*
 * Applies configuration values to the PAP data. It finds or creates the group for unknown policy
 * sets, fills in missing code systems and validity dates, and copies the validity option into
 * responses. It also maps a group to an XDS classification and a patient's country to a language.
 * All methods are static, and all but those two converters change the passed objects in place.
 */
package com.lanbelor.ehr.base.plugin.pap.utilities;

import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRsp;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyGroup;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyTemplate;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Settings applied to groups, presets and responses.
 */
public class ConfigUtilities
{
	/** Code of the group that takes the patient's policy sets that no preset or template knows. */
	public static final String UNKNOWN_GROUP_CODE = "unknown";

	/** Validity option under which the user enters the dates; otherwise they follow from the days. */
	public static final String VALIDITY_DATE_INPUT = "Date";

	/**
	 * The group for unknown policy sets, added to the list when it is not there yet.
	 */
	public static PolicyGroup getUnknownGroup(ArrayList<PolicyGroup> objGroupList)
	{
		// Searches the list by code through SortingUtilities. The sorted insert keeps the list in
		// code order, so later calls find the group added by the first call instead of adding
		// another.
		PolicyGroup objGroup = SortingUtilities.searchGroupInSortedList(objGroupList, UNKNOWN_GROUP_CODE);
		if(objGroup == null)
		{
			// The new group has no BPPC document yet and an empty coding scheme.
			objGroup = new PolicyGroup(UNKNOWN_GROUP_CODE, "consent.unknownPolicies", "", null);
			SortingUtilities.addGroupToSortedList(objGroupList, objGroup);
		}
		return objGroup;
	}

	public static void setValidityPeriodInputOption(EhrPapQRsp objRsp, String strOption)
	{
		objRsp.setValidityPeriodInputOption(strOption);
	}

	public static void setValidityPeriodInputOption(EhrPapSubmitRsp objRsp, String strOption)
	{
		objRsp.setValidityPeriodInputOption(strOption);
	}

	/** The configured code system, where the preset has none of its own. */
	public static void setPolicyCodeSystem(PolicyPreset objPreset, String strCodeSystem, String strCodeSystemName)
	{
		// An empty string counts as missing. The name is replaced together with the system, so a
		// preset's own name is overwritten whenever its system is missing.
		if(objPreset.getCodeSystem() == null || objPreset.getCodeSystem().equals(""))
		{
			objPreset.setCodeSystem(strCodeSystem);
			objPreset.setCodeSystemName(strCodeSystemName);
		}
	}

	public static void setPolicyCodeSystem(PolicyTemplate objTemplate, String strCodeSystem, String strCodeSystemName)
	{
		if(objTemplate.getCodeSystem() == null || objTemplate.getCodeSystem().equals(""))
		{
			objTemplate.setCodeSystem(strCodeSystem);
			objTemplate.setCodeSystemName(strCodeSystemName);
		}
	}

	/**
	 * A preset without a start is valid from today. Unless the user enters the dates, one without
	 * an end is valid for the configured days from its start (no end when the days are 0).
	 */
	public static void setValidityPeriod(PolicyPreset objPreset, String strOption, int intDays)
	{
		// Dates that are already set are kept. The start is filled first because the end is
		// computed from it.
		if(objPreset.getEffectiveDateFrom() == null)
		{
			objPreset.setEffectiveDateFrom(Calendar.getInstance().getTime());
		}
		// Under the date option the end stays open for the user to enter. An intDays of 0 or below
		// also leaves it null.
		if(objPreset.getEffectiveDateTo() == null && intDays > 0 && !VALIDITY_DATE_INPUT.equals(strOption))
		{
			Calendar objTo = Calendar.getInstance();
			objTo.setTime(objPreset.getEffectiveDateFrom());
			// Calendar arithmetic rolls over months and years and keeps the time of day. For
			// example, day 20 of a 31-day month plus 30 days gives day 19 of the next month.
			objTo.add(Calendar.DAY_OF_MONTH, intDays);
			objPreset.setEffectiveDateTo(objTo.getTime());
		}
	}

	/** The group's code as a classification; null for a group without code. */
	public static IHEClassificationClientDto toIHEClassification(PolicyGroup objGroup)
	{
		// A null or empty code gives no classification, so callers must handle a null result.
		if(objGroup.getCode() == null || objGroup.getCode().equals(""))
		{
			return null;
		}
		// The coding scheme goes in as a one-element array; for the unknown group that element is
		// the empty string.
		return new IHEClassificationClientDto(objGroup.getCode(), objGroup.getDisplay(),
			new String[] { objGroup.getCodingScheme() });
	}

	/** The language of the patient's country; null when it has none. */
	public static String getPatientLanguage(EhrPatientClientDto objPatient)
	{
		// Returns the first available JVM locale whose country matches, ignoring case, and that
		// has a language. Where a country has several languages, the order of
		// Locale.getAvailableLocales decides which one wins, so "CH" may give de, fr or it.
		String strCountry = objPatient.getCountry();
		if(strCountry == null || strCountry.equals(""))
		{
			return null;
		}
		for(Locale objLocale : Locale.getAvailableLocales())
		{
			if(strCountry.equalsIgnoreCase(objLocale.getCountry()) && !objLocale.getLanguage().equals(""))
			{
				return objLocale.getLanguage();
			}
		}
		return null;
	}
}
