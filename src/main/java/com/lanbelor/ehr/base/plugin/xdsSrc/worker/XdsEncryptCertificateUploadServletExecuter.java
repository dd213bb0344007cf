/*
 * Accepts a multipart servlet upload of an encryption certificate or key and an optional signature
 * certificate, and hands them to the XDS source plugin. executeServletRequest checks the Act
 * parameter, then delegates to upload. upload validates the type and password parameters and
 * parses the multipart body to pick out the certificateFile and signatureFile parts. It then
 * requires the files each type needs and builds an XdsCertificateUploadRequest for
 * uploadEncryptCertificate. The reply is written back as "id=<directoryID>;". Two transaction
 * timers record the whole upload and its parsing and validation phase.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.loader.UploadLoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsSrc.XdsSrcPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsCertificateUploadRequest;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsCertificateUploadResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.archive.log.transaction.TransactionTimer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class XdsEncryptCertificateUploadServletExecuter implements EhrBasePluginServletExecuter {

	/**
	 * Value the Act request parameter must carry for this executer to run.
	 */
	public final static String ACTION_CERTIFICATE_UPLOAD = "xdsEncryptCertificateUpload";

	@Override
	public void executeServletRequest(LoaderData ld, EhrSessionBase session, Transaction t) throws Exception {
		// Act must be present: a null action makes the equals call below throw before the mismatch
		// branch is reached.
		String action = ld.getParameter("Act");

		if (!action.equals(ACTION_CERTIFICATE_UPLOAD)) {
			t.addError("XdsEncryptCertificateUploadServletExecuter.executeServletRequest: "
					+ "found ACTION= " + action + "expected ACTION= " + ACTION_CERTIFICATE_UPLOAD);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}

		// The cast requires the loader data to be an UploadLoaderData, since upload needs its
		// request and output stream.
		upload((UploadLoaderData) ld, session, t);
	}

	@SuppressWarnings("unchecked")
	public void upload(UploadLoaderData ld, EhrSessionBase session, Transaction t)
			throws EhrException, IOException,	FileUploadException{
		// The outer timer spans the whole upload; the child timer covers only parsing and
		// validation and is stopped once all checks pass.
		TransactionTimer transaction = t.addTimerChild("XdsEncryptCertificateUploadServletExecuter.upload");
		TransactionTimer transaction_upload = transaction.addChild("XdsEncryptCertificateUploadServletExecuter.upload: ServletFileUpload");

		// Commons-fileupload with its default disk factory settings decides whether each part is
		// held in memory or in a temporary file.
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);

		String certificateType = ld.getParameter("certificateType");
		if (certificateType == null || certificateType.length() == 0) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate Type provided!");
		}

		String signatureType = ld.getParameter("signatureType");
		if (signatureType == null || signatureType.length() == 0) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Signature Type provided!");
		}

		String certificateAlias = ld.getParameter("certificateAlias");
		String certificatePassword = ld.getParameter("certificatePassword");
		// A password is required for every certificate type except SYMMETRIC, compared
		// case-insensitively: "JKS CRYPT" without a password fails here, while "symmetric" without
		// one passes.
		if (!certificateType.equalsIgnoreCase("SYMMETRIC")) {
			if (certificatePassword == null || certificatePassword.length() == 0) {
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate Password provided!");
			}
		}
		
		String signatureAlias = ld.getParameter("signatureAlias");
		String signaturePassword = ld.getParameter("signaturePassword");
		
		// This comparison is case-sensitive, unlike the file check further down: "jks sign" skips
		// the password requirement here but still needs a signature file there.
		if(signatureType.equals("JKS SIGN")){
			if(signaturePassword == null || signaturePassword.length() == 0)
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Signature Password provided!");
		}	
		
		FileItem certificateFile = null;
		FileItem signatureFile = null;
		// The body is parsed only after the parameter checks, so a request with missing parameters
		// fails before any file part is read.
		List<FileItem> items = upload.parseRequest(ld.getReq());
		t.addInfo("XdsEncryptCertificateUploadServletExecuter.upload: items.size= " + items.size());
		// Each later part with the same field name replaces an earlier one, so only the last
		// certificateFile and signatureFile parts are used.
		for (FileItem item : items) {
			if (item.getFieldName() != null && item.getFieldName().equals("certificateFile")) {
				certificateFile = item;
			}
			
			if (item.getFieldName() != null && item.getFieldName().equals("signatureFile")) {
				signatureFile = item;
			}
		}

		// A certificate file is required only for JKS CRYPT and SYMMETRIC; any other type
		// continues without one, and no filename or stream is then set on the request.
		if (certificateType.equalsIgnoreCase("JKS CRYPT")) {
			if (certificateFile == null) {
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate File provided!");
			}
		} 
		else if (certificateType.equalsIgnoreCase("SYMMETRIC")) {
			if (certificateFile == null) {
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Symetric Key File provided!");
			} 
		}
		
		if(signatureType.equalsIgnoreCase("JKS SIGN")){
			if(signatureFile == null)
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Signature File provided!");
		}

		transaction_upload.stopTimer();

		t.addInfo("XdsEncryptCertificateUploadServletExecuter.certificateType: " + certificateType);
		t.addInfo("XdsEncryptCertificateUploadServletExecuter.certificateAlias: " + certificateAlias);
		// Passwords are never written to the log; only whether one was given is recorded, as the
		// mask or null.
		t.addInfo("XdsEncryptCertificateUploadServletExecuter.certificatePassword: " + (certificatePassword != null ? "******" : null));
		
		t.addInfo("XdsEncryptCertificateUploadServletExecuter.signatureType: " + signatureType);
		t.addInfo("XdsEncryptCertificateUploadServletExecuter.signatureAlias: " + signatureAlias);
		t.addInfo("XdsEncryptCertificateUploadServletExecuter.signaturePassword: " + (signaturePassword != null ? "******" : null));

		XdsCertificateUploadRequest request = new XdsCertificateUploadRequest();
		request.setCertificateType(certificateType);
		request.setSignatureType(signatureType);
		
		// The request carries input streams opened on the uploaded parts, so the plugin reads the
		// file contents from them.
		if (certificateFile != null) {
			request.setCertificateFilename(certificateFile.getName());
			request.setCertificateInputStream(certificateFile.getInputStream());
		}
		
		if (signatureFile != null) {
			request.setSignatureFilename(signatureFile.getName());
			request.setSignatureInputStream(signatureFile.getInputStream());
		}

		request.setCertificateAlias(certificateAlias);
		request.setCertificatePassword(certificatePassword);
		
		request.setSignatureAlias(signatureAlias);
		request.setSignaturePassword(signaturePassword);
		
		// The plugin access is looked up under the name "XdsSrcPlugin" and cast; the timer
		// returned with its response is attached under the outer timer.
		XdsCertificateUploadResponse response = ((XdsSrcPluginAccess) session.getPluginAccess("XdsSrcPlugin")).uploadEncryptCertificate(request);
		transaction.addChild(response.getTransactionTimer());

		OutputStream out = ld.getOutStream();
		// The reply body is the directory id wrapped as a key-value pair, e.g. an id of 42 is sent
		// as the UTF-8 bytes of "id=42;".
		out.write(("id=" + response.getDirectoryID() + ";").getBytes("UTF-8"));
		out.flush();
		// The outer timer is stopped with SUCCESS only after the reply has been written and
		// flushed.
		transaction.stopTimer("SUCCESS");
	}

}
