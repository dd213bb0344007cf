/*
 * Holds the unparsed tail of an XPath expression, which a parser shortens from the front with
 * cutExpr or replaces with setExpression; null marks the end of parsing.
 */
package com.lanbelor.xml.inspection.data;

/**
 * <p>
 * XPath expression that is consumed from its start while a {@link CNode} tree is parsed from it.
 * <p>
 */
public class CExpression {

	/**
	 * Rest of the expression still to parse; null once parsing has ended.
	 */
	private String strExpression = null;

	/**
	 * Instantiates expression.
	 * 
	 * @param strExpression XPath expression.
	 */
	public CExpression(String strExpression) {
		this.strExpression = strExpression;
	}

	/**
	 * Gets rest of the expression still to parse.
	 * 
	 * @return Expression or null, if parsing has ended.
	 */
	public String getExpression() {
		return strExpression;
	}

	/**
	 * Sets rest of the expression still to parse.
	 * 
	 * @param strExpression Expression or null to end parsing.
	 */
	public void setExpression(String strExpression) {
		this.strExpression = strExpression;
	}

	/**
	 * Cuts the given leading text from the expression.
	 * 
	 * @param strPrefix Leading text of the expression.
	 * @throws Exception In case the expression does not start with <code>strPrefix</code>.
	 */
	public void cutExpr(String strPrefix) throws Exception {
		// A null tail counts as an ended parse and fails like a mismatch, with null in the
		// message.
		if(strExpression == null || !strExpression.startsWith(strPrefix)) {
			throw new Exception("Cannot convert XPath expression '" + strExpression + "' to Java.");
		}
		// Only the prefix length is removed, e.g. cutting "/" from "/a/b" leaves "a/b".
		strExpression = strExpression.substring(strPrefix.length());
	}
}
