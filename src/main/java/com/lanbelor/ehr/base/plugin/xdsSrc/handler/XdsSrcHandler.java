/*
 * Runs the session's XDS source operations as SHandlerExecRspRq executors and plain methods.
 * uploadFile stores a stream under a random ID in a shared temp directory. The submitting
 * executors then treat each document's URI as such an ID, build the metadata, send everything
 * through XdsImporter, and on success write the assigned IDs back into the request's document
 * DTOs. The affinity domain configuration and the connection are fetched again on every call.
 * Every failure reaches the caller as an EhrException with code XDSSRC.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.handler;

import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.adapter.util.Hl7PatId;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsSrcMapper;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.plugin.affinityDomain.data.AffinityDomainCfgList;
import com.lanbelor.ehr.base.plugin.xdsSrc.XdsSrcPluginCfg;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.EhrTrigger3DScreenshotRequest;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.EhrTrigger3DScreenshotResponse;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdrSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcApproveReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcBaseRq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcDeleteReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcDeprecateReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcLinkReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcMoveReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUnlinkReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUpdateReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUploadReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUploadRsp;
import com.lanbelor.ehr.base.plugin.xdsSrc.tool.XdsSrcAuditTool;
import com.lanbelor.ehr.base.plugin.xdsSrc.worker.XdsImporter;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.license.ihe.Profile;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.log.base.Action;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The XDS document source of the session: uploaded files are kept by file ID until they are
 * submitted; submit, append, replace, transform and transform-and-replace provide and register
 * (ITI-41) the documents of a source submission for the patient's XDS ID (found by XdsPidDetector,
 * fed when missing) at the repository of the affinity domain's usedXdsSrc connection; delete removes
 * a document at the registry (ITI-62). Metadata updates, moves, links, XDR and the 3D
 * screenshot are not built and answer with an error.
 */
public class XdsSrcHandler extends EhrBasePluginHandler<XdsSrcPluginCfg>
{
	public static final String	HANDLER_NAME	= "XdsSrcHandler";

	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	@Override
	protected Profile getLicenseProfile()
	{
		return Profile.XDS_b;
	}

	/** Where an uploaded file is kept until it is submitted. */
	public static File getUploadedFile(String fileID)
	{
		// Static and the same for every session, so an upload and its later submit only have to
		// share the JVM's temp directory, not a handler instance.
		File dir = new File(System.getProperty("java.io.tmpdir"), "ehr-xdssrc-upload");
		File file = new File(dir, fileID);
		// Accepts only a plain name directly under the directory. For example, "../x" has the
		// parent dir/.., and "a/b" has the parent dir/a, so both are rejected. "." and ".." do
		// have the directory as parent, so they are checked by name. A null ID already fails in
		// the File constructor with a NullPointerException.
		if (!dir.equals(file.getParentFile()) || ".".equals(fileID) || "..".equals(fileID))
			throw new IllegalArgumentException("UNKNOWN_FILE " + fileID);
		return file;
	}

