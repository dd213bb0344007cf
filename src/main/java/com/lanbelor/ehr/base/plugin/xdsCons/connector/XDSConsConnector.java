/*
 * Builds XDS stored queries from the typed query arguments, sends them with audit records, and
 * turns the registry's answer into DocumentClientDto objects grouped into patient contents. It
 * also retrieves documents (ITI-43) and imaging instances (RAD-69) from URLs that the repository
 * mapper gives for a repository or location UID. _slots and its helpers encode the arguments as
 * quoted, parenthesised slot strings, and _query sends them and writes the audit. _documents reads
 * the ExtrinsicObjects, submission sets and associations of the answer and links them before the
 * validator flags each document. The class keeps no state; everything goes through the arguments,
 * the audit parameter and the transaction log.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.connector;

import com.lanbelor.adapter.util.Hl7PatId;
import com.lanbelor.ehr.base.mapper.xds.interfaces.EhrXdsDocValidatorI;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDicom;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocHistory;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsFolder;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsFolderByUid;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsFolderContent;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsGetAll;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsMPQ;
import com.lanbelor.ehr.base.plugin.xdsCons.handler.XdsSQRetrieveResult;
import com.lanbelor.xds.audit.XdsAudit;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.retrieve.RepositoryUrlMapperClient;
import com.lanbelor.xds.metadata.DicomSet;
import com.lanbelor.xds.query.DocumentResponse;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.log.base.ParticipantObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The XDS consumer's exchanges with the affinity domain: the stored queries built from the query
 * arguments, their answers read into documents of patient contents (flagged by the validator), and
 * the retrieve of documents and imaging sets from the repositories that the repository unique id
 * (or retrieve location UID) names.
 */
public class XDSConsConnector
{
	private static final String	NS_RIM				= XdsStoredQuery.NS_RIM;

	/**
	 * Identification and classification schemes compared against the identificationScheme and
	 * classificationScheme attributes of the answer's RIM objects.
	 */
	private static final String	DOC_UNIQUE_ID		= "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";
	private static final String	DOC_PATIENT_ID		= "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427";
	private static final String	SS_SOURCE_ID		= "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832";
	private static final String	CLASS_CODE			= "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a";
	private static final String	TYPE_CODE			= "urn:uuid:f0306f51-975f-434e-a61c-c59651d33983";
	private static final String	FORMAT_CODE			= "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d";
	private static final String	PRACTICE_CODE		= "urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead";
	private static final String	CONFIDENTIAL_CODE	= "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f";
	private static final String	FACILITY_CODE		= "urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1";
	private static final String	EVENT_CODE			= "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4";
	private static final String	AUTHOR				= "urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d";
	private static final String	ASSOC_HAS_MEMBER	= "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember";

	//---
	/**
	 * One patient's content: the stored query that the arguments' type stands for, for the XDS
	 * patient id, each document flagged and given its loader URI by the validator.
	 */
	public static PatientContentClientDto queryXDS(XdsQualifiedQuery sq, XdsAuditParameter ap, String xdsPatId, XdsQArgs qArgs, String xdsQueryImpl,
	        EhrXdsDocValidatorI docValidator, Transaction t) throws Exception
	{
		Map<String, String[]> slots = new LinkedHashMap<String, String[]>();
		String queryId = _slots(qArgs, xdsPatId, slots);
		// Only document arguments can request object references; every other query asks for full
		// objects.
		boolean objectRef = qArgs instanceof XdsQArgsDocument && ((XdsQArgsDocument) qArgs).isObjectRef();
		t.addInfo("XDSConsConnector.queryXDS: queryId= " + queryId + " xdsPatId= " + xdsPatId + " xdsQueryImpl= " + xdsQueryImpl);
		Element rsp = _query(sq, ap, queryId, qArgs.getHomeCommunityID(), slots, objectRef, t);

		PatientContentClientDto pc = new PatientContentClientDto();
		// The content's pid comes from the queried patient ID, not from the returned documents.
		pc.setPid(_xdsPid(xdsPatId));
		pc.getDocuments().addAll(_documents(rsp, docValidator, t));
		return pc;
	}

