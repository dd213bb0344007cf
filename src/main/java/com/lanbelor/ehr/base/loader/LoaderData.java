/*
 * Wraps one servlet request and response so an executer reads parameters and writes its answer.
 * Set the content type and file name before writing the body, since headers set after the response
 * is committed have no effect.
 */
package com.lanbelor.ehr.base.loader;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One request to the loader servlet as a servlet executer sees it: its parameters, and the
 * answer's type, file name and body.
 */
public class LoaderData
{
	private final HttpServletRequest	_req;
	private final HttpServletResponse	_rsp;

	//---
	public LoaderData(HttpServletRequest req, HttpServletResponse rsp)
	{
		_req = req;
		_rsp = rsp;
	}

	//---
	protected HttpServletRequest getRequest()
	{
		return _req;
	}

	public String getParameter(String name)
	{
		return _req.getParameter(name);
	}

	public OutputStream getOutStream() throws IOException
	{
		return _rsp.getOutputStream();
	}

	public void onSetContentType(String contentType)
	{
		_rsp.setContentType(contentType);
	}

	public void onSetFileName(String fileName)
	{
		// Double quotes are dropped so the name stays one quoted value: a"b.pdf gives
		// filename="ab.pdf".
		_rsp.setHeader("Content-Disposition", "attachment; filename=\"" + fileName.replace("\"", "") + "\"");
	}
}
