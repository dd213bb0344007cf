/*
 * Answers country questions by filtering the global code maps to those whose names start with
 * "Country_". The rest of each such name is taken as the country.
 */
package com.lanbelor.xds.codes.mapping;

import java.util.Iterator;

/**
 * The countries of the affinity domain, from the GlobalCodeMapper maps named "Country_<country>":
 * each holds the country's identifiers by type (e.g. HOME_COMMUNITY_ID, PI_DOMAIN, XDS_DOMAIN),
 * and the map of the home country holds the item "home" = "true".
 */
public class CmCountryAccess {

	private static final String PREFIX = "Country_";

	/** null if no country map is marked home */
	public static String getHomeCountry() throws Exception {
		// The pattern is a regular expression matched against the whole map name.
		CodeMapper countries = GlobalCodeMapper.getCodeMapper().getFilteredCodeMaps(new String[] { PREFIX + ".*" });
		Iterator<String> it = countries.getKeySetIterator();
		while (it.hasNext()) {
			CodeMap cm = countries.getCodeMap(it.next());
			// Maps are checked in load order and the first one marked home wins, e.g. "Country_AT"
			// gives "AT".
			if (cm.getCIValueBool("home", false)) {
				return cm.getName().substring(PREFIX.length());
			}
		}
		return null;
	}

	/** the country one of whose identifiers is 'ident', else null */
	public static String getCountryForIdent(String ident) throws Exception {
		CodeMapper countries = GlobalCodeMapper.getCodeMapper().getFilteredCodeMaps(new String[] { PREFIX + ".*" });
		Iterator<String> it = countries.getKeySetIterator();
		while (it.hasNext()) {
			CodeMap cm = countries.getCodeMap(it.next());
			for (CodeItem item : cm.values()) {
				// Compares the exact values of items of any type, not their keys; the first match
				// in map and item order wins.
				if (ident.equals(item.getValue())) {
					return cm.getName().substring(PREFIX.length());
				}
			}
		}
		return null;
	}

	/** the country's identifier of that type, else null */
	public static String getIdentForCountry(String country, String type) throws Exception {
		CodeMap cm = GlobalCodeMapper.getCodeMapper().getCodeMap(PREFIX + country);
		// The identifier type is matched ignoring case.
		return cm != null ? cm.getCIValue(type, null) : null;
	}
}
