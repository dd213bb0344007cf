/*
 * Reuses every document query criterion and its rendering unchanged, under a separate type.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

public class XdsQArgsMPQ extends XdsQArgsDocument
{
	private static final long serialVersionUID = 3328236948889167581L;
}
