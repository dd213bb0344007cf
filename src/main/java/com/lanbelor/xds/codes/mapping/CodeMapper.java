/*
 * Indexes code maps by name in insertion order. CfgCodeMapper adds maps through the
 * package-private add, and callers read them.
 */
package com.lanbelor.xds.codes.mapping;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The CodeMaps of one configuration, by name.
 */
public class CodeMapper {

	private LinkedHashMap<String, CodeMap> maps = new LinkedHashMap<String, CodeMap>();

	void add(CodeMap cm) {
		// A second map of the same name would replace the first; CfgCodeMapper checks for that
		// before adding.
		maps.put(cm.getName(), cm);
	}

	/** null if there is no map of that name */
	public CodeMap getCodeMap(String name) {
		return maps.get(name);
	}

	public CodeMap getCodeMapNotNull(String name) throws Exception {
		CodeMap cm = maps.get(name);
		if (cm == null) {
			throw new Exception("CodeMap '" + name + "' not found");
		}
		return cm;
	}

	/** the maps whose whole name matches one of the regular expressions */
	public CodeMapper getFilteredCodeMaps(String[] regExs) {
		CodeMapper filtered = new CodeMapper();
		for (CodeMap cm : maps.values()) {
			for (String regEx : regExs) {
				// String.matches needs the whole name to match. The break keeps a map from being
				// added twice when several patterns match it.
				if (cm.getName().matches(regEx)) {
					filtered.add(cm);
					break;
				}
			}
		}
		return filtered;
	}

	/** null if the map or its key is missing */
	public CodeItem getCodeItem(String mapName, String key) {
		CodeMap cm = maps.get(mapName);
		// Matches the key exactly, not ignoring case.
		return cm != null ? cm.get(key) : null;
	}

	public int size() {
		return maps.size();
	}

	public Iterator<String> getKeySetIterator() {
		return maps.keySet().iterator();
	}
}
