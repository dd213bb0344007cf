/*
 * Keeps a named slice of the application settings and answers typed lookups on it. load copies the
 * matching properties into a sorted map, with the prefix removed and the values trimmed, then
 * calls the subclass hook. All the getters read that map by a CfgKeyDefine string, so before load
 * runs they find an empty map.
 */
package com.lanbelor.ehr.base.config;

import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.melvitro.archive.log.transaction.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A plug-in's configuration, found by its name in the application's settings: the value of
 * CfgKeyDefine(group, section, key) stands under "name/group/section/key". Arrays are comma
 * separated. A repeated entry's occurrences are numbered from 1, each attribute under
 * "name/group/section/key.n.attribute".
 */
public abstract class EhrConfigBase
{
	private final String		_cfgName;
	/**
	 * Sorted, so toString lists the values by key.
	 */
	private Map<String, String>	_values	= new TreeMap<String, String>();

	//---
	public EhrConfigBase(String cfgName)
	{
		_cfgName = cfgName;
	}

	//---
	public String getCfgName()
	{
		return _cfgName;
	}

	/**
	 * Takes this configuration's values from the application's settings, then lets the subclass
	 * build on them.
	 */
	public void load(Transaction t) throws Exception
	{
		Properties settings = EhrApplication.getInstance().getSettings();
		Map<String, String> values = new TreeMap<String, String>();
		String prefix = _cfgName + "/";
		for (String name : settings.stringPropertyNames())
		{
			if (name.startsWith(prefix))
			{
				// E.g. with name Aff, the setting Aff/g/s/k = ' x ' is stored as g/s/k = x.
				values.put(name.substring(prefix.length()), settings.getProperty(name).trim());
			}
		}
		// The map is replaced whole rather than merged, so keys removed from the settings
		// disappear on reload.
		_values = values;
		t.addFine("EhrConfigBase.load: " + _cfgName + " " + values.size() + " values");
		// Called only after the new values are in place, so the subclass hook can read them
		// through the getters.
		afterSetLdapCfg(t);
	}

	//---
	protected abstract void afterSetLdapCfg(Transaction t) throws Exception;

	/**
	 * The value, or null when it is not set.
	 */
	public String getStringValueFor(CfgKeyDefine key) throws ConfigurationException
	{
		return _values.get(key.toString());
	}

	/**
	 * As above; a mandatory value that is not set is an error.
	 */
	public String getStringValueFor(CfgKeyDefine key, boolean mandatory) throws ConfigurationException
	{
		String value = getStringValueFor(key);
		if (mandatory && (value == null))
		{
			throw new ConfigurationException(_cfgName + ": no value for " + key);
		}
		return value;
	}

	/**
	 * The comma-separated values, or an empty array when none is set.
	 */
	public String[] getStrgArrayValueFor(CfgKeyDefine key) throws ConfigurationException
	{
		String value = getStringValueFor(key);
		if ((value == null) || (value.length() == 0))
		{
			return new String[0];
		}
		// E.g. 'a, b,,c' gives a, b, an empty string and c; trailing empty parts, as in 'a,b,',
		// are dropped by split.
		String[] values = value.split(",");
		for (int i = 0; i < values.length; i++)
		{
			values[i] = values[i].trim();
		}
		return values;
	}

	/**
	 * True only for "true" (any case); false when not set.
	 */
	public boolean getBooleanValueFor(CfgKeyDefine key) throws ConfigurationException
	{
		// Boolean.parseBoolean(null) is false, so an unset key reads as false.
		return Boolean.parseBoolean(getStringValueFor(key));
	}

	/**
	 * 0 when not set; a value that is no number is an error.
	 */
	public int getIntValueFor(CfgKeyDefine key) throws ConfigurationException
	{
		String value = getStringValueFor(key);
		if (value == null)
		{
			return 0;
		}
		try
		{
			// Values were trimmed at load, so ' 5 ' parses; an empty value is no number and fails.
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			throw new ConfigurationException(_cfgName + ": " + key + " is no number: " + value);
		}
	}

	/**
	 * The occurrences 1, 2, ... of a repeated entry, up to the first one missing.
	 */
	public ConfigEntry[] getConfigEntries(CfgKeyDefine key) throws ConfigurationException
	{
		ArrayList<ConfigEntry> entries = new ArrayList<ConfigEntry>();
		for (int n = 1;; n++)
		{
			// E.g. key g/s/k and n 2 give the prefix g/s/k.2., and g/s/k.2.host becomes attribute
			// host.
			String prefix = key + "." + n + ".";
			Map<String, String> attrs = new HashMap<String, String>();
			// Every pass scans all values, so the method makes one full scan per occurrence plus
			// one more.
			for (Map.Entry<String, String> e : _values.entrySet())
			{
				if (e.getKey().startsWith(prefix))
				{
					attrs.put(e.getKey().substring(prefix.length()), e.getValue());
				}
			}
			// Numbering must have no gaps: with occurrences 1, 2 and 4 the search stops at 3 and
			// returns two entries.
			if (attrs.isEmpty())
			{
				return entries.toArray(new ConfigEntry[entries.size()]);
			}
			entries.add(new ConfigEntry(attrs));
		}
	}

	//---
	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + _cfgName + "] " + _values;
	}
}
