/*
 * Accepts an HTTP multipart upload holding exactly one XDM file and passes its stream to the
 * session's XdmImportPlugin. executeServletRequest verifies the Act parameter; upload then parses
 * the body, rejects any part count other than one, wraps the part in an XdmUploadRequest and
 * writes the plugin's result back as a semicolon-separated line. Two nested timers track the
 * parsing step and the whole upload.
 */
package com.lanbelor.ehr.base.plugin.xdm.servlet;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.loader.UploadLoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdm.access.XdmImportPluginAccess;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmUploadRequest;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmUploadResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.archive.log.transaction.TransactionTimer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Servlet Exec to do the XDM file upload
 * used by Http-Servlet
 */
public class XdmImportFileUploadServletExecuter implements EhrBasePluginServletExecuter {
  
  /**
   * Value the Act parameter must carry for this executer to run.
   */
  public static final String ACTION_XDM_UPLOAD = "xdmUpload";
  
  public XdmImportFileUploadServletExecuter() {
  }

  
  
  
  public void executeServletRequest(LoaderData ld, EhrSessionBase session, Transaction t) throws Exception {
    
    String action = ld.getParameter("Act");
    // Act is compared with action.equals, so it must be present; any other value is logged and
    // rejected with ACTION_MISSMATCH.
    if (!action.equals(ACTION_XDM_UPLOAD)) {
      t.addError("XdmImportFileUploadServletExecuter.executeServletRequest: found ACTION= "+action+"expected ACTION= "+ACTION_XDM_UPLOAD);
      throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC,"ACTION_MISSMATCH");
    }
    
    // The caller must pass an UploadLoaderData, since upload reads the raw request and the output
    // stream from it.
    upload((UploadLoaderData)ld, session, t);

  }




  public void upload(UploadLoaderData ld, EhrSessionBase session, Transaction t) throws EhrException, IOException, FileUploadException {

    TransactionTimer transaction = t.addTimerChild("XdmImportFileUploadServletExecuter.upload");
    TransactionTimer transaction_upload = transaction.addChild("XdmImportFileUploadServletExecuter.upload: ServletFileUpload");

    // Default DiskFileItemFactory settings keep small parts in memory and write larger ones to
    // temporary files.
    FileItemFactory factory = new DiskFileItemFactory();
    ServletFileUpload upload = new ServletFileUpload(factory);

    
    List items = upload.parseRequest(ld.getReq());
    t.addFine("XdmImportFileUploadServletExecuter.upload: items.size= "+items.size());

    // Exactly one part is accepted; parseRequest also returns ordinary form fields as parts, so an
    // empty body or a form sending a field beside the file is rejected.
    if (items.size()!=1) {
      throw new EhrException(EhrExceptionCode.XDSSRC, "NO_OR_MORE_THEN_ONE_FILE_UPLOADED");
    }
    
    FileItem item = (FileItem)items.get(0);
    t.addInfo("XdmImportFileUploadServletExecuter.upload: "+item.getContentType());
    t.addInfo("XdmImportFileUploadServletExecuter.upload: "+item.getFieldName());
    t.addInfo("XdmImportFileUploadServletExecuter.upload: "+item.getName());
    t.addInfo("XdmImportFileUploadServletExecuter.upload: "+item.getSize());
    // Parsing and logging of the part end here; the plugin call is timed separately through the
    // response's own timer.
    transaction_upload.stopTimer();
    
    InputStream in = item.getInputStream();
    // A null stream skips the plugin call and writes no reply, yet the outer timer still stops
    // with SUCCESS.
    if (in!=null) {
      XdmUploadRequest request = new XdmUploadRequest();
      request.setFilename(item.getName());
      request.setInputStream(in);
      
      // do upload via XdmImportPlugin
      XdmImportPluginAccess access = (XdmImportPluginAccess) session.getPluginAccess("XdmImportPlugin");
      // The session supplies the plugin by the name XdmImportPlugin; uploadFile receives the
      // transaction t for its own logging.
      XdmUploadResponse response = access.uploadFile(request, t);
      
      // Nests the plugin's timing under this upload's outer timer.
      transaction.addChild(response.getTransactionTimer());
      
      t.addInfo("XdmImportFileUploadServletExecuter.upload: directoryID= "+response.getDirectoryID());
      
      OutputStream out = ld.getOutStream();
      // Same reply format as the certificate upload: id, encrypted, encryptionMethod and
      // signatureMethod as key=value pairs, each ended by a semicolon, encoded in the platform
      // default charset.
      out.write(new String("id="+response.getDirectoryID()+
                           ";encrypted="+response.isEncrypted()+
                           ";encryptionMethod="+response.getEncryptionMethod()+
                           ";signatureMethod="+response.getSignatureMethod()+";").getBytes());
      out.flush();
    }
    
    transaction.stopTimer("SUCCESS");
  }
  

}
