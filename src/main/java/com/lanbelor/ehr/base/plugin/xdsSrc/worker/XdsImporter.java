/*
 * Sends XDS provide-and-register, delete and metadata-update SOAP requests for one XdsSource and
 * captures their outcome through listener callbacks. The constructor builds one request object for
 * submissions and one for updates, and registers this instance as the listener on both. Each send
 * method points the request's log output at a fresh buffer, catches and logs any failure, and
 * returns the buffer's text either way. Callers learn the result afterwards from isSubmitSuccess,
 * getSoapRsp and getSoapConnEx, which hold the values set by the most recent callback.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.worker;

import com.lanbelor.configuration.xds.dataobjects.XdsSource;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.soap.SoapMsgCreatorCallBack;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoapMsgCreatorCallBack;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.source.io.SoapResponseListener;
import com.lanbelor.xds.source.io.XdsSourceRequest;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;

import org.w3c.dom.Document;

public class XdsImporter implements SoapResponseListener {

	/**
	 * Used by importData and importXdm, while the update request serves deleteData and
	 * updateMetadata.
	 */
	private XdsSourceRequest _xdsSrcRequest = null;
	private XdsUpdateRequest _xdsUpdateRequest = null;

	private XdsSource xdsSrcDev = null;
	private ArchiveLogMessage log = null;
	
	// errorhandling
	private String soapRsp = null;
	private Exception soapConnEx = null;
	/**
	 * Set by whichever callback fired last; it starts false and is not reset before a new send, so
	 * a call that triggers no callback leaves the previous value in place.
	 */
	private boolean submitSuccess;
	
	/**
	 * log may be null here, but every send method writes to it unconditionally, so it must be
	 * non-null before any of them is called.
	 */
	public XdsImporter(XdsSource xdsSrcDev, ArchiveLogMessage log) throws Exception {
		this.xdsSrcDev = xdsSrcDev;
		this.log = log;
		
		_xdsSrcRequest = new XdsSourceRequest(xdsSrcDev);
		_xdsSrcRequest.addSoapResponseListener(this);
		_xdsUpdateRequest = new XdsUpdateRequest(xdsSrcDev);
		_xdsUpdateRequest.addSoapResponseListener(this);
		// An STL message callback is installed only when the log carries an STL object; the same
		// instance is shared by both requests.
		if(log!= null && log.stl()!=null){
			SoapMsgCreatorCallBack soapMessageCreatorCallback = new STLSoapMsgCreatorCallBack(log.stl(), true, null);
			_xdsSrcRequest.setSoapMsgCreatorCallBack(soapMessageCreatorCallback);
			_xdsUpdateRequest.setSoapMsgCreatorCallBack(soapMessageCreatorCallback);
		}
	}

	public String importData(XdsAuditParameter audit, MetadataCreator mc, SourceDocumentItem[] documents, SoapEndpoint endpoint, String homeCommunityID) throws Exception {
		// The source id is trimmed before use, e.g. " 1.2.3 " becomes "1.2.3". It is set on the
		// submission set before mc.create() builds the document, so it appears in the request.
		String xdsSrcId = xdsSrcDev.getXdsSourceIdTranslated().trim();

		log.addInfo("XdsImporter.importData: setting subSet.SourceID= " + xdsSrcId);

		mc.getSubmissionSetMetadata().setSourceID(xdsSrcId);
		return _provideAndRegister(audit, mc.create(), documents, endpoint, homeCommunityID);
	}

	/**
	 * Sends an already-built submission document as is, with no metadata creation and a null home
	 * community id.
	 */
	public String importXdm(XdsAuditParameter audit, Document submit_request, SourceDocumentItem[] documents, SoapEndpoint endpoint) {
		return _provideAndRegister(audit, submit_request, documents, endpoint, null);
	}

	public String deleteData(XdsAuditParameter ap, Document doc, SoapEndpoint endpoint) {
		ByteArrayOutputStream log_Stream = null;
		try {
			log_Stream = new ByteArrayOutputStream();
			// The buffer is attached before the endpoint check, so even a missing endpoint returns
			// the buffer's contents, empty when nothing was written.
			_xdsUpdateRequest.setLogOutputStream(log_Stream);
			if(endpoint == null){
				throw new EhrException(EhrExceptionCode.XDSSRC, "NO_ENDPOINT_FOUND");
			}
			
			// Exceptions, including the missing-endpoint one, are caught below; this method
			// reports failure through the log and callbacks, not by throwing.
			_xdsUpdateRequest.deleteDocumentSet(ap, doc, endpoint);

			return new String(log_Stream.toByteArray());
		} catch (Exception e) {
			log.addError("XdsImporter.deleteData: Error on soapRequest", e);
			return new String(log_Stream.toByteArray());
		} finally {
			// Runs on success and failure alike, dumping the captured SOAP traffic when FINE
			// logging is enabled.
			if(log.shouldLog(Level.FINE)){
				log.addFine("XdsImporter.deleteData: SOAP MESSAGE: " + new String(log_Stream.toByteArray()));	
			}
		}
	}
	
	/**
	 * Follows the same pattern as deleteData but sends a metadata update through the update
	 * request.
	 */
	public String updateMetadata(XdsAuditParameter ap, Document doc, SoapEndpoint endpoint) {
		ByteArrayOutputStream log_Stream = null;
		try {
			log_Stream = new ByteArrayOutputStream();
			_xdsUpdateRequest.setLogOutputStream(log_Stream);
			if(endpoint == null){
				throw new EhrException(EhrExceptionCode.XDSSRC, "NO_ENDPOINT_FOUND");
			}
			
			_xdsUpdateRequest.updateDocumentSet(ap, doc, endpoint);

			return new String(log_Stream.toByteArray());
		} catch (Exception e) {
			log.addError("XdsImporter.updateMetadata: Error on soapRequest", e);
			return new String(log_Stream.toByteArray());
		} finally {
			if(log.shouldLog(Level.FINE)){
				log.addFine("XdsImporter.updateMetadata: SOAP MESSAGE: " + new String(log_Stream.toByteArray()));	
			}
		}
	}

	private String _provideAndRegister(XdsAuditParameter audit, Document submit_request, SourceDocumentItem[] documents, SoapEndpoint endpoint, String homeCommunityID) {
		ByteArrayOutputStream log_Stream = null;
		try {
			log_Stream = new ByteArrayOutputStream();
			_xdsSrcRequest.setLogOutputStream(log_Stream);
			if(endpoint == null){
				throw new EhrException(EhrExceptionCode.XDSSRC, "NO_ENDPOINT_FOUND");
			}
			
			log.addInfo("XdsImporter._provideAndRegister: " + endpoint.toString());
			
			_xdsSrcRequest.request(audit, submit_request, documents, endpoint, homeCommunityID);

			return new String(log_Stream.toByteArray());
		} catch (Exception e) {
			log.addError("XdsImporter._provideAndRegister: Error on soapRequest", e);
			return new String(log_Stream.toByteArray());
		} finally {
			if(log.shouldLog(Level.FINE)){
				log.addFine("XdsImporter._provideAndRegister: " + "SOAP MESSAGE: " + new String(log_Stream.toByteArray()));	
			}
		}
	}

	@Override
	public void onSoapConnectionError(Exception e, Document submission_set, SourceDocumentItem[] items) {
		submitSuccess = false;
		e.printStackTrace();
		soapConnEx = e;
		log.addError("XdsImporter.onSoapConnectionError: SoapConnectionError occurred", soapConnEx);
	}

	@Override
	public void onSoapErrorResponse(Exception e, String response) {
		submitSuccess = false;
		soapRsp = response;
		log.addError("XdsImporter.onSoapErrorResponse: SoapErrorResponse occurred: " + soapRsp, e);
	}

	@Override
	public void onSoapSuccessResponse(String response) {
		// Keeps the success response text and marks the submission as succeeded.
		submitSuccess = true;
		soapRsp = response;
		log.addFine("XdsImporter.onSoapSuccessResponse: SoapSuccessResponse occurred: " + soapRsp);
	}
	
	public boolean isSubmitSuccess() {
		return submitSuccess;
	}
	
	public String getSoapRsp() {
		return soapRsp;
	}
	
	public Exception getSoapConnEx() {
		return soapConnEx;
	}
}
