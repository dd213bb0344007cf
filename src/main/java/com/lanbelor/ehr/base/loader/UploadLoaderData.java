/*
 * Adds only a public getReq, so executers handling uploads can pass the raw multipart request to a
 * parser such as commons-fileupload.
 */
package com.lanbelor.ehr.base.loader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A multipart request to the loader servlet; the executer reads the uploaded parts from the
 * request itself.
 */
public class UploadLoaderData extends LoaderData
{
	//---
	public UploadLoaderData(HttpServletRequest req, HttpServletResponse rsp)
	{
		super(req, rsp);
	}

	//---
	public HttpServletRequest getReq()
	{
		return getRequest();
	}
}
