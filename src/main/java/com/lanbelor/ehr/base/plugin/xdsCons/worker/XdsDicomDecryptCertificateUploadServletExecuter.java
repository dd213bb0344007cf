/*
 * Accepts a multipart upload of a DICOM decryption certificate or key. After the Act check, upload
 * validates the store id, certificate type, password and signature settings from the loader
 * parameters, then takes the certificateFile part from the parsed multipart body. It builds an
 * XdsDecryptRequest from these values and sends it to the XdsConsPlugin's
 * uploadDicomDecryptCertificate. The plugin's response timer is nested under this transaction's
 * timer, and the returned store ID is written back as the plain text id=<storeID>;. A failed check
 * throws an EhrException before the plugin is called.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.loader.UploadLoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsDecryptRequest;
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
 * Handle Uploaded DicomDecryptCertificate
 *
 */
public class XdsDicomDecryptCertificateUploadServletExecuter  implements EhrBasePluginServletExecuter
{
	public static final String ACTION_CERTIFICATE_UPLOAD = "xdsDicomDecryptCertificateUpload";

	/**
	 * Executes the certificate upload  request.
	 * 
	 * @param ld EHR Loader Data
	 */
	public void executeServletRequest(	final LoaderData ld, EhrSessionBase session, Transaction t ) throws Exception
	{
		// Act must equal xdsDicomDecryptCertificateUpload exactly. Otherwise the mismatch is
		// logged and ACTION_MISSMATCH is thrown.
		final String action = ld.getParameter("Act");
		
		// check ACTION Parameter
		if (!action.equals(XdsDicomDecryptCertificateUploadServletExecuter.ACTION_CERTIFICATE_UPLOAD)){
			t.addError(
				"XdsDicomDecryptCertificateUploadServletExecuter.executeServletRequest: found "+
				"ACTION"+"= "+action+
				"expected ACTION= "+XdsDicomDecryptCertificateUploadServletExecuter.ACTION_CERTIFICATE_UPLOAD			
			);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC,"ACTION_MISSMATCH");
		}
		
		// The cast requires the loader to have supplied an UploadLoaderData for this action; any
		// other LoaderData fails with ClassCastException.
		upload((UploadLoaderData) ld,session,t);
	}

	
	public void upload (UploadLoaderData ld, final EhrSessionBase session, final Transaction t) throws EhrException, IOException, FileUploadException
	{
		// transaction times the whole upload. Its child transaction_upload covers only parameter
		// checks, multipart parsing and the file checks, and is stopped once those pass.
		final TransactionTimer transaction= t.addTimerChild("XdsDicomDecryptCertificateUploadServletExecuter.upload");
		
		final TransactionTimer transaction_upload= transaction.addChild("XdsDicomDecryptCertificateUploadServletExecuter.upload: ServletFileUpload");

		FileItemFactory factory = new DiskFileItemFactory();

		ServletFileUpload upload = new ServletFileUpload(factory);
		
    String id = ld.getParameter("id");
		if (id == null || id.length() == 0)
 			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException","IllegalArgumentException"),"No StoreID provided!");
    
    String certificateType = ld.getParameter("certificateType");
		if (certificateType == null || certificateType.length() == 0)
 			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException","IllegalArgumentException"),"No Certificate Type provided!");
   
    String signatureType = ld.getParameter("signatureType");
		// An empty value or the literal text null both become a real null, so the request then
		// carries no signature type.
		if (signatureType == null || signatureType.length() == 0 || signatureType.equals("null"))	signatureType = null;
    
    String certificateAlias = ld.getParameter("certificateAlias");
    
    String certificatePassword = ld.getParameter("certificatePassword");
		// Symmetric key doesn't need a password
		if (!certificateType.equalsIgnoreCase("SYMMETRIC") && (certificatePassword == null || certificatePassword.length() == 0))
 			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException","IllegalArgumentException"),"No Certificate Password provided!");

		// Only the exact lowercase string true enables signature validation. True, 1 or a missing
		// parameter all give false.
		boolean isSignatureValidate = "true".equals(ld.getParameter("signatureValidate"));
    			
		// Can be null for certificate types other than JKS CRYPT and SYMMETRIC
		FileItem certificateFile = null;
				
		/* First, collect all file uploads */

		List<FileItem> items = upload.parseRequest(ld.getReq());
		t.addInfo("XdsDicomDecryptCertificateUploadServletExecuter.upload: items.size= "+ items.size());
		// Every part is scanned, and each one named certificateFile replaces the previous match,
		// so when there are duplicates the last one wins. Parts with other names are ignored.
		for (FileItem item : items) 
		{
			if (item.getFieldName() != null && item.getFieldName().equals("certificateFile"))
				certificateFile = item;
		}

		// JKS CRYPT certificates and symmetric keys need an uploaded file
		if (certificateType.equalsIgnoreCase("JKS CRYPT") && certificateFile == null)
 			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException","IllegalArgumentException"),"No Certificate File provided!");
		
		// Types compare case-insensitively, so jks crypt or symmetric also require a file. For any
		// other type a missing file is allowed and the request goes out without one.
		if (certificateType.equalsIgnoreCase("SYMMETRIC") && certificateFile == null)
 			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException","IllegalArgumentException"),"No Symetric Key File provided!");
		
		transaction_upload.stopTimer();
			
		t.addInfo("XdsDicomDecryptCertificateUploadServletExecuter.id: "+ id);
		t.addInfo("XdsDicomDecryptCertificateUploadServletExecuter.certificateType: "+ certificateType);
		t.addInfo("XdsDicomDecryptCertificateUploadServletExecuter.signatureType: "+ signatureType);
		t.addInfo("XdsReportDecryptCertificateUploadServletExecuter.signatureValidate: "+ isSignatureValidate);
		
		XdsDecryptRequest request = new XdsDecryptRequest(id);
		request.setCertificateType(certificateType);
		request.setSignatureType(signatureType);
		request.setSignatureValidate(isSignatureValidate);

		// The filename and input stream come from the uploaded part only when one was found. The
		// stream is opened here and passed on inside the request.
		if (certificateFile != null)
		{
			request.setCertificateFilename(certificateFile.getName());
			request.setCertificateInputStream(certificateFile.getInputStream());
		}
		
		// Alias and password are passed as received. The alias may be null, and for SYMMETRIC the
		// password may be null or empty.
		request.setCertificateAlias(certificateAlias);
		request.setCertificatePassword(certificatePassword);
		
		XdsConsPluginAccess plug = (XdsConsPluginAccess)session.getPluginAccess("XdsConsPlugin");	
		EhrXdsIRetrRsp response = plug.uploadDicomDecryptCertificate( request );
		// Nesting the plugin's timer under this upload's timer shows the plugin time as part of
		// the whole upload in the transaction log.
		transaction.addChild(response.getTransactionTimer());
		t.addInfo("XdsDicomDecryptCertificateUploadServletExecuter.response: storeID= "+ response.getStoreID());
		final OutputStream out= ld.getOutStream();			
 		// The reply body is id=<storeID>; in the platform default charset, for example id=42; for
 		// store ID 42. It is flushed but not closed here.
 		out.write(new String("id="+response.getStoreID()+";").getBytes());			
 		out.flush();
					
		// The SUCCESS stop is reached only when every step above completed without an exception.
		transaction.stopTimer("SUCCESS");
	}
}