	/**
	 * The multi patient query (ITI-51): one content per XDS patient id found, or one content
	 * without a pid when nothing was found.
	 */
	public static ArrayList<PatientContentClientDto> multiPatientQuery(XdsQualifiedQuery sq, XdsAuditParameter ap, XdsQArgsMPQ qArgs, String xdsQueryImpl,
	        EhrXdsDocValidatorI docValidator, Transaction t) throws Exception
	{
		Map<String, String[]> slots = new LinkedHashMap<String, String[]>();
		// Only the document filters are sent, with no patient ID slot, so the query covers
		// whatever patients the registry returns.
		_documentSlots(qArgs, slots);
		t.addInfo("XDSConsConnector.multiPatientQuery: xdsQueryImpl= " + xdsQueryImpl);
		Element rsp = _query(sq, ap, XdsQualifiedQuery.FIND_DOCUMENTS_FOR_MULTIPLE_PATIENTS, qArgs.getHomeCommunityID(), slots, false, t);

		Map<String, PatientContentClientDto> byPid = new LinkedHashMap<String, PatientContentClientDto>();
		for (DocumentClientDto doc : _documents(rsp, docValidator, t))
		{
			// Documents are grouped by their patient ExternalIdentifier value. Documents without
			// one all share the null key and get a content whose pid is null.
			PatientContentClientDto pc = byPid.get(doc.getPatientId());
			if (pc == null)
			{
				pc = new PatientContentClientDto();
				pc.setPid(_xdsPid(doc.getPatientId()));
				byPid.put(doc.getPatientId(), pc);
			}
			pc.getDocuments().add(doc);
		}
		ArrayList<PatientContentClientDto> pcs = new ArrayList<PatientContentClientDto>(byPid.values());
		if (pcs.isEmpty())
		{
			// An empty answer still yields one content with no pid, so callers always receive at
			// least one entry.
			pcs.add(new PatientContentClientDto());
		}
		return pcs;
	}

	/**
	 * ITI-43: the document from the repository of its repository unique id (through the
	 * community's gateway when it has a home community id).
	 */
	public static XdsSQRetrieveResult retrieveDocument(XdsStoredQuery sq, XdsAuditParameter ap, DocumentClientDto doc, Transaction t) throws Exception
	{
		// The URL is resolved before anything is sent; a repository without a mapped URL fails
		// here and no audit is written.
		String url = _url(sq, doc.getRepositoryUniqueId());
		t.addInfo("XDSConsConnector.retrieveDocument: uniqueId= " + doc.getUniqueId() + " repository= " + doc.getRepositoryUniqueId() + " url= " + url);
		ap.setDestination(url);
		ap.setParticipantObject(new ParticipantObject(doc.getUniqueId(), "Document", "DocumentUniqueId", "Repository Unique Id",
		        _bytes(doc.getRepositoryUniqueId()), "ihe:homeCommunityID", _bytes(doc.getHomeCommunityId())));
		List<DocumentResponse> docs;
		try
		{
			// Only the one unique ID is requested, and the home community ID is passed along with
			// it.
			docs = sq.retrieveDocumentSet(url, doc.getRepositoryUniqueId(), new String[] { doc.getUniqueId() }, doc.getHomeCommunityId());
		}
		catch (Exception e)
		{
			// The audit is written on both the failure path and the success path, each with its
			// own outcome code, and the original exception is rethrown.
			XdsAudit.logRetrieveDocument(ap, "8");
			throw e;
		}
		XdsAudit.logRetrieveDocument(ap, "0");
		if (docs.isEmpty())
		{
			throw new Exception("DOCUMENT_NOT_RETRIEVED " + doc.getUniqueId());
		}
		// Only the first response is used, and an empty list is an error.
		return new XdsSQRetrieveResult(docs.get(0));
	}

	/**
	 * RAD-69: the DICOM instance from the imaging document source of the set's retrieve location
	 * UID.
	 */
	public static XdsSQRetrieveResult loadFromXdsiSource(XdsStoredQuery sq, XdsAuditParameter ap, DicomSet set, Transaction t) throws Exception
	{
		String url = _url(sq, set.getRetrieveLocationUID());
		t.addInfo("XDSConsConnector.loadFromXdsiSource: instance= " + set.getSopInstanceUID() + " url= " + url);
		ap.setDestination(url);
		// This path sets the destination but writes no audit record.
		List<DocumentResponse> docs = sq.retrieveImagingDocumentSet(url, set);
		if (docs.isEmpty())
		{
			throw new Exception("IMAGE_NOT_RETRIEVED " + set.getSopInstanceUID());
		}
		return new XdsSQRetrieveResult(docs.get(0));
	}

