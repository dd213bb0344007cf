/*
 * Keeps groups ordered by code and presets ordered by PolicySetId through insertion, and finds
 * them by linear search. key makes a null code or ID equal to the empty string, so it sorts first.
 * The map builders flatten all groups into one lookup table.
 */
package com.lanbelor.ehr.base.plugin.pap.utilities;

import com.lanbelor.ehr.base.plugin.pap.data.PolicyGroup;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyTemplate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lookup and sorted insertion of policy groups (by code) and presets (by PolicySetId).
 */
public class SortingUtilities
{
	/** The presets of all groups by PolicySetId. */
	public static HashMap<String, PolicyPreset> getPolicyPresetMap(ArrayList<PolicyGroup> objGroupList)
	{
		HashMap<String, PolicyPreset> objMap = new HashMap<String, PolicyPreset>();
		for(PolicyGroup objGroup : objGroupList)
		{
			for(PolicyPreset objPreset : objGroup.getPolicyPresetList())
			{
				// A PolicySetId found in more than one group keeps the preset of the later group.
				objMap.put(objPreset.getPolicySetId(), objPreset);
			}
		}
		return objMap;
	}

	/** The templates of all groups by name. */
	public static HashMap<String, PolicyTemplate> getPolicyTemplateMap(ArrayList<PolicyGroup> objGroupList)
	{
		HashMap<String, PolicyTemplate> objMap = new HashMap<String, PolicyTemplate>();
		for(PolicyGroup objGroup : objGroupList)
		{
			for(PolicyTemplate objTemplate : objGroup.getPolicyTemplateList())
			{
				// A name used in more than one group keeps the template of the later group.
				objMap.put(objTemplate.getName(), objTemplate);
			}
		}
		return objMap;
	}

	public static void addPolicyPresetToSortedList(ArrayList<PolicyPreset> objList, PolicyPreset objPreset)
	{
		int i = 0;
		// Moves past every entry whose key is less than or equal to the new one, so equal keys
		// keep their arrival order: adding b to [a, b, c] places it after the existing b.
		// Comparison is case-sensitive String order, so B sorts before a.
		while(i < objList.size() && key(objList.get(i).getPolicySetId()).compareTo(key(objPreset.getPolicySetId())) <= 0)
		{
			i++;
		}
		objList.add(i, objPreset);
	}

	public static PolicyPreset searchPolicyPresetInList(ArrayList<PolicyPreset> objList, String strPolicySetId)
	{
		for(PolicyPreset objPreset : objList)
		{
			// Uses a linear search, so it also finds entries in lists that were not built with the
			// sorted insert.
			if(key(objPreset.getPolicySetId()).equals(key(strPolicySetId)))
			{
				return objPreset;
			}
		}
		return null;
	}

	/** The group of the code; a null code is the empty one. */
	public static PolicyGroup searchGroupInSortedList(ArrayList<PolicyGroup> objList, String strCode)
	{
		for(PolicyGroup objGroup : objList)
		{
			if(key(objGroup.getCode()).equals(key(strCode)))
			{
				return objGroup;
			}
		}
		return null;
	}

	public static void addGroupToSortedList(ArrayList<PolicyGroup> objList, PolicyGroup objGroup)
	{
		int i = 0;
		// Same ordering as for presets: a group whose code equals existing ones goes after them.
		while(i < objList.size() && key(objList.get(i).getCode()).compareTo(key(objGroup.getCode())) <= 0)
		{
			i++;
		}
		objList.add(i, objGroup);
	}

	private static String key(String str)
	{
		// Maps null to the empty string, so compareTo and equals never receive null.
		return str == null ? "" : str;
	}
}
