/*
 * Serves an IFrame image request. It checks that the Act parameter names this executer, then reads
 * the WADO, location, UID and size parameters from the loader data into an XdsIFrameClientDto. It
 * passes that DTO, together with a listener, to the XdsConsPlugin's retrieveImagingDocumentSet.
 * When the listener is handed an image stream, it reads the stream fully into memory, renders it
 * through IconCreator with the requested rows, columns and frame, and writes the result as
 * image/jpeg to the loader's output stream. executeServletRequest is the entry point, because only
 * it performs the action check before calling loadImagingDocumentSet.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIRetrReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;
import com.melvitro.token.session.IconCreator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * 
 * EHR WebFrame ServletExecuter to handle IFrame RetrieveDocumentSet (XDSI)
 * WADO Request, that are transparently intercepted by the Program Loader
 * Servlet.
 *
 */

public class LoadXdsiServletExecuter implements EhrBasePluginServletExecuter {

	// Constants concerning WADO Parameters

	public static final String XDSI_ACTION 											= "loadXdsi";

	/**
	 * Names the request parameter whose raw value is handed to the DTO unparsed through
	 * setWadoParameter.
	 */
	public static final String XDSI_PARAMETERS 									= "xdsiParams";
	public static final String XDSI_REQTYPE 										= "requestType";
	public static final String XDSI_REQTYPE_WADO 								= "XDSI";
	public static final String XDSI_CONTTYPE 										= "contentType";
	public static final String XDSI_CONTTYPE_JPG 								= "image/jpeg";
	public static final String XDSI_CONTTYPE_DICOM 							= "application/dicom";
	public static final String XDSI_PATIENT_ID 									= "patientID";
	public static final String XDSI_STYUID 											= "studyUID";
	public static final String XDSI_SERUID 											= "seriesUID";
	public static final String XDSI_INSTUID 										= "objectUID";
	public static final String XDSI_FRAMENR 										= "frameNumber";
	public static final String XDSI_HOME_COMMUNITY							= "homeCommunityID";
	public static final String XDSI_RETRIEVE_LOCATION						= "retrieveLocationUID";
	public static final String XDSI_ROWS												= "rows";
	public static final String XDSI_COLUMNS											= "columns";



	/*
	 * execution method of ServletExecuter to handle Image including or displaying
	 */
	
	public void executeServletRequest (LoaderData ld, EhrSessionBase session, Transaction t) throws Exception
	{
		// Act must equal loadXdsi exactly, including case. Any other value, for example loadImage,
		// is logged as an error and ends the request with ACTION_MISSMATCH before anything is
		// retrieved.
		final String action = ld.getParameter("Act");
		
		// check ACTION Parameter
		if (!action.equals(LoadXdsiServletExecuter.XDSI_ACTION)){
			t.addError(
				"LoadXdsiServletExecuter.executeServletRequest: found "+
				"ACTION"+"= "+action+
				"expected ACTION= "+LoadXdsiServletExecuter.XDSI_ACTION			
			);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC,"ACTION_MISSMATCH");
		}
		
