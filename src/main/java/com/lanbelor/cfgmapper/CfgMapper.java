/*
 * Keeps one process-wide table from placeholder to value, which load fills from the '$' entries of
 * a Properties object. rplc reads it to expand placeholders inside a string, and reverse reads it
 * to find the placeholder for a whole value. The table is static and concurrent, so reads may run
 * while load is adding entries.
 */
package com.lanbelor.cfgmapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Placeholders such as $HOME_COUNTRY in configuration values, and the values they stand for. The
 * program's start loads them from the settings entries whose key begins with '$'.
 */
public class CfgMapper
{
	private static final Map<String, String> _map = new ConcurrentHashMap<String, String>();

	//---
	public static void load(Properties settings)
	{
		for (String key : settings.stringPropertyNames())
		{
			if (key.startsWith("$"))
			{
				// A key loaded again overwrites its value; load never clears the table, so entries
				// from earlier calls stay.
				_map.put(key, settings.getProperty(key));
			}
		}
	}

	//---
	public static boolean containsKey(String key)
	{
		return _map.containsKey(key);
	}

	/**
	 * Replaces each placeholder in the value by what it stands for; null stays null.
	 */
	public static String rplc(String value)
	{
		if (value == null)
		{
			return null;
		}
		List<String> keys = new ArrayList<String>(_map.keySet());
		// Longest keys go first: with $HOME and $HOME_COUNTRY loaded, "$HOME_COUNTRY/x" has
		// $HOME_COUNTRY replaced whole, instead of $HOME replacing its prefix.
		Collections.sort(keys, new Comparator<String>()
		{
			public int compare(String a, String b)
			{
				return b.length() - a.length();
			}
		});
		for (String k : keys)
		{
			value = value.replace(k, _map.get(k));
		}
		return value;
	}

	/**
	 * The placeholder that stands for the value, or the value itself when none does.
	 */
	public static String reverse(String value)
	{
		for (Map.Entry<String, String> e : _map.entrySet())
		{
			// When several placeholders share one value, the map's iteration order decides which
			// one is returned.
			if (e.getValue().equals(value))
			{
				return e.getKey();
			}
		}
		return value;
	}
}
