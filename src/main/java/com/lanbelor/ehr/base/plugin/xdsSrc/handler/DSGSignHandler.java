/*
 * Signs XDS documents on behalf of the session user and submits the signatures to a repository,
 * using two calls that a client makes in order. uploadSignatureCertificate keeps the client's
 * certificate request in the data store's session area and returns its store id. sign later
 * receives that store id along with the documents to sign. For each document, sign checks the
 * submit right and resolves its metadata, either taken as given or found through a UUID query. It
 * then fetches the document bytes, builds a XAdES signature over the document's checksum with the
 * uploaded key, and submits that signature through XDS_Connector.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.handler;

import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.authorization.plugin.access.SpiritEhrAuthorizationPluginAccess;
import com.lanbelor.authorization.plugin.request.SpiritEhrAuthorizationRequest;
import com.lanbelor.cfgmapper.CfgMapper;
import com.lanbelor.ehr.base.common.codemap.EhrCodeItem;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.plugin.affinityDomain.data.AffinityDomainCfgList;
import com.lanbelor.ehr.base.plugin.dataStore.DataStorePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsSrc.XdsSrcPluginCfg;
import com.lanbelor.ehr.base.plugin.xdsSrc.connector.XDS_Connector;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsCertificateUploadRequest;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsCertificateUploadResponse;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSignReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdsSrc.tool.XdsSrcAuditTool;
import com.lanbelor.ehr.base.tool.EhrCodeMapperTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseDetail;
import com.lanbelor.license.ihe.Profile;
import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.checksum.SHA;
import com.lanbelor.security.signature.xml.dsg.DSGSigner;
import com.lanbelor.security.signature.xml.dsg.SignableObject;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.user.dataobject.SpiritUser;
import com.lanbelor.user.dto.SpiritUserClientDtoMapper;
import com.lanbelor.user.listener.EhrBaseUserImpl;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.log.base.Action;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Signature and submission handler
 */
public class DSGSignHandler extends EhrBasePluginHandler<XdsSrcPluginCfg> {

	/** Handler name */
	public static final String HANDLER_NAME = "DSGSignHandler";

	/** Access check key for submitting */
	private static final String CHECK_SUBMIT = "SUBMIT";

	/** Get handler name method */
	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	/** Get license profile */
	@Override
	protected Profile getLicenseProfile() {
		return Profile.DSG;
	}

	/** Upload a certificate to store Id map */
	public XdsCertificateUploadResponse uploadSignatureCertificate(XdsCertificateUploadRequest rq) throws EhrException {
		// Passes a null second argument to the wrapper, whose exec override receives a Transaction
		// and hands it to the private overload below.
		return uploadSignatureCertificate.execBase(rq, null);
	}

	/**
	 * Wrapper that routes the public upload call to the private
	 * uploadSignatureCertificate(request, t); sign uses the same pattern.
	 */
	private SHandlerExecRspRq<XdsCertificateUploadResponse, XdsCertificateUploadRequest> uploadSignatureCertificate = new SHandlerExecRspRq<XdsCertificateUploadResponse, XdsCertificateUploadRequest>(
			this, "uploadSignatureCertificate") {
		@Override
		protected XdsCertificateUploadResponse exec(XdsCertificateUploadRequest rq, Transaction t) throws Exception {
			return DSGSignHandler.this.uploadSignatureCertificate(rq, t);
		}
	};

	private XdsCertificateUploadResponse uploadSignatureCertificate(XdsCertificateUploadRequest request, Transaction t)
			throws Exception {

		// store certificate input stream
		return storeCertificateUpload(request, t);
	}

