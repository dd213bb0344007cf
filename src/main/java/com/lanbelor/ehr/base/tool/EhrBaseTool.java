/*
 * Holds one static helper that turns a string array into a single bracketed text for log lines.
 */
package com.lanbelor.ehr.base.tool;

/**
 * Small helpers shared by the plug-ins.
 */
public class EhrBaseTool
{
	/**
	 * The values comma separated in brackets, for the log; null gives "null".
	 */
	public static String strgArryToString(String[] strgs)
	{
		if (strgs == null)
		{
			return "null";
		}
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < strgs.length; i++)
		{
			// A separator goes before every element but the first, so {"a","b"} gives "[a, b]", an
			// empty array gives "[]" and a null element prints as "null".
			sb.append(i == 0 ? "" : ", ").append(strgs[i]);
		}
		return sb.append("]").toString();
	}
}
