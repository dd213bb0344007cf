/*
 * GET and POST both go to _execute, which wraps the request, reads "Act", finds the executer on
 * the caller's EhrSessionBase and runs it. The Transaction made for each request is stopped in
 * finally, so the 400, 500 and success paths are all logged and closed.
 */
package com.lanbelor.ehr.base.loader;

import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Hands each request to the servlet executer that the caller's session holds for its "Act"
 * parameter, with a new transaction. The session (with its plug-ins) is made on the caller's first
 * request. A missing or unknown action is answered 400, a failing executer 500.
 */
public class LoaderServlet extends HttpServlet
{
	private static final long	serialVersionUID	= -7021944021617834270L;

	/**
	 * Used as the HttpSession attribute key, so each HttpSession stores one EhrSessionBase.
	 */
	private static final String	SESSION_ATTR		= EhrSessionBase.class.getName();

	//---
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException
	{
		_execute(req, rsp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse rsp) throws IOException
	{
		_execute(req, rsp);
	}

	//---
	private void _execute(HttpServletRequest req, HttpServletResponse rsp) throws IOException
	{
		// Multipart bodies get UploadLoaderData, which exposes the raw request for parsing the
		// uploaded parts.
		LoaderData ld = ServletFileUpload.isMultipartContent(req) ? new UploadLoaderData(req, rsp) : new LoaderData(req, rsp);
		String action = ld.getParameter("Act");
		// String.valueOf names the transaction "null" when Act is missing, instead of passing
		// null.
		Transaction t = new Transaction(new Action("LoaderServlet"), String.valueOf(action), "LoaderServlet");
		try
		{
			EhrSessionBase session = _session(req);
			EhrBasePluginServletExecuter executer = action == null ? null : session.getServletExecuter(action);
			if (executer == null)
			{
				t.addError("LoaderServlet: no executer for Act=" + action);
				rsp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown action: " + action);
				return;
			}
			t.addInfo("LoaderServlet: Act=" + action + " -> " + executer.getClass().getName());
			executer.executeServletRequest(ld, session, t);
		}
		catch (Exception e)
		{
			t.addError("LoaderServlet: Act=" + action + " failed", e);
			// sendError on a committed response throws IllegalStateException, so once the executer
			// has sent part of its answer the failure is only logged.
			if (!rsp.isCommitted())
			{
				rsp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			}
		}
		finally
		{
			t.stop();
		}
	}

	//---
	private EhrSessionBase _session(HttpServletRequest req) throws Exception
	{
		HttpSession hs = req.getSession(true);
		// Locking on the session object makes lookup and store one step for threads that get the
		// same object, so concurrent first requests do not each build a session.
		synchronized (hs)
		{
			EhrSessionBase session = (EhrSessionBase) hs.getAttribute(SESSION_ATTR);
			if (session == null)
			{
				// If building the session throws, nothing is stored and the request answers 500;
				// the next request tries again.
				session = new EhrSessionBase(new StandInUser(EhrApplication.getInstance().getSettings()));
				hs.setAttribute(SESSION_ATTR, session);
			}
			return session;
		}
	}
}
