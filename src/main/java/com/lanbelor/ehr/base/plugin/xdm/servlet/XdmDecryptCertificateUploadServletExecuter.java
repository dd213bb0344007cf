/*
 * Handles an HTTP multipart request that supplies a certificate or symmetric key for an XDM upload
 * already stored under a directory ID. executeServletRequest checks the action parameter and hands
 * the loader data, cast to UploadLoaderData, to upload. upload validates the query parameters,
 * takes the certificateFile part from the multipart body, builds an XdmDecryptRequest and passes
 * it to the session's XdmImportPlugin. The plugin's response is written back as one
 * semicolon-separated key=value line, and its timer is nested under this executer's transaction
 * timer.
 */
package com.lanbelor.ehr.base.plugin.xdm.servlet;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.loader.UploadLoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdm.access.XdmImportPluginAccess;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmDecryptRequest;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmUploadResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.archive.log.transaction.TransactionTimer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Servlet Exec to do the Certificate Upload 
 * used by Http-Servlet
 */
public class XdmDecryptCertificateUploadServletExecuter implements EhrBasePluginServletExecuter {
  
  /**
   * Value the Act parameter must carry for this executer to run.
   */
  public static final String ACTION_CERTIFICATE_UPLOAD = "xdmDecryptCertificateUpload";
  
  public XdmDecryptCertificateUploadServletExecuter() {
  }

  
  
  
  public void executeServletRequest(LoaderData ld, EhrSessionBase session, Transaction t) throws Exception {
    
    String action = ld.getParameter("Act");
    // Act is compared with action.equals, so it must be present; any other value is logged on the
    // transaction and rejected with ACTION_MISSMATCH.
    if (!action.equals(ACTION_CERTIFICATE_UPLOAD)) {
      t.addError("XdmDecryptCertificateUploadServletExecuter.executeServletRequest: found ACTION= "+action+"expected ACTION= "+ACTION_CERTIFICATE_UPLOAD);
      throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC,"ACTION_MISSMATCH");
    }
    
    // The caller must pass an UploadLoaderData, because upload reads the raw request and the
    // output stream from it.
    upload((UploadLoaderData)ld, session, t);

  }




  /**
   * Parameters are checked before the body is parsed, so a request without id or certificateType
   * fails before any file is read; the reply line is written only after the plugin call returns.
   */
  public void upload(UploadLoaderData ld, EhrSessionBase session, Transaction t) throws EhrException, IOException, FileUploadException {

    // The outer timer covers the whole upload; the inner one covers only parameter checks and
    // multipart parsing and is stopped once the file part has been looked up.
    TransactionTimer transaction = t.addTimerChild("XdmDecryptCertificateUploadServletExecuter.upload");
    TransactionTimer transaction_upload = transaction.addChild("XdmDecryptCertificateUploadServletExecuter.upload: ServletFileUpload");

    // DiskFileItemFactory with default settings keeps small parts in memory and writes larger ones
    // to temporary files.
    FileItemFactory factory = new DiskFileItemFactory();
    ServletFileUpload upload = new ServletFileUpload(factory);


    // Parse Parameter
    String id = ld.getParameter("id");
    if (id==null || id.length() == 0) {
      throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Directory ID provided!");
    }
    String file = ld.getParameter("file");
    String certificateType = ld.getParameter("certificateType");
    if (certificateType==null || certificateType.length() == 0) {
      throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate Type provided!");
    }
    String signatureType = ld.getParameter("signatureType");
    // The literal text "null" is treated like a missing or empty value, so the request then
    // carries no signature type.
    if (signatureType==null || signatureType.length() == 0 || signatureType.equals("null")) {
      signatureType = null;
    }
    String certificateAlias = ld.getParameter("certificateAlias");
    String certificatePassword = ld.getParameter("certificatePassword");
    // Every type except SYMMETRIC, compared ignoring case, needs a non-empty password; for
    // SYMMETRIC the password is passed on as given, possibly null.
    if (!certificateType.equalsIgnoreCase("SYMMETRIC")) {
      // symetric keys need no password
      if (certificatePassword==null || certificatePassword.length() == 0) {
        throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate Password provided!");
      }
    }

    // Parse File
    FileItem certificateFile = null;
    // When several parts are named certificateFile, the loop keeps the last one; parts with other
    // names are ignored.
    List items = upload.parseRequest(ld.getReq());
    t.addInfo("XdmDecryptCertificateUploadServletExecuter.upload: items.size= "+items.size());
    for (Iterator iter = items.iterator(); iter.hasNext();) {
      FileItem item = (FileItem) iter.next();
      if (item.getFieldName()!=null && item.getFieldName().equals("certificateFile")) {
        certificateFile = item;
      }
    }
    // A file is required only for JKS CRYPT and SYMMETRIC; for any other type a missing file is
    // allowed and the request carries no certificate stream.
    if (certificateType.equalsIgnoreCase("JKS CRYPT")) {
      if (certificateFile==null) {
        throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate File provided!");
      }
    }
    if (certificateType.equalsIgnoreCase("SYMMETRIC")) {
      if (certificateFile==null) {
        throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Symetric Key File provided!");
      }
    }
    transaction_upload.stopTimer();
   
    t.addInfo("XdmDecryptCertificateUploadServletExecuter.id: "+id);
    t.addInfo("XdmDecryptCertificateUploadServletExecuter.file: "+file);
    t.addInfo("XdmDecryptCertificateUploadServletExecuter.certificateType: "+certificateType);
    t.addInfo("XdmDecryptCertificateUploadServletExecuter.signatureType: "+signatureType);
   
    // create upload request
    XdmDecryptRequest request = new XdmDecryptRequest(id);
    request.setCertificateType(certificateType);
    request.setSignatureType(signatureType);
    // Filename and stream are set only when a file part was found; the stream is handed to the
    // plugin unread.
    if (certificateFile!=null) {
      request.setCertificateFilename(certificateFile.getName());
      request.setCertificateInputStream(certificateFile.getInputStream());
    }
    // Alias and password are passed on unchecked, so either may be null here.
    request.setCertificateAlias(certificateAlias);
    request.setCertificatePassword(certificatePassword);

    
    // do upload via XdmImportPlugin
    XdmImportPluginAccess access = (XdmImportPluginAccess) session.getPluginAccess("XdmImportPlugin");
    // The plugin is looked up by the name XdmImportPlugin and cast to XdmImportPluginAccess;
    // uploadCertificate receives the transaction t for its own logging.
    XdmUploadResponse response = access.uploadCertificate(request, t);
    
    // Nests the plugin's timing under this upload's outer timer.
    transaction.addChild(response.getTransactionTimer());
    
    t.addInfo("XdmDecryptCertificateUploadServletExecuter.response: directoryID= "+response.getDirectoryID());
    
    OutputStream out = ld.getOutStream();
    // The reply is a single line such as
    // id=D1;encrypted=false;encryptionMethod=null;signatureMethod=null; with null values printed
    // as "null"; getBytes uses the platform default charset.
    out.write(new String("id="+response.getDirectoryID()+
                         ";encrypted="+response.isEncrypted()+
                         ";encryptionMethod="+response.getEncryptionMethod()+
                         ";signatureMethod="+response.getSignatureMethod()+
            ";").getBytes());
    out.flush();
    
    // Reached only when no step above threw.
    transaction.stopTimer("SUCCESS");
  }
  

}
