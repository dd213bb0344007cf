package com.lanbelor.ehr.base.plugin.forms.xds;

import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class XdsRetrieve {

	/**
	 * Set by the listener's loadDocument. It is not cleared at the start of each call.
	 */
	private byte[] objRetrievedDocument = null;

	/**
	 * Retrieves a document stored in the xds connector plugin and returns its bytes.
	 *
	 * @param objEhrSession Ehr session, needed to retrieve plugin access.
	 * @param objDocument Document to retrieve.
	 * @return Byte array representing document.
	 * @throws Exception error, if exists.
	 */
	public byte[] retrieveDocument(EhrSessionBase objEhrSession, DocumentClientDto objDocument) throws Exception {
		XdsConsPluginAccess xdsPlugAccess = (XdsConsPluginAccess)objEhrSession.getPluginAccess("XdsConsPlugin");
		// Handling type 2 is rejected before any request is built, with the message naming it.
		// getDocHandlingType() must not return null, since intValue() is called on it.
		if (objDocument.getDocHandlingType().intValue() == 2) {
			throw new Exception("XDSI is a not handled type for CDA documents.");
		}
		// -- prepare listener to get document
		EhrXdsRetrieveListener objXdsRetrieveListener = new EhrXdsRetrieveListener() {
			@Override
			public void loadDocument(InputStream docStream) {
				try {
					ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
					FileSystemUtil.copyInOut(docStream, objOutStream);
					objRetrievedDocument = objOutStream.toByteArray();
				} catch (Exception e) {
					// A failed copy is swallowed, so the caller gets null instead of an exception.
					objRetrievedDocument = null;
					e.printStackTrace();
				}
			}
			// Only the document stream is kept; image streams are ignored.
			public void loadImage(InputStream imageStream) {
				// nothing to do
			}
		};
		EhrXdsRetrReq rq = new EhrXdsRetrReq(objDocument);
		rq.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.LoadDocument));
		// -- load document from xds
		xdsPlugAccess.retrieveDocument(rq, objXdsRetrieveListener);
		// -- return document
		return objRetrievedDocument;
	}

}
