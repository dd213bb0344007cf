/*
 * Maps media types to file extensions through a fixed table built once when the class loads.
 */
package com.lanbelor.cda.mimetype;

import java.util.HashMap;
import java.util.Map;

/**
 * File name extensions of the document media types.
 */
public class MimeType
{
	private static final Map<String, String> objExtensionMap = new HashMap<String, String>();

	static
	{
		String[][] strPairs = { { "application/pdf", "pdf" }, { "text/xml", "xml" }, { "application/xml", "xml" }, { "text/plain", "txt" },
				{ "text/html", "html" }, { "image/jpeg", "jpg" }, { "image/png", "png" }, { "image/tiff", "tif" }, { "application/dicom", "dcm" } };
		// Both text/xml and application/xml map to "xml".
		for (String[] strPair : strPairs) objExtensionMap.put(strPair[0], strPair[1]);
	}

	/**
	 * The extension without dot; an unknown or empty type gives "bin". Parameters such as
	 * "; charset=UTF-8" are ignored.
	 */
	public static String getFileExtensionForMimeType(String strMimeType)
	{
		if (strMimeType == null) return "bin";
		// Parameters are cut off and the type is trimmed and lower-cased before lookup. For
		// example, "Text/XML; charset=UTF-8" becomes "text/xml" and gives "xml", while "" matches
		// nothing and gives "bin".
		String strExtension = objExtensionMap.get(strMimeType.split(";")[0].trim().toLowerCase());
		return strExtension != null ? strExtension : "bin";
	}
}