	/**
	 * Store certificate data input stream and accompanied data
	 * 
	 * @param request
	 * @param t
	 * @return response holding the store id
	 * @throws EhrException
	 */
	private XdsCertificateUploadResponse storeCertificateUpload(XdsCertificateUploadRequest request, Transaction t)
			throws EhrException {

		// Logs the whole request to the transaction, including whatever its toString shows of the
		// certificate data.
		t.addInfo("DENEncryptHandler.storeCertificateUpload:\n" + request);

		DataStorePluginAccess dataStore = (DataStorePluginAccess) getSession().getPluginAccess("DataStorePlugin");

		// The request itself is the stored payload; retrieveCertificateUpload later casts the read
		// object back to CertificateUploadStoreObj and takes the request from it.
		CertificateUploadStoreObj storeObj = new CertificateUploadStoreObj(request, null);

		SDSMemBehavior behav = new SDSFsBehavior(new int[] { 2, 1 }, 1);
		// Storing in the session area means the returned store id is read back from that same area
		// by retrieveCertificateUpload during sign.
		SDSStoreRq storeRq = new SDSStoreRq(dataStore.getSessionArea(), storeObj, behav, null);

		// The store id in the response is the only handle the client gets; it must send it back as
		// the store id of the sign request.
		return new XdsCertificateUploadResponse(dataStore.storeData(storeRq, t).getStoreID());
	}

