/*
 * Accepts a multipart servlet upload of one signature certificate and passes it to the XDS source
 * plugin. executeServletRequest checks the Act parameter, then delegates to upload. upload
 * requires the certificateType parameter, which it forwards as the event code, and a certificate
 * password. It then parses the body for a certificateFile part and builds an
 * XdsCertificateUploadRequest for uploadSignatureCertificate. The reply is written as
 * "id=<directoryID>;", and two transaction timers record the whole upload and its parsing and
 * validation phase.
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

public class XdsSignatureCertificateUploadServletExecuter implements EhrBasePluginServletExecuter {

	/**
	 * Value the Act request parameter must carry for this executer to run.
	 */
	public final static String ACTION_CERTIFICATE_UPLOAD = "xdsSignatureCertificateUpload";

	@Override
	public void executeServletRequest(LoaderData ld, EhrSessionBase session, Transaction t) throws Exception {
		String action = ld.getParameter("Act");

		// A missing Act parameter makes action null, so this equals call throws before the
		// mismatch branch.
		if (!action.equals(ACTION_CERTIFICATE_UPLOAD)) {
			t.addError("XdsSignatureCertificateUploadServletExecuter.executeServletRequest: "
					+ "found ACTION= " + action + "expected ACTION= " + ACTION_CERTIFICATE_UPLOAD);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}

		// The cast requires the loader data to be an UploadLoaderData.
		upload((UploadLoaderData) ld, session, t);
	}

	@SuppressWarnings("unchecked")
	public void upload(UploadLoaderData ld, EhrSessionBase session, Transaction t)
			throws EhrException, IOException,	FileUploadException{
		TransactionTimer transaction = t.addTimerChild("XdsSignatureCertificateUploadServletExecuter.upload");
		TransactionTimer transaction_upload = transaction.addChild("XdsSignatureCertificateUploadServletExecuter.upload: ServletFileUpload");

		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);

		// The value of the certificateType parameter is forwarded as the request's event code and
		// must be non-empty.
		String eventCode = ld.getParameter("certificateType");
		if (eventCode == null || eventCode.length() == 0) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Event Code provided!");
		}

		String certificateAlias = ld.getParameter("certificateAlias");
		String certificatePassword = ld.getParameter("certificatePassword");
		// A password is required whatever the event code is.
		if (certificatePassword == null || certificatePassword.length() == 0) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate Password provided!");
		}

		FileItem certificateFile = null;
		// The body is parsed only after the parameter checks pass.
		List<FileItem> items = upload.parseRequest(ld.getReq());
		t.addInfo("XdsSignatureCertificateUploadServletExecuter.upload: items.size= " + items.size());
		// If several parts are named certificateFile, the last one is used.
		for (FileItem item : items) {
			if (item.getFieldName() != null && item.getFieldName().equals("certificateFile")) {
				certificateFile = item;
			}
		}

		if (certificateFile == null) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate File provided!");
		}

		// Stops the parsing and validation timer once the file has been found.
		transaction_upload.stopTimer();

		t.addInfo("XdsSignatureCertificateUploadServletExecuter.eventCode: " + eventCode);
		t.addInfo("XdsSignatureCertificateUploadServletExecuter.certificateAlias: " + certificateAlias);
		// The password is masked in the log; only whether one was given is recorded.
		t.addInfo("XdsSignatureCertificateUploadServletExecuter.certificatePassword: " + (certificatePassword != null ? "******" : null));

		XdsCertificateUploadRequest request = new XdsCertificateUploadRequest();
		request.setEventCode(eventCode);
		
		if (certificateFile != null) {
			request.setCertificateFilename(certificateFile.getName());
			request.setCertificateInputStream(certificateFile.getInputStream());
		}

		request.setCertificateAlias(certificateAlias);
		request.setCertificatePassword(certificatePassword);
		// The plugin access is looked up under the name "XdsSrcPlugin" and cast; the timer
		// returned with its response is attached under the outer timer.
		XdsCertificateUploadResponse response = ((XdsSrcPluginAccess) session.getPluginAccess("XdsSrcPlugin")).uploadSignatureCertificate(request);
		transaction.addChild(response.getTransactionTimer());

		OutputStream out = ld.getOutStream();
		// The directory id is written back as UTF-8, e.g. an id of 7 is sent as "id=7;".
		out.write(("id=" + response.getDirectoryID() + ";").getBytes("UTF-8"));
		out.flush();
		transaction.stopTimer("SUCCESS");
	}

}
