/*
 * Encodes text for use in a query string.
 */
package com.lanbelor.generalpurpose.utils.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers for building loader URLs.
 */
public class UrlTool
{
	/**
	 * The text as one value of a query string (UTF-8, form encoding); null gives the empty text.
	 */
	public static String escapeStr(String strg)
	{
		if (strg == null)
		{
			return "";
		}
		try
		{
			// Form encoding turns spaces into +, so "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(strg, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java runtime supports UTF-8, so this only satisfies the checked exception.
			throw new IllegalStateException(e);
		}
	}
}
