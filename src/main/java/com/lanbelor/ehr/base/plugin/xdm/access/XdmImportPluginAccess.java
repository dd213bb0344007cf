/*
 * Contract for the XDM import features: uploading a file, an XDM mail attachment or a decryption
 * certificate, removing a file, reading the patients on the media and one patient's content there,
 * and importing chosen content into the system. Every operation reports failure as EhrException,
 * and each takes a request object built from the request classes in this plugin.
 */
package com.lanbelor.ehr.base.plugin.xdm.access;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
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
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

public interface XdmImportPluginAccess extends EhrBasePluginAccess {
	/**
	 * This method and uploadCertificate take a transaction alongside the request; the other
	 * methods take only the request.
	 */
	public XdmUploadResponse uploadFile(XdmUploadRequest request, Transaction transaction) throws EhrException;

	public XdmUploadResponse uploadXdmDirect(XdmDirectImportRequest request) throws EhrException;

	public XdmUploadResponse uploadCertificate(XdmDecryptRequest request, Transaction transaction) throws EhrException;

	/**
	 * Takes the base request type, whose own field is only the directory ID, so an implementation
	 * has just that to identify what to remove.
	 */
	public void removeFile(XdmRequest request) throws EhrException;
	
	public XdmPatientOnMediaResponse getPatientOnMedia(XdmPatientOnMediaRequest request) throws EhrException;
	
	public XdmPatientContentOnMediaResponse getPatientContentOnMedia(XdmPatientContentOnMediaRequest request) throws EhrException;

	/**
	 * The request carries both the patient found on the media and the matching patient on the
	 * system, plus the arrays of folders and documents chosen for import.
	 */
	public XdmImportPatientContentResponse importPatientContentFromMedia(XdmImportPatientContentRequest request) throws EhrException;
}