	//---
	private static Element _query(XdsQualifiedQuery sq, XdsAuditParameter ap, String queryId, String hcid, Map<String, String[]> slots, boolean objectRef,
	        Transaction t) throws Exception
	{
		ap.setDestination(sq.getEndpoint().getEndpoint());
		// The audit's query encoding is the map's toString of the slots, and the home community ID
		// is written as bytes, with null staying null.
		ap.setParticipantObject(new ParticipantObject(queryId, "Stored Query ID", "Query", "QueryEncoding", _bytes(slots.toString()),
		        "urn:ihe:iti:xca:2010:homeCommunityId", _bytes(hcid)));
		try
		{
			Element rsp = sq.query(queryId, hcid, slots, objectRef);
			XdsAudit.logStoredQuery(ap, "0");
			// Partial-success errors do not fail the query; they are only logged as a warning with
			// their count.
			if (!sq.getPartialSuccessErrorList().isEmpty())
			{
				t.addWarn("XDSConsConnector._query: " + sq.getPartialSuccessErrorList().size() + " partial errors");
			}
			return rsp;
		}
		catch (Exception e)
		{
			XdsAudit.logStoredQuery(ap, "8");
			throw e;
		}
	}

	/**
	 * The repository's URL for a unique id, secure when the registry is reached securely.
	 */
	private static String _url(XdsStoredQuery sq, String uniqueId) throws Exception
	{
		String[] urls = RepositoryUrlMapperClient.getInstance().getRepositoryUrlMapper().getRepositoryURLForRepositoryUniqueID(uniqueId);
		boolean secure = sq.getEndpoint() != null && sq.getEndpoint().getEndpoint().startsWith("https");
		// The mapper's array holds a URL at index 0 and may hold one at index 1. When the registry
		// endpoint is https and a second URL exists, that one is used. For example, with two URLs
		// and an https registry the second is chosen, and with an http registry the first.
		String url = urls == null ? null : (secure && urls.length > 1 && urls[1] != null ? urls[1] : urls[0]);
		if (url == null || url.length() == 0)
		{
			throw new Exception("NO_URL_FOR_REPOSITORY " + uniqueId);
		}
		return url;
	}