		loadImagingDocumentSet(ld,session,t);
		
	}

	
	/*
	 * 
	 * process a IStudyRequest 
	 */
	
	private void loadImagingDocumentSet(final LoaderData ld, EhrSessionBase session, Transaction t) throws EhrException {
		
		// The anonymous listener below does all its logging through this final alias of the
		// transaction.
		final Transaction myt= t;
		
		// collect all WADO Parameters in XdsIFrameClientDto
		final String wadoParams= ld.getParameter(LoadXdsiServletExecuter.XDSI_PARAMETERS);
	
		if (myt.shouldLog(Level.FINEST)) t.addFinest("LoadXdsiServletExecuter.loadImagingDocumentSet: found in ParameterMap -> wadoParams= "+wadoParams);
			
		// Rows and columns default to 128, and the frame to 0, when the parameter is absent. A
		// value that is present but not numeric throws NumberFormatException out of this method.
		// All three are final because the listener captures them and passes them to IconCreator.
		final int rows= ld.getParameter(LoadXdsiServletExecuter.XDSI_ROWS) == null ?
				128 : new Integer(ld.getParameter(LoadXdsiServletExecuter.XDSI_ROWS)).intValue();

		final int cols= ld.getParameter(LoadXdsiServletExecuter.XDSI_COLUMNS) == null ?
				128 : new Integer(ld.getParameter(LoadXdsiServletExecuter.XDSI_COLUMNS)).intValue();

		final int frame= ld.getParameter(LoadXdsiServletExecuter.XDSI_FRAMENR) == null ?
				0 : new Integer(ld.getParameter(LoadXdsiServletExecuter.XDSI_FRAMENR)).intValue();
		
		
		final String patientID= ld.getParameter(LoadXdsiServletExecuter.XDSI_PATIENT_ID);
		
		/*
		 * XCA Imaging Document Retrieve Request - get required parameters
		*/
			
		final String retrieveLocationUID= ld.getParameter( LoadXdsiServletExecuter.XDSI_RETRIEVE_LOCATION );
		// The called AET is read unconditionally but used only when no retrieveLocationUID was
		// supplied.
		final String aet= ld.getParameter( "calledAet");
		
		final String homeCommunityID= ld.getParameter( LoadXdsiServletExecuter.XDSI_HOME_COMMUNITY );
		
		XdsIFrameClientDto iFrame= new XdsIFrameClientDto();
		
		iFrame.setWadoParameter(wadoParams);
		
		// prefer the retrieveLocationUID, fall back to the called AET
		if (retrieveLocationUID != null && retrieveLocationUID.length() != 0){
			t.addInfo("retrieveLocationUID: "+retrieveLocationUID);
			iFrame.setRetrieveLocationUID(retrieveLocationUID);
		}else{
			t.addInfo("No retrieveLocationUID found try to use AET "+aet);
			iFrame.setRetrieveAET(aet);
		}
		
		// Study, series and instance UIDs are copied as received, which includes null when a
		// parameter is missing.
		iFrame.setStudyUID(ld.getParameter(LoadXdsiServletExecuter.XDSI_STYUID));
		iFrame.setSeriesUID(ld.getParameter(LoadXdsiServletExecuter.XDSI_SERUID));
		iFrame.setInstanceUID(ld.getParameter(LoadXdsiServletExecuter.XDSI_INSTUID));
		iFrame.setRows(rows);
		iFrame.setColumns(cols);
				
		// Patient ID and home community are set only when non-empty and are left unset otherwise.
		if (patientID != null && patientID.length() != 0)		iFrame.setPatientID(patientID);
		
		if (homeCommunityID != null && homeCommunityID.length() != 0)	iFrame.setHomeCommunityID(homeCommunityID);
		
		// initialize the Retrieval Listener For the XDSI Request as inner class
		
		EhrXdsRetrieveListener retrLsnr= new EhrXdsRetrieveListener () {
			
			public void loadDocument(
					InputStream docStream
			){
			}
			
			// Synchronized on the listener instance, so concurrent image deliveries for this
			// request are written one after another.
			public synchronized void loadImage(
					InputStream imageStream
			){
			
				if (myt.shouldLog(Level.FINEST)) {
					myt.addFinest("LoadXdsiServletExecuter.loadImagingDocumentSet: setting ContentType= "+LoadXdsiServletExecuter.XDSI_CONTTYPE_JPG);
					myt.addFinest("LoadXdsiServletExecuter.loadImagingDocumentSet: EhrXdsRetrieveListener.loadImage() is called -> copyInOut");
				}
				
				// The content type is set to JPEG before any bytes reach the output stream.
				ld.onSetContentType(LoadXdsiServletExecuter.XDSI_CONTTYPE_JPG);
				
				 try
				 {
						// The whole image stream is copied into memory in 64 KB chunks and closed
						// before rendering, so IconCreator reads from a byte array instead of the
						// plugin's stream.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();		
						BufferedInputStream bis= new BufferedInputStream(imageStream);
						byte [] buffer= new byte [65536];
						int bytes=0;
	
						while ((bytes=bis.read(buffer))!=-1){
							baos.write(buffer,0,bytes);
						}
	
						baos.close();
						bis.close();			 
						 
					 	ByteArrayInputStream bin = new ByteArrayInputStream(baos.toByteArray());

					 	BufferedOutputStream bos= new BufferedOutputStream(ld.getOutStream());
					 	
					 	// IconCreator reads the buffered image and writes its output through the
					 	// buffered wrapper of the loader's stream, receiving rows, cols and frame
					 	// as given.
					 	new IconCreator().createIcon(bin, bos, rows, cols, frame);
						
					 	// The loader's output stream is closed once createIcon returns, which ends
					 	// the response body.
					 	ld.getOutStream().close();
					 	
				 } catch (Exception e) {
					 // Failures while reading, rendering or writing are only logged, not rethrown,
					 // so nothing from here reaches the caller of retrieveImagingDocumentSet.
					 myt.addError("EhrXdsRetrieveListener.loadImage: ERROR writing to OutputStream",e);
				 }
								
			}
		};
			
		if (t.shouldLog(Level.FINEST)) t.addFinest("LoadXdsiServletExecuter.loadImagingDocumentSet: retrieving XdsiImage via EhrXdsRetrieveListener");

		// The plugin is looked up in the session by the name XdsConsPlugin. The request wraps the
		// filled DTO, and the listener receives what the plugin retrieves.
		XdsConsPluginAccess plug = (XdsConsPluginAccess)session.getPluginAccess("XdsConsPlugin");
		
		EhrXdsIRetrReq request = new EhrXdsIRetrReq(iFrame);			
		plug.retrieveImagingDocumentSet(request,retrLsnr);

	}
	
}
