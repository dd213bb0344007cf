/*
 * Resolves label keys against per-language property files that are loaded lazily from the class
 * path and cached for good in a static map. translateLabel and isLanguageConfigured both go
 * through getLabels, which is synchronized so that the map is filled only once per language. A
 * missing or unreadable file is cached as an empty Properties, so it is never retried.
 */
package com.lanbelor.translation;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Language codes from locales, and text labels in a language. The labels are read from the
 * class path, translation/labels_&lt;language&gt;.properties; a label missing there is taken from
 * the English file, and a key found nowhere is returned as it is.
 */
public class Translation
{
	private static final String DEFAULT_LANGUAGE = "en";
	private static final Map<String, Properties> objLabelMap = new HashMap<String, Properties>();

	/**
	 * The language part of a locale such as "en-GB", "de_AT" or "en", in lower case.
	 */
	public static String getLanguageFromLocale(String strLocale) throws Exception
	{
		// Accepts two or three letters, then optional subtags of one to eight letters or digits
		// after - or _; for example, " de_AT " is trimmed and split to de.
		if (strLocale == null || !strLocale.trim().matches("[A-Za-z]{2,3}([-_][A-Za-z0-9]{1,8})*"))
		{
			throw new Exception("Invalid locale '" + strLocale + "'.");
		}
		return strLocale.trim().split("[-_]")[0].toLowerCase();
	}

	/**
	 * The label for the key in the language.
	 */
	public static String translateLabel(String strKey, String strLanguage)
	{
		if (strKey == null) return null;
		// A null or empty language means English; lower-casing lets DE and de share one cache
		// entry.
		String strLang = (strLanguage == null || strLanguage.equals("")) ? DEFAULT_LANGUAGE : strLanguage.toLowerCase();
		String strLabel = getLabels(strLang).getProperty(strKey);
		// Fallback lookup; when the language already is English, this repeats the same lookup.
		if (strLabel == null) strLabel = getLabels(DEFAULT_LANGUAGE).getProperty(strKey);
		return strLabel != null ? strLabel : strKey;
	}

	/**
	 * True when labels exist for the language.
	 */
	public static boolean isLanguageConfigured(String strLanguage)
	{
		// A language counts as configured only if its file exists and has at least one entry;
		// checking also caches it.
		return strLanguage != null && !strLanguage.equals("") && !getLabels(strLanguage.toLowerCase()).isEmpty();
	}

	private static synchronized Properties getLabels(String strLanguage)
	{
		Properties objLabels = objLabelMap.get(strLanguage);
		if (objLabels == null)
		{
			objLabels = new Properties();
			try (InputStream objIn = Translation.class.getResourceAsStream("/translation/labels_" + strLanguage + ".properties"))
			{
				if (objIn != null) objLabels.load(objIn);
			}
			catch (Exception e)
			{
				// an unreadable file counts as one without labels
			}
			objLabelMap.put(strLanguage, objLabels);
		}
		return objLabels;
	}
}
