/*
 * Offers patient queries, document queries, document retrieval and submission as a JAX-WS
 * endpoint. Each public operation hands a lambda to _call. _call builds a fresh EhrSessionBase for
 * a StandInUser made from the application settings, fetches the named plug-in and runs the lambda
 * on it, and the lambda casts the plug-in to the access type it needs. No state is kept between
 * calls apart from the static logger.
 */
package com.lanbelor.ehr.ws.server;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.pdqCons.PdqConsPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentByUidReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsSrc.XdsSrcPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

import java.io.InputStream;
import java.io.OutputStream;

import javax.jws.WebService;

import org.apache.log4j.Logger;

/**
 * The EHR web service (port type SpiritEhrWS of service SpiritEhrWSService, the namespace of this
 * package). Each call runs in a new session of the EHR base for the settings' user, through the
 * plug-ins the settings list; a failure reaches the caller as the fault "Exception".
 */
@WebService
public class SpiritEhrWS
{
	private static final Logger	_log	= Logger.getLogger(SpiritEhrWS.class);

	/** One operation on the plug-in of a new session. */
	private interface Call<T>
	{
		T run(EhrBasePluginAccess plugin) throws Exception;
	}

	//---
	public String sayHello(String name) throws Exception
	{
		// Uses no session or plug-in; a null name gives "Hello null".
		return "Hello " + name;
	}

	//---
	public EhrPatientRsp queryPatients(EhrPatientRq rq) throws Exception
	{
		return _call("PdqConsPlugin", p -> ((PdqConsPluginAccess) p).queryPatients(rq));
	}

	public EhrXdsQRsp queryDocuments(EhrXdsQDocumentRq rq) throws Exception
	{
		return _call("XdsConsPlugin", p -> ((XdsConsPluginAccess) p).queryPatientContent(rq));
	}

	public EhrXdsQRsp queryDocumentsByUid(EhrXdsQDocumentByUidReq rq) throws Exception
	{
		return _call("XdsConsPlugin", p -> ((XdsConsPluginAccess) p).queryPatientContent(rq));
	}

	/**
	 * The answer carries the document's mime type; its bytes are read and dropped (the response
	 * type has no place for them).
	 */
	public EhrXdsRetrRsp retrieveDocument(EhrXdsRetrReq rq) throws Exception
	{
		return _call("XdsConsPlugin", p -> ((XdsConsPluginAccess) p).retrieveDocument(rq, new EhrXdsRetrieveListener()
		{
			public void loadDocument(InputStream docStream) throws Exception
			{
				docStream.transferTo(OutputStream.nullOutputStream());
			}

			public void loadImage(InputStream imageStream)
			{
			}
		}));
	}

	public XdsSrcSubmitRsp submitDocument(XdsSrcSubmitReq rq) throws Exception
	{
		return _call("XdsSrcPlugin", p -> ((XdsSrcPluginAccess) p).submit(rq));
	}

	//---
	/**
	 * Runs the call; any failure becomes a java.lang.Exception of its message, the one class that
	 * the port type maps to its fault.
	 */
	private static <T> T _call(String plugin, Call<T> call) throws Exception
	{
		try
		{
			// The plug-in name must be one that getPluginAccess knows, and the lambda's cast must
			// match what it returns. Otherwise a ClassCastException follows and is reported like
			// any other failure.
			return call.run(new EhrSessionBase(new StandInUser(EhrApplication.getInstance().getSettings())).getPluginAccess(plugin));
		}
		catch (Exception e)
		{
			// Only the log receives the full exception with its stack trace.
			_log.error("SpiritEhrWS: " + plugin + " failed", e);
			// Only text reaches the client: the message, or the exception's toString (e.g.
			// "java.lang.NullPointerException") when the message is null. The original class and
			// cause are dropped.
			throw new Exception(e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}
}
