/*
 * Parses one attribute condition of an XPath predicate into a name, an optional value and an
 * existence flag. Each setExpression call overwrites all three fields, so the getters reflect only
 * the last parse.
 */
package com.lanbelor.xml.inspection.data;

/**
 * <p>
 * Internal data structure to hold one attribute condition of an XPath predicate, e.g. <code>@a='1'</code>, or an
 * attribute selection without value, e.g. <code>@a</code>.
 * <p>
 */
public class CAttribute {

	/**
	 * Attribute name, with namespace prefix if given.
	 */
	private String strName = "";

	/**
	 * Attribute value to compare, or null.
	 */
	private String strValue = null;

	/**
	 * Attribute is only required to exist (no value is given).
	 */
	private boolean bolDoesExist = false;

	/**
	 * Parses one predicate condition such as <code>@a='1'</code>, <code>@a="1"</code> or <code>@a</code>.
	 * 
	 * @param strExpr Predicate condition
	 * @throws Exception In case of invalid expression throw exception with cause.
	 */
	public void setExpression(String strExpr) throws Exception {
		// The leading @ is optional, so "a" and "@a" parse the same.
		String strAttr = strExpr.trim();
		if(strAttr.startsWith("@")) {
			strAttr = strAttr.substring(1);
		}

		// Only the first '=' splits name from value, so in @a='x=y' the value is x=y after
		// unquoting; without '=' the value is null and only existence is required.
		int intIndex = strAttr.indexOf("=");
		if(intIndex < 0) {
			strName = strAttr.trim();
			strValue = null;
			bolDoesExist = true;
		} else {
			strName = strAttr.substring(0, intIndex).trim();
			strValue = strAttr.substring(intIndex + 1).trim();
			// Quotes are removed only when both ends carry the same kind and at least two
			// characters remain to check: '1' gives 1, "1" gives 1, while 'a or a lone ' stays as
			// it is.
			if(strValue.length() >= 2 && (strValue.startsWith("'") && strValue.endsWith("'") || strValue.startsWith("\"") && strValue.endsWith("\""))) {
				strValue = strValue.substring(1, strValue.length() - 1);
			}
			bolDoesExist = false;
		}

		// An empty name, as from "@" or "=1", is rejected; the fields already hold the new parse
		// when the exception is thrown.
		if(strName.equals("")) {
			throw new Exception("Cannot convert XPath expression '" + strExpr + "' to Java.");
		}
	}

	/**
	 * Gets attribute name.
	 * 
	 * @return Attribute name
	 */
	public String getName() {
		return strName;
	}

	/**
	 * Gets attribute value to compare.
	 * 
	 * @return Attribute value or null, if only the existence is required.
	 */
	public String getValue() {
		return strValue;
	}

	/**
	 * Returns true if the attribute is only required to exist, which selects it.
	 * 
	 * @return True, if no value is given.
	 */
	public boolean isDoesExist() {
		return bolDoesExist;
	}

	@Override
	public String toString() {
		return "CAttribute [Name=" + strName + ", Value=" + strValue + ", DoesExist=" + bolDoesExist + "]";
	}
}