	/** Sign a Document */
	public XdsSrcSubmitRsp sign(XdsSrcSignReq rq) throws EhrException {
		// Same wrapper pattern as the upload: the private sign overload receives the Transaction.
		return sign.execBase(rq, null);
	}

	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSignReq> sign = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSignReq>(
			this, "sign") {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcSignReq rq, Transaction t) throws Exception {
			return DSGSignHandler.this.sign(rq, t);
		}
	};

	private XdsSrcSubmitRsp sign(XdsSrcSignReq rq, Transaction t) throws Exception {

		// The response is created up front so each successfully signed document can append one
		// success entry to it.
		t.addInfo("XdsSrcHandler.sign:\n" + rq);

		XdsSrcSubmitRsp rsp = new XdsSrcSubmitRsp(rq.getPatient());

		// Check for access rights
		_allowed(CHECK_SUBMIT, t);

		// Sign document
		List<DocumentClientDto> toSign = rq.getDocuments();
		List<DocumentClientDto> metadatas = new ArrayList<DocumentClientDto>();

		// ... if no document is supplied to be signed, fail
		if (toSign == null || toSign.size() == 0) {
			// An empty or null document list fails before any query, retrieval or submission
			// happens.
			throw new Exception("No document given to sign!");
		}

		// ... check if metadata entries have been submitted already,
		// so no query is needed
		if (toSign.get(0).getRepositoryUniqueId() != null) {
			// Only the first document is checked: if it carries a repository unique id, the whole
			// list is treated as complete metadata and no query is made for any entry.
			metadatas = toSign;
		} else {
			// ... otherwise query metadata first using the uuid of submitted
			// document
			for (DocumentClientDto document : rq.getDocuments()) {
				// ... check for uuid, if no uuid given cancel
				if (document.getUUID() != null && document.getUUID().length() != 0
						&& document.getUUID().startsWith("urn:uuid")) {
					// Each document needs a UUID starting with "urn:uuid"; one entry without it
					// aborts the call with an exception, after the queries for earlier entries
					// have already been made.
					metadatas.add(queryMetadata(rq.getPatient(), document));
				} else {
					throw new Exception("Cannot query document without UUID!");
				}
			}
		}

		// Documents are signed and submitted one at a time, so if a later document fails, earlier
		// signatures have already been submitted and the exception discards the response built so
		// far.
		for (DocumentClientDto metadata : metadatas) {
			// retrieve document
			byte[] document = retrieveDocument(metadata);

			// sign document and submit the signature
			signDocument(metadata, document, rq);

			// if successfull create and deliver response
			XdsSrcSubmitRsp signResponse = createResponse(rq.getPatient());
			// createResponse always builds a one-entry success list, so get(0) is its SOAP data;
			// rsp ends with one entry per signed document, in the order of metadatas.
			rsp.getResponseDetail().getListSuccess().add(signResponse.getResponseDetail().getListSuccess().get(0));
		}

		return rsp;
	}

	/**
	 * Query for meta data given by client
	 * 
	 * @param patient
	 * @param metadata
	 * @return first document found for the uuid
	 * @throws Exception
	 */
	private DocumentClientDto queryMetadata(EhrPatientClientDto patient, DocumentClientDto metadata) throws Exception {
		XdsConsPluginAccess consumer = (XdsConsPluginAccess) getSession().getPluginAccess("XdsConsPlugin");

		// homeCommunityID stays null unless the config maps "$HCID" to a real value; when rplc
		// hands back the key unchanged, the placeholder is treated as unset.
		String homeCommunityID = null;
		if (CfgMapper.containsKey("$HCID")) {
			String hciID = CfgMapper.rplc("$HCID");
			if (hciID != null && !hciID.equals("$HCID")) {
				homeCommunityID = hciID;
			}
		}

		XdsQArgsDocumentByUid arguments = new XdsQArgsDocumentByUid();
		arguments.setUuids(new String[] { metadata.getUUID() });
		arguments.setHomeCommunityID(homeCommunityID);

		EhrXdsQArgsReq request = new EhrXdsQArgsReq(patient.getPid(), arguments);
		// The query is scoped by the patient's pid and asks for the single UUID of the given
		// document.
		EhrXdsQRsp response = consumer.queryPatientContent(request);

		// A null response, null response data, or a null or empty document list each end in the
		// same exception, so callers cannot tell these cases apart.
		if (response == null) {
			throw new Exception("Query for " + metadata.getUUID() + " returns no document!");
		}
		if (response.getResponseData() == null) {
			throw new Exception("Query for " + metadata.getUUID() + " returns no document!");
		}

		if (response.getResponseData().getDocuments() == null
				|| response.getResponseData().getDocuments().size() == 0) {
			throw new Exception("Query for " + metadata.getUUID() + " returns no document!");
		}

		// signature needs only the requested document
		return response.getResponseData().getDocuments().get(0);
	}

	/**
	 * Retrieve a single document
	 * 
	 * @param metadata
	 * @return binary data of document
	 * @throws Exception
	 */
	private byte[] retrieveDocument(DocumentClientDto metadata) throws Exception {
		// Both listener callbacks append to this one stream, so if the consumer calls both
		// loadImage and loadDocument, their bytes end up concatenated in the result.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();

		XdsConsPluginAccess consumer = (XdsConsPluginAccess) getSession().getPluginAccess("XdsConsPlugin");
		EhrXdsRetrReq request = new EhrXdsRetrReq(metadata);

		consumer.retrieveDocument(request, new EhrXdsRetrieveListener() {

			@Override
			public void loadImage(InputStream imageStream) throws Exception {
				getBytes(imageStream, baos);
			}

			@Override
			public void loadDocument(InputStream docStream) throws Exception {
				getBytes(docStream, baos);
			}
		});

		return baos.toByteArray();
	}

	/**
	 * Copies the stream in 64 KiB chunks until read returns -1; the input stream is not closed
	 * here.
	 */
	private void getBytes(InputStream in, ByteArrayOutputStream out) throws Exception {
		// Write binary data to cache
		byte[] buffer = new byte[65536];
		int bytes = 0;
		while ((bytes = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytes);
		}
	}

	/**
	 * Sign a single document
	 * 
	 * @param metadata
	 *            metadata associated with document
	 * @param documentRawFormat
	 *            binary data of document
	 * @param rq
	 * @throws Exception
	 */
	private void signDocument(DocumentClientDto metadata, byte[] documentRawFormat, XdsSrcSignReq rq) throws Exception {

		// Uses a fresh Transaction, separate from the one passed into sign, for the certificate
		// read, the affinity domain lookup and the submit.
		Transaction t = new Transaction(new Action("signDocument"), "signDocument", "signDocument");

		// certificate
		XdsCertificateUploadRequest request = retrieveCertificateUpload(rq.getStoreID(), t);

		// The event code is required because it is mapped through the "signatureEventCode" code
		// map and sent with the signature.
		if (request.getEventCode() == null || request.getEventCode().length() == 0) {
			throw new Exception("Sign event code cannot be null!");
		}

		EhrCodeItem eventCode = EhrCodeMapperTool.getCodeItem("signatureEventCode", request.getEventCode());

		/*
		 * private key
		 */
		CertificateReader tool = new CertificateReader();
		// The same certificate password opens the keystore, unlocks the private key and is given
		// to DSGSigner.
		KeyStore ks = tool.readUnknownCertificate(request.getCertificateInputStream(),
				request.getCertificatePassword().toCharArray());

		String certificateAlias = request.getCertificateAlias();

		// With no alias supplied, the keystore must hold exactly one alias, which is then used;
		// zero aliases or two or more aliases both throw.
		if (certificateAlias == null || certificateAlias.length() == 0) {
			Enumeration<String> e = ks.aliases();

			int counter = 0;
			while (e.hasMoreElements()) {
				certificateAlias = e.nextElement();
				counter++;
			}

			if (counter != 1) {
				throw new Exception("Crypt Certificate contains more than 1 Alias but no Alias is provided!");
			}
		}

		PrivateKey key = (PrivateKey) ks.getKey(certificateAlias, request.getCertificatePassword().toCharArray());

		// a private key is required for signing
		if (key == null) {
			// A null key, for example when the alias names only a certificate entry, stops signing
			// before any endpoint lookup.
			throw new Exception("No Private Key found to sign the document!");
		}

		/*
		 * send to endpoint
		 */
		boolean forceSecure = getCfg().getBooleanValueFor(XdsSrcPluginCfg.BOOL_forceSecure);

		// XDS.b and the SOAP 1.2 protocol are fixed here; only forceSecure comes from the plugin
		// configuration.
		boolean forceXds_b = true;

		String wsdlProto = "SOAP 1.2 Protocol";

		// XDS repository endpoint
		AffinityDomainPluginCfg affDomCfg = ((AffinityDomainPluginAccess) getSession().getPluginAccess(
				"AffinityDomainPlugin")).getAffDomCfg(t).getAffinityDomainCfg();
		AffinityDomainCfgList affDomCfgList = affDomCfg.getAffDomCfgList();

		// The XDS source connection is chosen by the name configured under STR_usedXdsSrc in the
		// affinity domain config; the same connection config is later passed to submitSignature.
		BrineZaConnectionCfg xdsSrcConnCfg = affDomCfgList.getXdsSrcCfg(affDomCfg
				.getStringValueFor(AffinityDomainPluginCfg.STR_usedXdsSrc, false));

		// The user's assertions for the request's purpose of transaction become the security
		// tokens of the repository endpoint.
		Element[] tokens = getSession().getUsr().getAllAssertions(rq.getPurposeOfTransaction());
		SoapEndpoint endpoint = affDomCfgList.getXdsRepositoryEndpoint(xdsSrcConnCfg, forceXds_b, forceSecure,
				wsdlProto, tokens);

		String mimetype = metadata.getMimeType();

		DSGSigner dsg = new DSGSigner(ks, certificateAlias, request.getCertificatePassword());

		SignableObject so = new SignableObject();

		// Only an exact "text/xml" MIME type marks the object as XML and adds the canonicalization
		// transform with comments; any other type, including "application/xml", is signed as
		// non-XML.
		if (mimetype.equals("text/xml")) {
			so.isXml = true;
			so.transformAlgorithm = new String[] { "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments" };
		}

		SHA checksum = new SHA();

		// The signature covers this checksum of the retrieved bytes, not the bytes themselves, so
		// the bytes must be exactly those stored in the repository.
		byte[] checksumSha1 = checksum.encode(documentRawFormat, null);

		so.documentHash = checksumSha1;
		so.documentUniqueID = new URI(metadata.getUniqueId());

		SignableObject[] objects = new SignableObject[] { so };

		// The document's unique id is used twice: as the reference id of the signed object and as
		// the id passed to the signer.
		Document xades = dsg.doXaDESSignature(objects, new URI(metadata.getUniqueId()));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The signature document is serialized as UTF-8 without indenting, and those bytes are
		// what gets submitted.
		OutputFormat format = new OutputFormat();
		format.setIndenting(false);
		XmlSerializer ser = new XmlSerializer("UTF-8");
		ser.serialize(xades, baos, format);
		byte[] signature = baos.toByteArray();

		SpiritUser user = ((EhrBaseUserImpl) getSession().getUsr()).getSpiritUser();

		// The submission carries the user as a DTO, the original document metadata, the mapped
		// event code, the serialized signature and audit parameters built from the session user
		// and the document's patient id.
		XDS_Connector.submitSignature(new SpiritUserClientDtoMapper().toDto(user), metadata, eventCode, signature,
				XdsSrcAuditTool.createXdsAuditParameter(getSession().getUsr(), metadata.getPatientId()), endpoint,
				xdsSrcConnCfg, t);
	}

	private void _allowed(String what, Transaction t) throws EhrException {

		SpiritEhrAuthorizationRequest authorizationRequest = new SpiritEhrAuthorizationRequest();

		authorizationRequest.setUser(getAuthenticationPlugin().getLoggedInUser().getUser());

		boolean allowed = false;

		// Only the CHECK_SUBMIT key maps to a check; any other key leaves allowed false and so
		// always throws.
		if (what.equals(CHECK_SUBMIT))
			allowed = getEhrAuthorizationPlugin().hasDocumentFeedInsert(authorizationRequest, t).isAllowed();

		if (!allowed) {
			t.addInfo("DSGSignHandler._allowed: The requested Action (" + what + ") is not permitted");

			// The error text is the key plus "_NOT_ALLOWED", for example "SUBMIT_NOT_ALLOWED" for
			// CHECK_SUBMIT.
			throw new EhrException(EhrExceptionCode.XDSSRC, what + "_NOT_ALLOWED");
		}

	}

	private SpiritEhrAuthorizationPluginAccess getEhrAuthorizationPlugin() throws EhrException {
		return (SpiritEhrAuthorizationPluginAccess) getSession().getPluginAccess("SpiritEhrAuthorizationPlugin");
	}

	private JalriRoPluginAccess getAuthenticationPlugin() throws EhrException {
		return (JalriRoPluginAccess) getSession().getPluginAccess("JalriRoPlugin");
	}

	/**
	 * Create a success response holding the SOAP communication data
	 * 
	 * @param pat
	 * @return custom response object
	 */
	private XdsSrcSubmitRsp createResponse(EhrPatientClientDto pat) {

		XdsSrcSubmitRsp rsp = new XdsSrcSubmitRsp(pat);

		EhrResponseDetail detail = new EhrResponseDetail();
		ArrayList<String> l = new ArrayList<String>();
		// The single success entry is whatever XDS_Connector.getSoapCommunicationData returns when
		// called; sign calls this right after signDocument.
		l.add(XDS_Connector.getSoapCommunicationData());
		detail.setListSuccess(l);
		rsp.setResponseDetail(detail);

		return rsp;
	}

	/**
	 * Set by the read listener in retrieveCertificateUpload and returned from there; as an
	 * instance field it persists across calls on this handler.
	 */
	private XdsCertificateUploadRequest certificateUpload = null;

	/**
	 * Retrieve certificate Information for a given store id
	 * 
	 * @param storeID
	 * @param t
	 * @return stored certificate upload request
	 * @throws Exception
	 */
	private XdsCertificateUploadRequest retrieveCertificateUpload(String storeID, Transaction t) throws Exception {
		// A null store id means no certificate was uploaded for this request, so signing stops
		// before any data store access.
		if (storeID == null) {
			throw new Exception(
					"Found no StoreID to retrieve Certificate Data. Document cannot be signed or encrypted!");
		}

		DataStorePluginAccess dataStore = (DataStorePluginAccess) getSession().getPluginAccess("DataStorePlugin");
		SDSReadRq readRq = new SDSReadRq();
		readRq.setDataStoreArea(dataStore.getSessionArea());
		readRq.setStoreID(storeID);

		// listener keeps the stored request in certificateUpload
		SDSRetrieveListener retrL = new SDSRetrieveListener() {
			public void readData(InputStream in, Object objIfNoStream) throws Exception {
				CertificateUploadStoreObj storeObj = (CertificateUploadStoreObj) objIfNoStream;
				// The stored object comes through objIfNoStream, not the stream, because the
				// upload stored it as an object.
				certificateUpload = storeObj.getRq();
			}
		};

		dataStore.readData(readRq, retrL, t);

		// Catches the case where the read left the field null, so signDocument never works with a
		// missing certificate request.
		if (certificateUpload == null) {
			throw new Exception("Certificate retrieve from StoreID " + storeID
					+ " failed, XdsCertificateUploadRequest is null!");
		}

		t.addInfo("XdsSrcHandler.retrieveCertificateUpload:\n" + certificateUpload);

		return certificateUpload;
	}

}
