/*
 * Delegates to CodeMap's case-insensitive lookups and adds variants that require the key.
 */
package com.lanbelor.xds.codes.mapping;

/**
 * Static forms of the CodeMap lookups. The getCINotNull* forms throw when the key is missing.
 */
public class CMUtil {

	public static String getCIValue(CodeMap cm, String key, String defaultValue) {
		return cm.getCIValue(key, defaultValue);
	}

	public static boolean getCIValueBool(CodeMap cm, String key, boolean defaultValue) {
		return cm.getCIValueBool(key, defaultValue);
	}

	public static int getCIValueInt(CodeMap cm, String key, int defaultValue) throws Exception {
		return cm.getCIValueInt(key, defaultValue);
	}

	public static String getCINotNull(CodeMap cm, String key) throws Exception {
		// A key that is present but whose value is null also counts as missing.
		String v = cm.getCIValue(key, null);
		if (v == null) {
			throw new Exception("key '" + key + "' not found in CodeMap '" + cm.getName() + "'");
		}
		return v;
	}

	public static boolean getCINotNullBool(CodeMap cm, String key) throws Exception {
		// Only "true" in any case gives true; any other text, e.g. "yes", gives false instead of
		// throwing.
		return Boolean.parseBoolean(getCINotNull(cm, key).trim());
	}

	public static int getCINotNullInt(CodeMap cm, String key) throws Exception {
		// Text that is no int throws NumberFormatException; " 7001 " is trimmed and gives 7001.
		return Integer.parseInt(getCINotNull(cm, key).trim());
	}
}
