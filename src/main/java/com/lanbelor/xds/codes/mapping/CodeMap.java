/*
 * Extends LinkedHashMap, so items keep insertion order and every map operation stays available.
 * The lookups add case-insensitive matching and typed parsing on top.
 */
package com.lanbelor.xds.codes.mapping;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A named map of CodeItems in the order of its file. The getCI* lookups take the exact key first
 * and else the first key that equals it ignoring case; they return the item's value.
 */
public class CodeMap extends LinkedHashMap<String, CodeItem> {

	private static final long serialVersionUID = 1L;

	private String name = null;
	String codeSystem = null;
	String codeSystemName = null;

	public CodeMap(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getCodeSystem() {
		return codeSystem;
	}

	public String getCodeSystemName() {
		return codeSystemName;
	}

	private CodeItem getCI(String key) {
		CodeItem item = get(key);
		// The scan runs only while nothing has been found, so an exact hit costs one hash lookup
		// and a miss costs a pass over all keys.
		Iterator<String> it = keySet().iterator();
		while (item == null && it.hasNext()) {
			String k = it.next();
			if (k.equalsIgnoreCase(key)) {
				item = get(k);
			}
		}
		return item;
	}

	public String getCIValue(String key, String defaultValue) {
		CodeItem item = getCI(key);
		return item != null ? item.getValue() : defaultValue;
	}

	public int getCIValueInt(String key, int defaultValue) throws Exception {
		String v = getCIValue(key, null);
		// A value that is no int throws NumberFormatException; a missing key gives the default.
		return v != null ? Integer.parseInt(v.trim()) : defaultValue;
	}

	public boolean getCIValueBool(String key, boolean defaultValue) {
		String v = getCIValue(key, null);
		// Only "true" ignoring case, after trimming, gives true.
		return v != null ? Boolean.parseBoolean(v.trim()) : defaultValue;
	}

	/** the value of exactly this key, which must be there */
	public String getNotNull(String key) throws Exception {
		// Unlike the getCI lookups, the case must match exactly.
		CodeItem item = get(key);
		if (item == null) {
			throw new Exception("key '" + key + "' not found in CodeMap '" + name + "'");
		}
		return item.getValue();
	}

	@Override
	public String toString() {
		return "CodeMap " + name + " " + super.toString();
	}
}
