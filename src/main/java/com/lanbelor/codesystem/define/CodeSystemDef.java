/*
 * Describes a code system by its name and the fully qualified name of the class that loads it. The
 * four constants share DEFAULT_IMPL, and valueOf builds further ones the same way; toString gives
 * the name alone.
 */
package com.lanbelor.codesystem.define;

/**
 * Names a code system (a group of scheme sets) and the class that loads it.
 */
public class CodeSystemDef
{
	public static final String DEFAULT_IMPL = "com.lanbelor.valueset.model.impl.SchemeSetSystemImpl";

	public static final CodeSystemDef XdsCodes = new CodeSystemDef("XdsCodes", DEFAULT_IMPL);
	public static final CodeSystemDef PatientDemographics = new CodeSystemDef("PatientDemographics", DEFAULT_IMPL);
	public static final CodeSystemDef GeoAdminUnits = new CodeSystemDef("GeoAdminUnits", DEFAULT_IMPL);
	public static final CodeSystemDef CDA = new CodeSystemDef("CDA", DEFAULT_IMPL);

	private final String strName;
	private final String strImplClass;

	public CodeSystemDef(String strName, String strImplClass)
	{
		this.strName = strName;
		this.strImplClass = strImplClass;
	}

	public String getName() { return strName; }
	public String getImplClass() { return strImplClass; }

	/**
	 * The code system of that name, loaded by the default class.
	 */
	public static CodeSystemDef valueOf(String strName)
	{
		// Builds a new object on each call, and equals is not overridden, so valueOf("CDA") and
		// CDA match only through getName, not through equals.
		return new CodeSystemDef(strName, DEFAULT_IMPL);
	}

	@Override
	public String toString()
	{
		return strName;
	}
}
