/*
 * Serves "loadWado" requests. It builds an XdsIFrameClientDto from the raw wadoParams string, the
 * optional rows, columns and fullSeriesScan values, and the required calledAet, then wraps it in
 * an EhrXdsIRetrReq. It asks the session's XdsConsPlugin to retrieve the image. The plugin hands
 * the image stream to an anonymous listener, which labels it image/jpeg and copies it to the
 * loader's output, ignoring document callbacks. All parameter checks run before the plugin is
 * looked up, so bad input fails without contacting it.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIRetrReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class LoadWadoServletExecuter implements EhrBasePluginServletExecuter
{

	static final public String WADO_ACTION = "loadWado";
	static final public String WADO_PARAMETERS = "wadoParams";
	static final public String WADO_REQTYPE = "requestType";
	static final public String WADO_REQTYPE_WADO = "WADO";
	static final public String WADO_CONTTYPE = "contentType";
	/**
	 * The listener always labels retrieved images with this type.
	 */
	static final public String WADO_CONTTYPE_JPG = "image/jpeg";
	static final public String WADO_CONTTYPE_DICOM = "application/dicom";
	static final public String WADO_STYUID = "studyUID";
	static final public String WADO_SERUID = "seriesUID";
	static final public String WADO_INSTUID = "objectUID";
	static final public String WADO_FRAMENR = "frameNumber";
	static final public String WADO_RETRIEVE_AET = "calledAet";
	static final public String WADO_ROWS = "rows";
	static final public String WADO_COLUMNS = "columns";
	static final public String WADO_PRIVOPT_FULLSERIESSCAN = "fullSeriesScan";
	
	public void executeServletRequest(final LoaderData ld, EhrSessionBase session, Transaction t)
		throws Exception
	{

		String action = ld.getParameter("Act");
		// A missing Act parameter throws NullPointerException here, because equals is called on
		// the parameter.
		if (!action.equals(WADO_ACTION))
		{
			t.addError("LoadWadoServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + WADO_ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		
		_loadWadoImg(ld, session, t);	
	}

	private void _loadWadoImg(final LoaderData ld, final EhrSessionBase session, final Transaction t)
		throws EhrException
	{
	
		final Transaction myt = t;
	
		String wadoParams = ld.getParameter(WADO_PARAMETERS);
		if (myt.shouldLog(Level.FINEST))
		    t.addFinest("LoadWadoServletExecuter._loadWadoImg: found in ParameterMap -> " + WADO_PARAMETERS + "= " + wadoParams);
		
		String rows = ld.getParameter(WADO_ROWS);
		String cols = ld.getParameter(WADO_COLUMNS);
		String fullSerScan = ld.getParameter(WADO_PRIVOPT_FULLSERIESSCAN);
		String retrAET = ld.getParameter(WADO_RETRIEVE_AET);
	
		XdsIFrameClientDto iFrame = new XdsIFrameClientDto();
		iFrame.setWadoParameter(wadoParams);
	
		// Missing or blank values leave the DTO's default. A value is checked after trimming but
		// parsed untrimmed, so " 512" passes the check yet makes parseInt throw
		// NumberFormatException, as does "abc".
		if (rows != null && rows.trim().length() > 0)
			iFrame.setRows(Integer.parseInt(rows));
		
		if (cols != null && cols.trim().length() > 0)
			iFrame.setColumns(Integer.parseInt(cols));
		
		// Boolean.parseBoolean makes "yes" or "1" false; only "true" in any case sets a full
		// series scan.
		if (fullSerScan != null && fullSerScan.trim().length() > 0)
			iFrame.setFullSeriesScan(Boolean.parseBoolean(fullSerScan));
		
		// calledAet is the only mandatory parameter; a missing value or one such as "  " fails
		// with XDSCONS NO_RETRIEVE_AET_FOUND.
		if (retrAET == null || retrAET.trim().length() <= 0)
			throw new EhrException(EhrExceptionCode.XDSCONS, "NO_RETRIEVE_AET_FOUND");
	
		iFrame.setRetrieveAET(retrAET);
		EhrXdsIRetrReq rq = new EhrXdsIRetrReq(iFrame);
	
		EhrXdsRetrieveListener retrLsnr = new EhrXdsRetrieveListener()
		{
			public void loadImage(InputStream wadoStream)
			{
				if (myt.shouldLog(Level.FINEST))
				{
					myt.addFinest("LoadWadoServletExecuter._loadWadoImg: setting ContentType= " + WADO_CONTTYPE_JPG);
					myt.addFinest("LoadWadoServletExecuter._loadWadoImg: EhrXdsRetrieveListener.loadWadoImage() is called -> copyInOut");
				}
				// The content type is set before the copy so it precedes the image bytes.
				ld.onSetContentType(WADO_CONTTYPE_JPG);
				try
				{
					FileSystemUtil.copyInOut(wadoStream, ld.getOutStream());
				}
				catch (IOException e)
				{
					// A write failure is only logged, so the plugin caller is not told and the
					// output may be partly written.
					myt.addError("LoadWadoServletExecuter._loadWadoImg: ERROR writing to OutputStream", e);
				}
			}
	
            // Document callbacks are ignored; this request only expects an image.
            public void loadDocument(InputStream imageStream)
			{
			    //nothing
			}
	 		
		};
	
		if (myt.shouldLog(Level.FINEST))
		    myt.addFinest("LoadWadoServletExecuter._loadWadoImg: retrieving WadoImage via EhrXdsDocListener");
		XdsConsPluginAccess plug = (XdsConsPluginAccess) session.getPluginAccess("XdsConsPlugin");
		plug.retrieveWadoImage(rq, retrLsnr);
	}
	
}