	//---
	private final SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq> submitExec = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq>(this, "submit") {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcSubmitReq rq, Transaction t) throws Exception
		{
			// A plain submission: no parent document and no relationship code on the entries.
			return _provideAndRegister(rq, null, null, t);
		}
	};

	private final SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq> moveExec = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq>(this, "move") {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcSubmitReq rq, Transaction t) throws Exception
		{
			throw notBuilt("move");
		}
	};

	/**
	 * Each executor passes its code as the parent relationship of every new document, with the
	 * request's old document as the parent.
	 */
	private final SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> apndExec = relation("APND");
	private final SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> rplcExec = relation("RPLC");
	private final SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> xfrmExec = relation("XFRM");
	private final SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> xfrmRplcExec = relation("XFRM_RPLC");

	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> relation(final String relation)
	{
		return new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq>(this, relation) {
			@Override
			protected XdsSrcSubmitRsp exec(XdsSrcApRpReq rq, Transaction t) throws Exception
			{
				// An append or replace without an old document is refused before any patient
				// lookup or upload check.
				if (rq.getOldDocument() == null)
					throw new EhrException(EhrExceptionCode.XDSSRC, "NO_OLD_DOCUMENT for " + relation);
				return _provideAndRegister(rq, rq.getOldDocument(), relation, t);
			}
		};
	}

	private final SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> prepPatExec = new SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>(this, "preparePatForXds") {
		@Override
		protected EhrPatientRsp exec(EhrPatientRq rq, Transaction t) throws Exception
		{
			PatientHolder holder = _findXdsPid(rq.getRequestData(), t);
			EhrPatientRsp rsp = new EhrPatientRsp();
			rsp.getResponseData().add(holder.getPatient());
			return rsp;
		}
	};

	private final SHandlerExecRspRq<XdsSrcUploadRsp, InputStream> uplFileExec = new SHandlerExecRspRq<XdsSrcUploadRsp, InputStream>(this, "uploadFile") {
		@Override
		protected XdsSrcUploadRsp exec(InputStream in, Transaction t) throws Exception
		{
			// A random UUID serves as both the ID and the file name, so parallel uploads do not
			// collide and the name passes getUploadedFile.
			String fileID = UUID.randomUUID().toString();
			File file = getUploadedFile(fileID);
			// Creates the directory on the first upload; later calls just return false, and that
			// result is not needed.
			file.getParentFile().mkdirs();
			BufferedInputStream buffered = new BufferedInputStream(in);
			// Needs a stream that supports mark and reset, which BufferedInputStream provides; it
			// peeks and resets, so no bytes are lost. It returns null when it knows no type.
			String mimeType = URLConnection.guessContentTypeFromStream(buffered);
			// Peeks at up to five bytes and then rewinds, so the copy below still starts at byte
			// 0. A shorter stream yields fewer bytes, and the comparison below then fails.
			buffered.mark(5);
			byte[] head = buffered.readNBytes(5);
			buffered.reset();
			if (mimeType == null)
				mimeType = new String(head, "ISO-8859-1").equals("%PDF-") ? "application/pdf" : "text/plain";
			try (OutputStream out = Files.newOutputStream(file.toPath()))
			{
				// Copies the whole stream, the peeked bytes included; the caller's stream is not
				// closed here.
				buffered.transferTo(out);
			}
			// Only PDF and plain text get a format code; any other type the JDK guessed, such as
			// an image type, gets null.
			String formatCode = "application/pdf".equals(mimeType) ? "urn:ihe:iti:xds-sd:pdf:2008"
					: "text/plain".equals(mimeType) ? "urn:ihe:iti:xds-sd:text:2008" : null;
			t.addInfo("XdsSrcHandler.uploadFile: " + fileID + " " + mimeType + " " + file.length() + " bytes");
			return new XdsSrcUploadRsp(fileID, file.getName(), file.length(), mimeType, formatCode);
		}
	};

	private final SHandlerExecRspRq<XdsSrcUploadRsp, XdsSrcUploadReq> remFileExec = new SHandlerExecRspRq<XdsSrcUploadRsp, XdsSrcUploadReq>(this, "removeFile") {
		@Override
		protected XdsSrcUploadRsp exec(XdsSrcUploadReq rq, Transaction t) throws Exception
		{
			// The ID is checked before the file system is touched, so a name with a separator
			// fails with IllegalArgumentException.
			File file = getUploadedFile(rq.getFileID());
			// Read before deleting, because length() gives 0 once the file is gone.
			long size = file.length();
			// delete() returns false for a file that does not exist, so an unknown ID, or a second
			// removal of the same ID, ends in UNKNOWN_FILE.
			if (!file.delete())
				throw new EhrException(EhrExceptionCode.XDSSRC, "UNKNOWN_FILE " + rq.getFileID());
			return new XdsSrcUploadRsp(rq.getFileID(), file.getName(), size, null, null);
		}
	};

	/**
	 * Each executor is created once per handler as a field; these getters always return those same
	 * instances.
	 */
	public SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq> getSubmitExec() {return submitExec;}
	public SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq> getMoveExec() {return moveExec;}
	public SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> getApndExec() {return apndExec;}
	public SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> getRplcExec() {return rplcExec;}
	public SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> getXfrmExec() {return xfrmExec;}
	public SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> getXfrmRplcExec() {return xfrmRplcExec;}
	public SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> getPrepPatExec() {return prepPatExec;}
	public SHandlerExecRspRq<XdsSrcUploadRsp, InputStream> getUplFileExec() {return uplFileExec;}
	public SHandlerExecRspRq<XdsSrcUploadRsp, XdsSrcUploadReq> getRemFileExec() {return remFileExec;}

	//---
	/**
	 * Removes the document at the registry.
	 */
	public XdsSrcSubmitRsp delete(XdsSrcDeleteReq rq) throws EhrException
	{
		// Stopped in the finally block, so the transaction ends on success and on every exception.
		Transaction t = new Transaction(new Action("delete"), HANDLER_NAME, "delete");
		try
		{
			// A request without a document is treated as a folder deletion and is refused.
			if (rq.getDocument() == null)
				throw notBuilt("delete of a folder");
			// The document's UUID becomes the id of the single ObjectRef, so exactly one registry
			// object is named per call.
			String id = rq.getDocument().getUUID();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document remove = factory.newDocumentBuilder().newDocument();
			// Builds lcm:RemoveObjectsRequest containing rim:ObjectRefList, which contains
			// rim:ObjectRef. The elements use the two ebXML registry namespaces with fixed
			// prefixes.
			Element root = remove.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0", "lcm:RemoveObjectsRequest");
			remove.appendChild(root);
			Element list = remove.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:ObjectRefList");
			root.appendChild(list);
			Element ref = remove.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:ObjectRef");
			ref.setAttribute("id", id);
			list.appendChild(ref);

			BrineZaConnectionCfg cfg = _xdsSrcConnCfg(t);
			// The registry delete endpoint belongs to the same usedXdsSrc connection that submit
			// uses. The user's assertions are chosen by the request's purpose of transaction.
			SoapEndpoint endpoint = _affDomCfgList(t).getXdsRegistryDeleteEndpoint(cfg, getCfg().getBooleanValueFor(XdsSrcPluginCfg.BOOL_forceSecure),
					getSession().getUsr().getAllAssertions(rq.getPurposeOfTransaction()));
			XdsImporter importer = new XdsImporter(cfg.getXdsSourceDevice(), new ArchiveLogMessage(new Action("delete"), id, HANDLER_NAME));
			// Unlike submit, no patient lookup runs here: the audit gets the patient's XDS PID for
			// submit as it stands, or null when it is missing.
			importer.deleteData(XdsSrcAuditTool.createXdsAuditParameter(getSession().getUsr(), _patientId(rq)), remove, endpoint);
			_checkSuccess(importer);
			// Echoes the request's patient and document; nothing from the registry reply is added
			// to the response.
			XdsSrcSubmitRsp rsp = new XdsSrcSubmitRsp(rq.getPatient());
			rsp.getDocumentList().add(rq.getDocument());
			return rsp;
		}
		catch (EhrException e)
		{
			// An EhrException keeps its own code and message; only other exceptions are wrapped
			// below.
			throw e;
		}
		catch (Exception e)
		{
			throw new EhrException(EhrExceptionCode.XDSSRC, e);
		}
		finally
		{
			t.stop();
		}
	}

	public XdsSrcSubmitRsp approve(XdsSrcApproveReq rq) throws EhrException {throw notBuilt("approve");}
	public XdsSrcSubmitRsp deprecate(XdsSrcDeprecateReq rq) throws EhrException {throw notBuilt("deprecate");}
	public XdsSrcSubmitRsp update(XdsSrcUpdateReq rq) throws EhrException {throw notBuilt("update");}
	public XdsSrcSubmitRsp moveDocumentToPatient(XdsSrcMoveReq rq) throws EhrException {throw notBuilt("moveDocumentToPatient");}
	public XdsSrcSubmitRsp link(XdsSrcLinkReq rq) throws EhrException {throw notBuilt("link");}
	public XdsSrcSubmitRsp unlink(XdsSrcUnlinkReq rq) throws EhrException {throw notBuilt("unlink");}
	public XdsSrcSubmitRsp submit(XdrSrcSubmitReq rq) throws EhrException {throw notBuilt("XDR submit");}
	public EhrTrigger3DScreenshotResponse submit3DScreenshot(EhrTrigger3DScreenshotRequest rq) throws EhrException {throw notBuilt("submit3DScreenshot");}

	/**
	 * Returns the exception rather than throwing it, so callers write "throw notBuilt(...)" and
	 * the compiler sees that the method ends there.
	 */
	private static EhrException notBuilt(String operation)
	{
		return new EhrException(EhrExceptionCode.XDSSRC, "NOT_BUILT: " + operation);
	}

	//---
	private XdsSrcSubmitRsp _provideAndRegister(XdsSrcSubmitReq rq, DocumentClientDto parent, String relation, Transaction t) throws Exception
	{
		// The patient lookup, and a feed where the detector does one, runs before the documents
		// are checked, so a request without documents still triggers it.
		PatientHolder holder = _findXdsPid(rq.getPatient(), t);
		String xdsPid = holder.getXdsID().createXdsPatId();
		// The local ID is used when the patient has one, otherwise the XDS ID. Example: a patient
		// without a local PIPID gets the same value for xdsPid and sourcePid.
		String sourcePid = holder.getLocalID() != null ? holder.getLocalID().createXdsPatId() : xdsPid;
		// A missing submission and an empty document list both end in NO_DOCUMENTS.
		List<DocumentClientDto> docs = rq.getSrcSubmission() == null ? null : rq.getSrcSubmission().getDocuments();
		if (docs == null || docs.isEmpty())
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_DOCUMENTS");
		DocumentMetadata[] entries = new DocumentMetadata[docs.size()];
		SourceDocumentItem[] items = new SourceDocumentItem[docs.size()];
		for (int i = 0; i < entries.length; i++)
		{
			DocumentClientDto doc = docs.get(i);
			// The document URI carries the upload file ID. String.valueOf turns a null URI into
			// the name "null", which then has to pass the checks like any other ID.
			File file = getUploadedFile(String.valueOf(doc.getUri()));
			// Every file is checked before anything is sent, so one missing upload stops the whole
			// submission.
			if (!file.isFile())
				throw new EhrException(EhrExceptionCode.XDSSRC, "UNKNOWN_FILE " + doc.getUri());
			entries[i] = EhrXdsSrcMapper.toDocumentMetadata(doc, xdsPid, sourcePid);
			if (parent != null)
			{
				// Every entry of the submission gets the same parent and relationship.
				entries[i].setParentDocumentID(parent.getUUID());
				entries[i].setParentDocumentRelationship(relation);
			}
			items[i] = new SourceDocument(file, entries[i], false);
		}
		SubmissionSetMetadata set = new SubmissionSetMetadata();
		// Only the patient ID is set on the submission set here.
		set.setPatientID(xdsPid);

		BrineZaConnectionCfg cfg = _xdsSrcConnCfg(t);
		SoapEndpoint endpoint = _affDomCfgList(t).getXdsRepositoryEndpoint(cfg, true, getCfg().getBooleanValueFor(XdsSrcPluginCfg.BOOL_forceSecure),
				XdsSrcPluginCfg.SOAP_1_2_PROTOCOL, getSession().getUsr().getAllAssertions(rq.getPurposeOfTransaction()));
		XdsImporter importer = new XdsImporter(cfg.getXdsSourceDevice(), new ArchiveLogMessage(new Action("provideAndRegister"), xdsPid, HANDLER_NAME));
		// The returned SOAP reply text is kept for the response detail below.
		String soap = importer.importData(XdsSrcAuditTool.createXdsAuditParameter(getSession().getUsr(), xdsPid), new MetadataCreator(entries, set, null), items,
				endpoint, null);
		// Checked before any DTO is changed or anything is deleted. On failure the request's
		// documents stay unchanged and the delete loop below never runs.
		_checkSuccess(importer);

		XdsSrcSubmitRsp rsp = new XdsSrcSubmitRsp(holder.getPatient());
		// Index i lines up docs, entries and items, which were all filled in the same order above.
		for (int i = 0; i < entries.length; i++)
		{
			DocumentClientDto doc = docs.get(i);
			// Updates the request's own DTOs in place and returns them, so the caller's request
			// also carries the new UUID, unique ID and patient IDs.
			doc.setUUID(entries[i].getUUID());
			doc.setUniqueId(entries[i].getUniqueID());
			doc.setPatientId(xdsPid);
			doc.setSourceRecordTargetId(sourcePid);
			rsp.getDocumentList().add(doc);
			// Runs only after a successful submit, once per item.
			items[i].getDocument().delete();
		}
		// The success list receives the raw SOAP reply of the provide-and-register call.
		rsp.getResponseDetail().getListSuccess().add(soap);
		t.addInfo("XdsSrcHandler: " + entries.length + " document(s) of " + xdsPid + " provided and registered at " + endpoint.getEndpoint());
		return rsp;
	}

	/** The patient's XDS ID; an ID is fed when none is found and the domain allows it. */
	private PatientHolder _findXdsPid(EhrPatientClientDto pat, Transaction t) throws Exception
	{
		// pat must not be null, because getLocalPIPID is called on it. Without a local PIPID the
		// holder starts with no local ID.
		PatientHolder holder = new PatientHolder(pat, pat.getLocalPIPID() == null ? null : Hl7PatId.createHl7PatIdFromPix(pat.getLocalPIPID()));
		// The detector fills the holder in place; callers then read the XDS ID and the patient
		// from it.
		new XdsPidDetector(getSession()).findXdsPID(true, holder, t);
		return holder;
	}

	private static String _patientId(XdsSrcBaseRq rq)
	{
		// Null when the patient or its XDS PID for submit is missing; the result is used only for
		// the delete audit.
		if (rq.getPatient() == null || rq.getPatient().getXDSPIDForSubmit() == null)
			return null;
		return Hl7PatId.createHl7PatIdFromPix(rq.getPatient().getXDSPIDForSubmit()).createXdsPatId();
	}

	private static void _checkSuccess(XdsImporter importer) throws EhrException
	{
		if (!importer.isSubmitSuccess())
			throw new EhrException(EhrExceptionCode.XDSSRC, importer.getSoapRsp() != null ? importer.getSoapRsp() : String.valueOf(importer.getSoapConnEx()));
	}

	private AffinityDomainCfgList _affDomCfgList(Transaction t) throws EhrException
	{
		// Looked up on every call with no caching, so a reloaded domain configuration applies to
		// the next operation. A session without "AffinityDomainPlugin" fails with UNKNOWN_PLUGIN.
		return ((AffinityDomainPluginAccess)getSession().getPluginAccess("AffinityDomainPlugin")).getAffDomCfg(t).getAffinityDomainCfg().getAffDomCfgList();
	}

	private BrineZaConnectionCfg _xdsSrcConnCfg(Transaction t) throws Exception
	{
		AffinityDomainPluginCfg affDomCfg = ((AffinityDomainPluginAccess)getSession().getPluginAccess("AffinityDomainPlugin")).getAffDomCfg(t).getAffinityDomainCfg();
		// STR_usedXdsSrc names which connection in the domain's list this handler uses for the
		// repository and the registry.
		return affDomCfg.getAffDomCfgList().getXdsSrcCfg(affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedXdsSrc, false));
	}
}