	/**
	 * The stored query for the arguments' type, its slots put into the map.
	 */
	private static String _slots(XdsQArgs qArgs, String xdsPatId, Map<String, String[]> slots) throws Exception
	{
		// The patient ID is quoted once here and reused by every branch that needs it.
		String pid = _quote(xdsPatId);
		// The first matching instanceof test wins. Arguments that are an XdsQArgsDocument,
		// including any subclass of it, therefore become FindDocuments with the full document
		// filter set.
		if (qArgs instanceof XdsQArgsDocument)
		{
			slots.put("$XDSDocumentEntryPatientId", new String[] { pid });
			_documentSlots((XdsQArgsDocument) qArgs, slots);
			return XdsQualifiedQuery.FIND_DOCUMENTS;
		}
		if (qArgs instanceof XdsQArgsGetAll)
		{
			XdsQArgsGetAll a = (XdsQArgsGetAll) qArgs;
			slots.put("$patientId", new String[] { pid });
			_put(slots, "$XDSDocumentEntryStatus", a.getDocumentStatus());
			_put(slots, "$XDSSubmissionSetStatus", a.getSubmissionStatus());
			_put(slots, "$XDSFolderStatus", a.getFolderStatus());
			_putCodes(slots, "$XDSDocumentEntryFormatCode", a.getFormatCodes());
			_putCodes(slots, "$XDSDocumentEntryConfidentialityCode", a.getConfidentialityCodes());
			_put(slots, "$XDSDocumentEntryType", a.getDocumentObjectType());
			return XdsQualifiedQuery.GET_ALL;
		}
		if (qArgs instanceof XdsQArgsDicom)
		{
			XdsQArgsDicom a = (XdsQArgsDicom) qArgs;
			slots.put("$XDSDocumentEntryPatientId", new String[] { pid });
			_put(slots, "$XDSDocumentEntryStatus", a.getDocumentStatus());
			_putCodes(slots, "$XDSDocumentEntryEventCodeList", a.getEventCodes());
			_put(slots, "$XDSDocumentEntryType", a.getDocumentObjectType());
			return XdsQualifiedQuery.FIND_DOCUMENTS;
		}
		if (qArgs instanceof XdsQArgsDocumentByUid)
		{
			XdsQArgsDocumentByUid a = (XdsQArgsDocumentByUid) qArgs;
			// UUIDs and unique IDs can be sent together; each becomes a slot only when it is
			// non-empty.
			_put(slots, "$XDSDocumentEntryEntryUUID", a.getUuids());
			_put(slots, "$XDSDocumentEntryUniqueId", a.getUniqueIds());
			return XdsQualifiedQuery.GET_DOCUMENTS;
		}
		if (qArgs instanceof XdsQArgsDocHistory)
		{
			slots.put("$XDSDocumentEntryEntryUUID", new String[] { _quote(((XdsQArgsDocHistory) qArgs).getUUID()) });
			// A fixed list of association types is sent, regardless of the arguments.
			slots.put("$AssociationTypes", new String[] { "('urn:ihe:iti:2007:AssociationType:RPLC','urn:ihe:iti:2007:AssociationType:XFRM',"
			        + "'urn:ihe:iti:2007:AssociationType:APND','urn:ihe:iti:2007:AssociationType:XFRM_RPLC','urn:ihe:iti:2007:AssociationType:signs')" });
			return XdsQualifiedQuery.GET_RELATED_DOCUMENTS;
		}
		if (qArgs instanceof XdsQArgsFolder)
		{
			XdsQArgsFolder a = (XdsQArgsFolder) qArgs;
			slots.put("$XDSFolderPatientId", new String[] { pid });
			_put(slots, "$XDSFolderStatus", a.getFolderStatus());
			_putCodes(slots, "$XDSFolderCodeList", a.getCodeList());
			_putDate(slots, "$XDSFolderLastUpdateTimeFrom", a.getLastUpdateTimeFrom());
			_putDate(slots, "$XDSFolderLastUpdateTimeTo", a.getLastUpdateTimeTo());
			return XdsQualifiedQuery.FIND_FOLDERS;
		}
		if (qArgs instanceof XdsQArgsFolderByUid)
		{
			XdsQArgsFolderByUid a = (XdsQArgsFolderByUid) qArgs;
			_put(slots, "$XDSFolderEntryUUID", a.getUuids());
			_put(slots, "$XDSFolderUniqueId", a.getUniqueIds());
			return XdsQualifiedQuery.GET_FOLDERS;
		}
		if (qArgs instanceof XdsQArgsFolderContent)
		{
			XdsQArgsFolderContent a = (XdsQArgsFolderContent) qArgs;
			// A folder can be named by UUID, by unique ID, or by both, and each is sent as a
			// single quoted value.
			if (a.getFolderUUID() != null)
			{
				slots.put("$XDSFolderEntryUUID", new String[] { _quote(a.getFolderUUID()) });
			}
			if (a.getFolderUniqueID() != null)
			{
				slots.put("$XDSFolderUniqueId", new String[] { _quote(a.getFolderUniqueID()) });
			}
			_putCodes(slots, "$XDSDocumentEntryFormatCode", a.getDocumentFormatCode());
			_putCodes(slots, "$XDSDocumentEntryConfidentialityCode", a.getDocumentConfidentialityCode());
			return XdsQualifiedQuery.GET_FOLDER_AND_CONTENTS;
		}
		// Argument types not handled above are rejected, so no query is sent.
		throw new Exception("UNKNOWN_QUERY_ARGUMENTS " + qArgs.getClass().getName());
	}

