/*
 * Holds one coded value as plain strings. hasValue() tells writers whether there is anything to
 * write, and compareTo() orders descriptors by code and then by code system. Display name, code
 * system name and version play no part in ordering, and the version is also left out of
 * toString().
 */
package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * A coded value (HL7 CD): code, display name, code system and its name.
 */
public class ConceptDescriptor implements Comparable<ConceptDescriptor>, Serializable
{
	/**
	 * The serial version is explicit, so the serialized form does not depend on a computed id.
	 */
	private static final long serialVersionUID = 1L;

	private String strCode;
	private String strDisplay;
	private String strCodeSystem;
	private String strCodeSystemName;
	private String strCodeSystemVersion;

	public ConceptDescriptor()
	{
	}

	public ConceptDescriptor(String strCode)
	{
		this.strCode = strCode;
	}

	public ConceptDescriptor(String strCode, String strDisplay)
	{
		this.strCode = strCode;
		this.strDisplay = strDisplay;
	}

	public ConceptDescriptor(String strCode, String strDisplay, String strCodeSystem, String strCodeSystemName)
	{
		this.strCode = strCode;
		this.strDisplay = strDisplay;
		this.strCodeSystem = strCodeSystem;
		this.strCodeSystemName = strCodeSystemName;
	}

	public String getCode() { return strCode; }
	public void setCode(String strCode) { this.strCode = strCode; }
	public String getDisplay() { return strDisplay; }
	public void setDisplay(String strDisplay) { this.strDisplay = strDisplay; }
	public String getCodeSystem() { return strCodeSystem; }
	public void setCodeSystem(String strCodeSystem) { this.strCodeSystem = strCodeSystem; }
	public String getCodeSystemName() { return strCodeSystemName; }
	public void setCodeSystemName(String strCodeSystemName) { this.strCodeSystemName = strCodeSystemName; }
	public String getCodeSystemVersion() { return strCodeSystemVersion; }
	public void setCodeSystemVersion(String strCodeSystemVersion) { this.strCodeSystemVersion = strCodeSystemVersion; }

	/**
	 * A descriptor has a value when its code or its display name is set.
	 */
	public boolean hasValue()
	{
		// A code system alone is not a value: new ConceptDescriptor(null, null, system, name)
		// gives false.
		return (strCode != null && !strCode.equals("")) || (strDisplay != null && !strDisplay.equals(""));
	}

	/**
	 * Orders by code, then by code system; 0 means the same concept.
	 */
	public int compareTo(ConceptDescriptor objOther)
	{
		// Any descriptor sorts after null.
		if (objOther == null) return 1;
		int intResult = compare(strCode, objOther.getCode());
		// Two descriptors with the same code and code system compare as 0 even when their display
		// names differ, so a sorted set keeps only the first of them.
		return intResult != 0 ? intResult : compare(strCodeSystem, objOther.getCodeSystem());
	}

	private static int compare(String strA, String strB)
	{
		// A null value sorts like an empty code, before any non-empty one, so a descriptor without
		// a code comes first.
		return (strA == null ? "" : strA).compareTo(strB == null ? "" : strB);
	}

	@Override
	public String toString()
	{
		return "code=" + strCode + ", displayName=" + strDisplay + ", codeSystem=" + strCodeSystem + ", codeSystemName=" + strCodeSystemName;
	}
}
