/*
 * Lists the known scheme sets, each bound to the name of the code system to load. The constant's
 * name is the scheme set name looked up inside that code system.
 */
package com.lanbelor.valueset.model.interfaces;

/**
 * The scheme sets (value sets) the code reads, each with the name of the code system that holds it.
 */
public enum SchemeSetDefinition
{
	TypeCodes("XdsCodes"),
	ConfidentialityCode("XdsCodes"),
	PracticeSettingCode("XdsCodes"),
	Gender("PatientDemographics"),
	MaritalStatus("PatientDemographics"),
	Religion("PatientDemographics"),
	Race("PatientDemographics"),
	Nationality("PatientDemographics"),
	Cities("GeoAdminUnits"),
	Municipality("GeoAdminUnits"),
	SectionTypeCodes("CDA");

	private final String strCSDefinition;

	private SchemeSetDefinition(String strCSDefinition)
	{
		this.strCSDefinition = strCSDefinition;
	}

	public String getCSDefinition()
	{
		return strCSDefinition;
	}
}