	private static void _documentSlots(XdsQArgsDocument a, Map<String, String[]> slots)
	{
		_putCodes(slots, "$XDSDocumentEntryClassCode", a.getClassCodes());
		_putCodes(slots, "$XDSDocumentEntryTypeCode", a.getTypeCodes());
		_putCodes(slots, "$XDSDocumentEntryPracticeSettingCode", a.getPracticeSettingCodes());
		_putDate(slots, "$XDSDocumentEntryCreationTimeFrom", a.getCreationDateFrom());
		_putDate(slots, "$XDSDocumentEntryCreationTimeTo", a.getCreationDateTo());
		_putDate(slots, "$XDSDocumentEntryServiceStartTimeFrom", a.getServiceStartDateFrom());
		_putDate(slots, "$XDSDocumentEntryServiceStartTimeTo", a.getServiceStartDateTo());
		_putDate(slots, "$XDSDocumentEntryServiceStopTimeFrom", a.getServiceStopDateFrom());
		_putDate(slots, "$XDSDocumentEntryServiceStopTimeTo", a.getServiceStopDateTo());
		_putCodes(slots, "$XDSDocumentEntryHealthcareFacilityTypeCode", a.getHealthcareFacilityTypeCodes());
		_putCodes(slots, "$XDSDocumentEntryEventCodeList", a.getEventCodes());
		_putCodes(slots, "$XDSDocumentEntryConfidentialityCode", a.getConfidentialityCodes());
		_putCodes(slots, "$XDSDocumentEntryFormatCode", a.getFormatCodes());
		_put(slots, "$XDSDocumentEntryAuthorPerson", a.getAuthorPersons());
		// the status is a required parameter: without one asked for, the entries of every status
		_put(slots, "$XDSDocumentEntryStatus", a.getDocumentStatus() != null ? a.getDocumentStatus()
		        : new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated" });
		_put(slots, "$XDSDocumentEntryType", a.getDocumentObjectType());
	}

	private static String _quote(String v)
	{
		// Embedded single quotes are doubled and the value is wrapped in quotes. For example,
		// O'Brien becomes 'O''Brien', and null becomes ''.
		return "'" + (v == null ? "" : v.replace("'", "''")) + "'";
	}

	private static void _put(Map<String, String[]> slots, String name, String[] values)
	{
		// Null or empty arrays add no slot at all. Otherwise all values go into one string, so
		// {"a","b"} becomes "('a','b')".
		if (values == null || values.length == 0)
		{
			return;
		}
		StringBuffer sb = new StringBuffer("(");
		for (int i = 0; i < values.length; i++)
		{
			sb.append(i == 0 ? "" : ",").append(_quote(values[i]));
		}
		slots.put(name, new String[] { sb.append(")").toString() });
	}

	private static void _putCodes(Map<String, String[]> slots, String name, List<IHEClassificationClientDto> codes)
	{
		if (codes == null || codes.isEmpty())
		{
			return;
		}
		String[] values = new String[codes.size()];
		for (int i = 0; i < values.length; i++)
		{
			IHEClassificationClientDto c = codes.get(i);
			// Each code is encoded as node^^scheme using the first coding scheme. For example,
			// node X with scheme S gives "X^^S", which _put then quotes into "('X^^S')". A code
			// without a scheme gives "X^^".
			String scheme = c.getSchema() != null && c.getSchema().length > 0 ? c.getSchema()[0] : "";
			values[i] = c.getNodeRepresentation() + "^^" + scheme;
		}
		_put(slots, name, values);
	}

	private static void _putDate(Map<String, String[]> slots, String name, Date date)
	{
		if (date != null)
		{
			// A new formatter is built for each call, and the date is written in UTC with second
			// precision, such as 20240101120000.
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			slots.put(name, new String[] { f.format(date) });
		}
	}

	//---
	/**
	 * The documents (ExtrinsicObjects) of a query answer, with their submission set and the
	 * relations the answer's associations give, flagged and given their loader URIs.
	 */
	private static List<DocumentClientDto> _documents(Element rsp, EhrXdsDocValidatorI docValidator, Transaction t) throws Exception
	{
		// Keyed by entry UUID in answer order, so the association pass can find documents by id
		// and the returned list keeps the registry's order.
		Map<String, DocumentClientDto> docs = new LinkedHashMap<String, DocumentClientDto>();
		Map<String, SubmissionSetClientDto> sets = new HashMap<String, SubmissionSetClientDto>();
		NodeList objects = rsp.getElementsByTagNameNS(NS_RIM, "ExtrinsicObject");
		for (int i = 0; i < objects.getLength(); i++)
		{
			// The answer root's "home" attribute is the fallback home community for objects that
			// carry none of their own.
			DocumentClientDto doc = _document((Element) objects.item(i), rsp.getAttribute("home"));
			doc.setUsedXdsCons(docValidator.getUsedXdsCons());
			doc.setSelfXca(docValidator.isSelfXca());
			docs.put(doc.getUUID(), doc);
		}
		NodeList packages = rsp.getElementsByTagNameNS(NS_RIM, "RegistryPackage");
		for (int i = 0; i < packages.getLength(); i++)
		{
			Element p = (Element) packages.item(i);
			String sourceId = _externalId(p, SS_SOURCE_ID);
			// Only packages with the submission set source ID identifier count as submission sets;
			// other packages, such as folders, are ignored.
			if (sourceId != null)
			{
				SubmissionSetClientDto ss = new SubmissionSetClientDto();
				ss.setSourceId(sourceId);
				sets.put(p.getAttribute("id"), ss);
			}
		}
		NodeList assocs = rsp.getElementsByTagNameNS(NS_RIM, "Association");
		for (int i = 0; i < assocs.getLength(); i++)
		{
			Element a = (Element) assocs.item(i);
			String type = a.getAttribute("associationType");
			DocumentClientDto source = docs.get(a.getAttribute("sourceObject"));
			DocumentClientDto target = docs.get(a.getAttribute("targetObject"));
			// A HasMember association attaches a document to its submission set only when the
			// set's source is a submission set and the target is a document in this answer.
			if (ASSOC_HAS_MEMBER.equals(type))
			{
				if (target != null && sets.containsKey(a.getAttribute("sourceObject")))
				{
					target.setSubmissionSet(sets.get(a.getAttribute("sourceObject")));
				}
			}
			else if (source != null)
			{
				// Any other association from a document records its target as parent and the
				// association type as relationship. The two documents are linked both ways only
				// when the target is also in the answer.
				source.setParentDocumentId(a.getAttribute("targetObject"));
				source.setParentDocumentRelationShip(type);
				if (target != null)
				{
					target.getChildDocuments().add(source);
					source.setPreviousVersionDocument(target);
				}
			}
		}
		for (DocumentClientDto doc : docs.values())
		{
			// Flagging runs after all links are set, so the validator sees each document's set and
			// relations. A loader URI is created only when flagging left none.
			docValidator.flagDoc(doc);
			if (doc.getLoaderUri() == null)
			{
				docValidator.createLoaderUri(doc);
			}
		}
		t.addInfo("XDSConsConnector._documents: " + docs.size() + " documents");
		return new ArrayList<DocumentClientDto>(docs.values());
	}

	private static DocumentClientDto _document(Element eo, String home)
	{
		DocumentClientDto doc = new DocumentClientDto();
		doc.setUUID(eo.getAttribute("id"));
		doc.setDocStatus(eo.getAttribute("status"));
		doc.setMimeType(eo.getAttribute("mimeType"));
		// An empty root home gives null instead of an empty string.
		doc.setHomeCommunityId(eo.hasAttribute("home") ? eo.getAttribute("home") : (home.length() > 0 ? home : null));
		doc.setUniqueId(_externalId(eo, DOC_UNIQUE_ID));
		doc.setPatientId(_externalId(eo, DOC_PATIENT_ID));
		doc.setRepositoryUniqueId(_slot(eo, "repositoryUniqueId"));
		doc.setSourceRecordTargetId(_slot(eo, "sourcePatientId"));
		doc.setCreationTime(_slot(eo, "creationTime"));
		doc.setUri(_slot(eo, "URI"));
		for (Element c : _children(eo, "Classification"))
		{
			String scheme = c.getAttribute("classificationScheme");
			// Author classifications fill an author entry and skip the code handling below.
			if (AUTHOR.equals(scheme))
			{
				AuthorMetadataClientDto author = new AuthorMetadataClientDto();
				author.setPerson(_slot(c, "authorPerson"));
				author.getInstitution().addAll(_slotValues(c, "authorInstitution"));
				author.getRole().addAll(_slotValues(c, "authorRole"));
				doc.getAuthor().add(author);
				continue;
			}
			IHEClassificationClientDto code = new IHEClassificationClientDto(c.getAttribute("nodeRepresentation"), _name(c),
			        _slotValues(c, "codingScheme").toArray(new String[0]));
			// Single-valued codes keep the last classification seen for their scheme.
			// Confidentiality and event codes collect into lists that are created when first
			// needed.
			if (CLASS_CODE.equals(scheme))
				doc.setClassCode(code);
			else if (TYPE_CODE.equals(scheme))
				doc.setTypeCode(code);
			else if (FORMAT_CODE.equals(scheme))
				doc.setFormatCode(code);
			else if (PRACTICE_CODE.equals(scheme))
				doc.setPracticeSettingCode(code);
			else if (FACILITY_CODE.equals(scheme))
				doc.setHealthcareFacilityCode(code);
			else if (CONFIDENTIAL_CODE.equals(scheme))
			{
				if (doc.getConfidentialityCode() == null)
					doc.setConfidentialityCode(new ArrayList<IHEClassificationClientDto>());
				doc.getConfidentialityCode().add(code);
			}
			else if (EVENT_CODE.equals(scheme))
			{
				if (doc.getEventCode() == null)
					doc.setEventCode(new ArrayList<IHEClassificationClientDto>());
				doc.getEventCode().add(code);
			}
		}
		return doc;
	}

	private static List<Element> _children(Element parent, String name)
	{
		List<Element> l = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			// Only direct children in the RIM namespace count, which keeps the slots and
			// identifiers of nested classifications out of the document's own values.
			if (n instanceof Element && NS_RIM.equals(n.getNamespaceURI()) && name.equals(n.getLocalName()))
			{
				l.add((Element) n);
			}
		}
		return l;
	}

