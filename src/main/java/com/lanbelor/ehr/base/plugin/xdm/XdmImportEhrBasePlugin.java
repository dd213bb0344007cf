/*
 * Plugs XDM media import into an EHR session. Building it registers two upload servlet executers
 * on the session. Each access method looks up the session's handler named XdmImportHandler, passes
 * the request straight to it and returns the handler's response unchanged. Name, vendor and
 * version are fixed strings, and the name is read from the creator's constant.
 */
package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.xdm.access.XdmImportPluginAccess;
import com.lanbelor.ehr.base.plugin.xdm.handler.XdmImportHandler;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmDecryptRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmDirectImportRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmImportPatientContentRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmPatientContentOnMediaRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmPatientOnMediaRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmUploadRequest;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmImportPatientContentResponse;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmPatientContentOnMediaResponse;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmPatientOnMediaResponse;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmUploadResponse;
import com.lanbelor.ehr.base.plugin.xdm.servlet.XdmDecryptCertificateUploadServletExecuter;
import com.lanbelor.ehr.base.plugin.xdm.servlet.XdmImportFileUploadServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

final class XdmImportEhrBasePlugin extends EhrBasePlugin<XdmImportPluginCfg> implements XdmImportPluginAccess {
	/**
	 * The base constructor runs first with a new config object, then the two executers are added
	 * under the keys "xdmUpload" and "xdmDecryptCertificateUpload". Any exception from either step
	 * makes construction fail, so no plugin is created.
	 */
	public XdmImportEhrBasePlugin(EhrSessionBase session) throws Exception {
		super(new XdmImportPluginCfg(), session);
		session.addServletExecuter("xdmUpload", new XdmImportFileUploadServletExecuter());
		session.addServletExecuter("xdmDecryptCertificateUpload", new XdmDecryptCertificateUploadServletExecuter());
	}

	@Override
	public String getPluginName() {
		// Read from the creator's constant, so the name this plugin reports always matches the one
		// the creator declares.
		return XdmImportPluginCreator.PLUGIN_NAME;
	}
	
	@Override
	public String getPluginVendor() {
		return "Tiani Spirit GmbH.";
	}

	@Override
	public String getPluginVersion() {
		return "1.0";
	}
	
	//**************************************************************************************************************//
	//*
	//* XdmImportPluginAccess
	//*
	//**************************************************************************************************************//
	
	@Override
	public XdmUploadResponse uploadFile(XdmUploadRequest request, Transaction t) throws EhrException {
		return getXdmImportHandler().uploadFile(request);
	}

	@Override
	public XdmUploadResponse uploadXdmDirect(XdmDirectImportRequest request) throws EhrException {
		return getXdmImportHandler().uploadXdmDirect(request);
	}

	@Override
	public XdmUploadResponse uploadCertificate(XdmDecryptRequest request, Transaction t) throws EhrException {
		return getXdmImportHandler().uploadCertificate(request);
	}

	@Override
	public void removeFile(XdmRequest request) throws EhrException {
		getXdmImportHandler().removeFile(request);
	}

	@Override
	public XdmPatientOnMediaResponse getPatientOnMedia(XdmPatientOnMediaRequest request) throws EhrException {
		return getXdmImportHandler().getPatientOnMedia(request);
	}

	@Override
	public XdmPatientContentOnMediaResponse getPatientContentOnMedia(XdmPatientContentOnMediaRequest request) throws EhrException {
		return getXdmImportHandler().getPatientContentOnMedia(request);
	}

	@Override
	public XdmImportPatientContentResponse importPatientContentFromMedia(XdmImportPatientContentRequest request) throws EhrException {
		return getXdmImportHandler().importPatientContentFromMedia(request);
	}

	/**
	 * The handler is looked up by name on every call and not cached, so each access method sees
	 * whatever object the base class holds under that name at that moment. The cast throws
	 * ClassCastException if that object is not an XdmImportHandler, and an EhrException from the
	 * lookup passes through to the caller.
	 */
	private XdmImportHandler getXdmImportHandler() throws EhrException {
		return (XdmImportHandler)getHandler("XdmImportHandler");
	}

}
