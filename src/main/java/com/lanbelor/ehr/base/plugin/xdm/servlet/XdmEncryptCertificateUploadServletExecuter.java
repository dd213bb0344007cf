/*
 * Handles a multipart upload of the key files used to encrypt and sign an XDM export. The entry
 * method checks the action name. The upload method then validates the text parameters, parses the
 * multipart body to find the certificate and signature files, and checks that each type has the
 * files it needs. It copies everything into an XdmEncryptRequest and passes it to the XDM export
 * plugin access held by the session, whose response supplies the download URL written back to the
 * client. Timing and log entries go to the given Transaction, with a child timer for the parsing
 * and validation phase.
 */
package com.lanbelor.ehr.base.plugin.xdm.servlet;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.loader.UploadLoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdm.access.XdmExportPluginAccess;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmEncryptRequest;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmExportContentResponse;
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

/**
 * <p>The <code>XdmEncryptCertificateUploadServletExecuter</code> implements the servlet upload for the 
 * certificate or keystore file for the encryption.</p> 
 * 
 *
 */
public class XdmEncryptCertificateUploadServletExecuter implements EhrBasePluginServletExecuter {
	
	public static final String ACTION_CERTIFICATE_UPLOAD = "xdmEncryptCertificateUpload";

	public XdmEncryptCertificateUploadServletExecuter(){
	}
	
	@Override
	public void executeServletRequest(LoaderData ld, EhrSessionBase session, Transaction t) throws Exception {
    	String action = ld.getParameter("Act");
    	if(!action.equals(ACTION_CERTIFICATE_UPLOAD)){
    		t.addError("XdmEncryptCertificateUploadServletExecuter.executeServletRequest: " +
    				"found ACTION= " + action + "expected ACTION= " + ACTION_CERTIFICATE_UPLOAD);
    		throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
    	}
    	// The cast requires that an upload request reach this executer as an UploadLoaderData; any
    	// other LoaderData fails with a ClassCastException.
    	upload((UploadLoaderData)ld, session, t);
	}
	