	private static String _externalId(Element obj, String scheme)
	{
		for (Element e : _children(obj, "ExternalIdentifier"))
		{
			if (scheme.equals(e.getAttribute("identificationScheme")))
			{
				return e.getAttribute("value");
			}
		}
		return null;
	}

	private static List<String> _slotValues(Element obj, String name)
	{
		List<String> values = new ArrayList<String>();
		for (Element s : _children(obj, "Slot"))
		{
			if (name.equals(s.getAttribute("name")))
			{
				NodeList nl = s.getElementsByTagNameNS(NS_RIM, "Value");
				for (int i = 0; i < nl.getLength(); i++)
				{
					// Values are trimmed. Several slots with the same name have their values
					// combined in child order.
					values.add(nl.item(i).getTextContent().trim());
				}
			}
		}
		return values;
	}

	private static String _slot(Element obj, String name)
	{
		List<String> values = _slotValues(obj, name);
		return values.isEmpty() ? null : values.get(0);
	}

	private static String _name(Element obj)
	{
		List<Element> names = _children(obj, "Name");
		if (names.isEmpty())
		{
			return null;
		}
		NodeList nl = names.get(0).getElementsByTagNameNS(NS_RIM, "LocalizedString");
		// Takes the value of the first LocalizedString, or null when there is no Name or no
		// string.
		return nl.getLength() == 0 ? null : ((Element) nl.item(0)).getAttribute("value");
	}

	/**
	 * The pid of an XDS patient id (id^^^&universal id&ISO).
	 */
	private static EhrPIDClientDto _xdsPid(String xdsPatId)
	{
		if (xdsPatId == null)
		{
			return null;
		}
		Hl7PatId id = Hl7PatId.createHl7PatIdFromXdsPatID(xdsPatId);
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id.getPatId());
		EhrDomainClientDto dom = new EhrDomainClientDto();
		dom.setAuthUniversalID(id.getDomainId());
		dom.setAuthUniversalIDType("ISO");
		pid.setDomain(dom);
		// Flagged as an XDS pid, and a null ID gives a null pid, which multiPatientQuery relies on
		// for documents without a patient ID.
		pid.setFlagXDS();
		return pid;
	}

	private static byte[] _bytes(String s)
	{
		// Null stays null, so the audit can tell a missing value from an empty one.
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}
}
