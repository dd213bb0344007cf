/*
 * Result of storeData. Besides the ID, it builds the relative loader URI that a client requests to
 * fetch a stored file.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.base.plugin.dataStore.worker.SDSLoadServletExecuter;

/**
 * The ID an entry was stored under, and the loader URI a client reads a stored file through.
 */
public class SDSStoreRsp
{
	private final String	_storeID;

	public SDSStoreRsp(String storeID)
	{
		_storeID = storeID;
	}

	public String getStoreID()
	{
		return _storeID;
	}

	public String createLoaderUri(String area, String ext)
	{
		return createLoaderUri(area, ext, false);
	}

	/**
	 * With download set, the loader sends the file as an attachment with its name.
	 */
	public String createLoaderUri(String area, String ext, boolean download)
	{
		// With area "a", ext "pdf" and download true this gives
		// LoaderServlet?Act=ACTION&AREA=a&ID=<storeID>&ext=pdf&DOWNLOAD=true, the upper-case names
		// being SDSLoadServletExecuter's constants; the area must be the one the entry was stored
		// under.
		return "LoaderServlet?Act=" + SDSLoadServletExecuter.ACTION + "&" + SDSLoadServletExecuter.AREA + "=" + area + "&" + SDSLoadServletExecuter.ID + "="
				+ _storeID + "&ext=" + ext + (download ? "&" + SDSLoadServletExecuter.DOWNLOAD + "=true" : "");
	}
}