	public void upload(UploadLoaderData ld, EhrSessionBase session, Transaction t) 
		throws EhrException, IOException, FileUploadException {
		TransactionTimer transaction = t.addTimerChild(
				"XdmEncryptCertificateUploadServletExecuter.upload");
		TransactionTimer transaction_upload = transaction.addChild(
				"XdmEncryptCertificateUploadServletExecuter.upload: ServletFileUpload");
		
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		
		// The directory ID is mandatory, while the file parameter read next may be null and is
		// passed on unchecked.
		String id = ld.getParameter("id");
		if(id == null || id.length() == 0){
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", 
					"IllegalArgumentException"), "No Directory ID provided!");
		}		
		String file = ld.getParameter("file");
		
		String certificateType = ld.getParameter("certificateType");
		if(certificateType == null || certificateType.length() == 0){
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", 
					"IllegalArgumentException"), "No Certificate Type provided!");
		}		
		String signatureType = ld.getParameter("signatureType");
		if(signatureType == null || signatureType.length() == 0){
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", 
					"IllegalArgumentException"), "No Signature Type provided!");
		}		
		String certificateAlias = ld.getParameter("certificateAlias");
		String certificatePassword = ld.getParameter("certificatePassword");
		// A password is required for every certificate type except SYMMETRIC, compared ignoring
		// case; for example "JKS CRYPT" with an empty password is rejected here, before the body
		// is parsed.
		if(!certificateType.equalsIgnoreCase("SYMMETRIC") && (
				certificatePassword == null || certificatePassword.length() == 0)){
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", 
					"IllegalArgumentException"), "No Certificate Password provided!");
		}		
		String signatureAlias = ld.getParameter("signatureAlias");
		String signaturePassword = ld.getParameter("signaturePassword");
		// Unlike the other type checks, this one matches "JKS SIGN" exactly, case included; other
		// signature types may omit the password.
		if(signatureType.equals("JKS SIGN") && (
				signaturePassword == null || signaturePassword.length() == 0)){
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", 
					"IllegalArgumentException"), "No Signature Password provided!");
		}		
		
		FileItem certificateFile = null;
		FileItem signatureFile = null;
		// The loop keeps the last item per field name, so a repeated certificateFile or
		// signatureFile field replaces the earlier one; items with other names are ignored.
		List<FileItem> items = upload.parseRequest(ld.getReq());
		t.addInfo("XdmEncryptCertificateUploadServletExecuter.upload: items.size= " + items.size());
		for(FileItem item : items){
			if(item.getFieldName() != null && item.getFieldName().equals("certificateFile")){
				certificateFile = item;
			}
			if(item.getFieldName() != null && item.getFieldName().equals("signatureFile")){
				signatureFile = item;
			}
		}

		// File checks follow parsing because the uploaded files are only known from the multipart
		// items; a SYMMETRIC key and a JKS CRYPT certificate both need the certificateFile item.
		if(certificateType.equalsIgnoreCase("JKS CRYPT") && certificateFile == null){
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", 
					"IllegalArgumentException"), "No Certificate File provided!");
		}		
		if(certificateType.equalsIgnoreCase("SYMMETRIC") && certificateFile == null){
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", 
					"IllegalArgumentException"), "No Symetric Key File provided!");
		}		
		if(signatureType.equalsIgnoreCase("JKS SIGN") && signatureFile == null){
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", 
					"IllegalArgumentException"), "No Signature File provided!");
		}		

		transaction_upload.stopTimer();
		
		t.addInfo("XdmEncryptCertificateUploadServletExecuter.id: " + id);
		t.addInfo("XdmEncryptCertificateUploadServletExecuter.file: " + file);
		
		t.addInfo("XdmEncryptCertificateUploadServletExecuter.certificateType: " + certificateType);
		t.addInfo("XdmEncryptCertificateUploadServletExecuter.certificateAlias: " + certificateAlias);
		// Only whether a password was given is logged, as "****" or "null", never its value.
		t.addInfo("XdmEncryptCertificateUploadServletExecuter.certificatePassword: " + (certificatePassword != null ? "****" : null));
		t.addInfo("XdmEncryptCertificateUploadServletExecuter.signatureType: " + signatureType);
		t.addInfo("XdmEncryptCertificateUploadServletExecuter.signatureAlias: " + signatureAlias);
		t.addInfo("XdmEncryptCertificateUploadServletExecuter.signaturePassword: " + (signaturePassword != null ? "****" : null));
		
        XdmEncryptRequest request = new XdmEncryptRequest(id, file);

		request.setCertificateType(certificateType);
		request.setSignatureType(signatureType);
		// The request gets each file's name as reported by the file item and an input stream from
		// it; types that need no file leave these null.
		if(certificateFile != null){
			request.setCertificateFilename(certificateFile.getName());
			request.setCertificateInputStream(certificateFile.getInputStream());
		}
		if(signatureFile != null){
			request.setSignatureFilename(signatureFile.getName());
			request.setSignatureInputStream(signatureFile.getInputStream());
		}
		request.setCertificateAlias(certificateAlias);
		request.setCertificatePassword(certificatePassword);
		request.setSignatureAlias(signatureAlias);
		request.setSignaturePassword(signaturePassword);
    	
        // The plugin access is looked up by name in the session and cast, so the session must hold
        // an XdmExportPluginAccess under that name.
        XdmExportPluginAccess pluginAccess = (XdmExportPluginAccess)session.
    		getPluginAccess("XdmExportPlugin");
        
        XdmExportContentResponse response = pluginAccess.uploadCertificate(request, t);
        // Nests the plugin's own timer under this method's timer so the plugin call appears inside
        // this transaction.
        transaction.addChild(response.getTransactionTimer());
        
        t.addInfo("XdmEncryptCertificateUploadServletExecuter.response: URL = " + response.getDownloadUrl());
        t.addInfo("XdmEncryptCertificateUploadServletExecuter.response: directoryID = " + response.getDir());
        t.addInfo("XdmEncryptCertificateUploadServletExecuter.response: file = " + response.getFile());
        
        OutputStream out = ld.getOutStream();
        // The whole response body is the download URL wrapped as "url=" and ";", encoded as UTF-8;
        // a URL U yields the bytes of "url=U;".
        out.write(("url=" + response.getDownloadUrl() + ";").getBytes("UTF-8"));
        out.flush();
        
        // The SUCCESS stop is reached only when every step above completed without an exception.
        transaction.stopTimer("SUCCESS");
	}
}
