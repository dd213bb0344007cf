/*
 * Handles a multipart upload of one file. executeServletRequest checks the request's "Act"
 * parameter against ACTION and only then casts the loader data to UploadLoaderData for
 * _uploadFile. _uploadFile parses the multipart body and requires exactly one item. It passes that
 * item's stream to the session's "XdsSrcPlugin" access object and writes quoted key="value" pairs
 * describing the stored file to the response stream. Timing nests under one parent timer, with a
 * child for parsing and a child taken from the plugin's response.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.loader.UploadLoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsSrc.XdsSrcPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUploadRsp;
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

public class XdsSrcFileUplServletExecuter implements EhrBasePluginServletExecuter {

	/**
	 * Value the "Act" request parameter must equal for this executer to run.
	 */
	public static final String ACTION = "uploadFile";

	/* --- --- --- implements  --- --- --- */

	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter#executeServletRequest(com.lanbelor.ehr.base.loader.LoaderData, com.lanbelor.ehr.base.session.EhrSessionBase, com.melvitro.archive.log.transaction.Transaction)
	 */
	public void executeServletRequest(
		LoaderData ld,
		EhrSessionBase session,
		Transaction t)
		throws Exception {
		String action = ld.getParameter("Act");
		// A mismatch is logged to the transaction and raises an EhrException before the body is
		// parsed.
		if (!action.equals(ACTION)) {
			t.addError("XdsSrcFileUplServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		// The cast relies on the loader having supplied upload-capable data for this action.
		_uploadFile((UploadLoaderData)ld, session, t);
	}

	/* --- --- --- local  --- --- --- */

	private void _uploadFile(
		UploadLoaderData ld,
		EhrSessionBase session,
		Transaction t)
		throws EhrException, IOException, FileUploadException {
		TransactionTimer uploadTimer = t.addTimerChild("XdsSrcFileUplServletExecuter._uploadFile");

		TransactionTimer parseTimer = uploadTimer.addChild("XdsSrcFileUplServletExecuter._uploadFile: ServletFileUpload");
		// configuration: using the tmp-directory defined by the Java Virtual Machine
		FileItemFactory factory = new DiskFileItemFactory();
		// create a new file upload handler
		ServletFileUpload upload = new ServletFileUpload(factory);
		// parse the request
		List items = upload.parseRequest(ld.getReq());
		t.addFine("XdsSrcFileUplServletExecuter._uploadFile: items.size= " + items.size());
		// Commons FileUpload returns plain form fields as items too, so a form with one file plus
		// any extra field fails here just like an empty upload.
		if (items.size() != 1) {
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_OR_MORE_THEN_ONE_FILE_UPLOADED");
		}
		FileItem item = (FileItem) items.get(0);
		t.addInfo("XdsSrcFileUplServletExecuter._uploadFile: " + item.getContentType());
		t.addInfo("XdsSrcFileUplServletExecuter._uploadFile: " + item.getFieldName());
		t.addInfo("XdsSrcFileUplServletExecuter._uploadFile: " + item.getName());
		t.addInfo("XdsSrcFileUplServletExecuter._uploadFile: " + item.getSize());
		// Parse timing ends here, so the plugin's storage work is not counted in it.
		parseTimer.stopTimer();

		// get the file
		InputStream in = item.getInputStream();
		// When no stream comes back, nothing is written to the response, yet the timer still stops
		// with "SUCCESS".
		if (in != null) {
			XdsSrcUploadRsp rsp =
				((XdsSrcPluginAccess)session.getPluginAccess("XdsSrcPlugin")).
				uploadFile(in, t);
			// Attaching the plugin's own timer nests its timings inside this request's trace.
			uploadTimer.addChild(rsp.getTransactionTimer());
			String fileID = rsp.getFileID();
			t.addInfo("XdsSrcFileUplServletExecuter._uploadFile: fileID= " + fileID);
			String rspInfo =
				"status=\"success\" " 
					+ "fileID=\"" + fileID + "\" " 
					+ "clientFilename=\"" + item.getName() + "\" "
					+ "serverFilename=\"" + rsp.getFileName() + "\" "
					+ "filesize=\"" + rsp.getFileSize() + "\" "
					+ "mimeType=\"" + (rsp.getMimeType() == null ? item.getContentType() : rsp.getMimeType()) + "\" " 
					+ "formatCode=\"" + rsp.getFormatCode() + "\"";
			OutputStream out = ld.getOutStream();
			// The body is a run of attribute-style pairs such as status="success" fileID="..."
			// with no enclosing element.
			out.write(rspInfo.getBytes());
			out.flush();
		}
		uploadTimer.stopTimer("SUCCESS");
	}

}
