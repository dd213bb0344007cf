/*
 * Serves "loadDoc" requests. It reads the document's coordinates from the request parameters,
 * packs them into a DocumentClientDto inside an EhrXdsRetrReq, and asks the session's
 * XdsConsPlugin to retrieve the document. The plugin hands the stream to an anonymous listener.
 * The listener renders XML through the CdaTransformPlugin unless the class code marks an XDM
 * export, sets the response content type and copies the stream to the loader's output. The static
 * transform step is shared with LoadPreLoadedDocServletExecuter.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.cdaTransform.CdaTransformPluginAccess;
import com.lanbelor.ehr.base.plugin.cdaTransform.data.CdaRenderRq;
import com.lanbelor.ehr.base.plugin.cdaTransform.data.CdaRenderRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class LoadDocServletExecuter implements EhrBasePluginServletExecuter
{

	/**
	 * The value the "Act" parameter must carry for this executer to run.
	 */
	static final public String DOCLOAD_ACTION = "loadDoc";
	static final public String DOCLOAD_DOCURI = "docUri";
	static final public String DOCLOAD_REPUID = "repUid";
	static final public String DOCLOAD_HOMECOMID = "homeComId";
	static final public String DOCLOAD_UNIQUEID = "uniqueId";
	static final public String DOCLOAD_SELFXCA = "selfXca";
	static final public String DOCLOAD_XDSPATID = "xdsPatId";
	static final public String DOCLOAD_USEDXDSCONS = "usedXdsCons";
	static final public String DOCLOAD_MIMETYPE = "mimeType";
	static final public String DOCLOAD_CLASSCODE = "classCode";

	/**
	 * Class code that suppresses CDA rendering, so the document is sent as retrieved.
	 */
	static final public String CLASSCODE_FOR_XDMEXPORT = "xdmExport";
	
	public void executeServletRequest(final LoaderData ld, EhrSessionBase session, Transaction t)
		throws EhrException, IOException
	{
		String action = ld.getParameter("Act");
		// A missing Act parameter throws NullPointerException here, because equals is called on
		// the parameter.
		if (!action.equals(DOCLOAD_ACTION))
		{
			t.addError("LoadDocServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + DOCLOAD_ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		
		_loadDoc(ld, session, t);
	}
	
	private void _loadDoc(final LoaderData ld, final EhrSessionBase session, final Transaction t)
		throws EhrException, IOException
	{
	
		// The anonymous listener logs through this alias of t.
		final Transaction myt = t;
	
		String docUri = ld.getParameter(DOCLOAD_DOCURI);
		String repUid = ld.getParameter(DOCLOAD_REPUID);
		String homeComId = ld.getParameter(DOCLOAD_HOMECOMID);
		String uniqueId = ld.getParameter(DOCLOAD_UNIQUEID);
		String xdsPatId = ld.getParameter(DOCLOAD_XDSPATID);
		String usedXdsCons = ld.getParameter(DOCLOAD_USEDXDSCONS);
		final String mimeType = ld.getParameter(DOCLOAD_MIMETYPE);
		final String classCode = ld.getParameter(DOCLOAD_CLASSCODE);
		// Boolean.parseBoolean gives false for a missing value and for anything but "true" in any
		// case.
		boolean selfXca = Boolean.parseBoolean(ld.getParameter(DOCLOAD_SELFXCA));
	
		myt.addFine("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_DOCURI + "= " +
					docUri);
		myt.addFine("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_REPUID + "= " +
					repUid);
		myt.addFine("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_HOMECOMID + "= " +
					homeComId);
		myt.addFine("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_UNIQUEID + "= " +
					uniqueId);
		myt.addFine("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_SELFXCA + "= " +
					selfXca);
		myt.addFine("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_XDSPATID + "= " +
					xdsPatId);
		myt.addFine("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_USEDXDSCONS + "= " +
					usedXdsCons);
		myt.addFine("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_MIMETYPE + "= " +
					mimeType);
		myt.addFine("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_CLASSCODE + "= " +
					classCode);
	
		DocumentClientDto doc = new DocumentClientDto();
		doc.setUri(docUri);
		doc.setRepositoryUniqueId(repUid);
		doc.setHomeCommunityId(homeComId);
		doc.setUniqueId(uniqueId);
		doc.setSelfXca(selfXca);
		doc.setPatientId(xdsPatId);
		doc.setUsedXdsCons(usedXdsCons);
		doc.setMimeType(mimeType);
	
	    // The guard avoids building the DTO's string form unless FINEST logging is enabled.
	    if (t.shouldLog(Level.FINEST))
	    	t.addFinest("LoadDocServletExecuter._loadDoc: created DocumentClientDto: " + doc);
	
		EhrXdsRetrReq rq = new EhrXdsRetrReq(doc);
	
		// The cast throws ClassCastException if the plugin registered under this name is of
		// another type.
		XdsConsPluginAccess plug = (XdsConsPluginAccess) session.getPluginAccess("XdsConsPlugin");
	
		// Only loadDocument does work; image callbacks are ignored.
		EhrXdsRetrieveListener retrLsnr = new EhrXdsRetrieveListener()
		{
			public void loadImage(InputStream imageStream)
			{
				//nothing
			}
			
	 		public void loadDocument(InputStream docStream)
			{
				try
				{
					Data data = new Data(mimeType, docStream);
					
					// A null class code also goes through transform; only the exact "xdmExport"
					// skips it and keeps the original mime type and bytes.
					if  (classCode != null && classCode.equals(CLASSCODE_FOR_XDMEXPORT))
					{
						 myt.addInfo("XdsQueryHandler._transformCDA: don't transform, since this is a xdmExport");
					}
					else
					{
						transform(data, classCode, session, myt);
					}
									
					myt.addFine("LoadDocServletExecuter._loadDoc: setting ContentType= " + data.contentType);
					// The content type is set before any bytes are copied, so it precedes the
					// body.
					ld.onSetContentType(data.contentType);
	
					myt.addFine("LoadDocServletExecuter._loadDoc: EhrXdsRetrieveListener.loadDocument() is called -> copyInOut");
					FileSystemUtil.copyInOut(data.docStream, ld.getOutStream());
				}
				catch (Exception e)
				{
					// Failures are only logged, not rethrown, so the plugin caller is not told and
					// the output may be partly written.
					myt.addError("LoadWadoServletExecuter._loadDoc: ERROR writing to OutputStream", e);
				}
			}
			
		};
	
		myt.addFine("LoadDocServletExecuter._loadDoc: retrieving Document via EhrXdsDocListener");
		plug.retrieveDocument(rq, retrLsnr);
	}
	
	// renders XML (CDA) documents via the CdaTransformPlugin, other content is left untouched
	public static void transform(Data data, String classCode, EhrSessionBase session, Transaction t)
		throws EhrException, IOException
	{
		// Only a type equal to "text/xml", ignoring case, is rendered; "application/xml" or
		// "text/xml; charset=UTF-8" pass through unchanged, and a null type throws
		// NullPointerException.
		if (data.contentType.equalsIgnoreCase("text/xml"))
		{
			CdaTransformPluginAccess plugX = (CdaTransformPluginAccess) session.getPluginAccess("CdaTransformPlugin");
			
			CdaRenderRq rq = new CdaRenderRq();
			rq.setCda(data.docStream);
			rq.setClassCode(classCode);
			CdaRenderRsp xRsp = plugX.renderCda(rq, t);
			// The renderer's mime type and stream replace the original ones, so the caller sends
			// the rendered form.
			data.contentType = xRsp.getMimeType();
			data.docStream = xRsp.getTransformedCdaStream();
		}
	}
		

}
