/*
 * Turns document, submission set and folder metadata into one namespace-aware DOM request.
 * create() builds a new document in the doc field and writes the entries in a fixed order:
 * document ExtrinsicObjects, the submission set package and its classification, each folder with
 * its classification and memberships, and then the submission set's document memberships and
 * parent relationships. Every private helper appends to the element it is given, so the order of
 * calls in create is the order of elements in the output. The classification and identifier
 * helpers copy the owner's id attribute, so that id must be set before they run.
 */
package com.lanbelor.xds.source.metadata;

import com.lanbelor.configuration.xds.metadata.IHEClassification;
import com.lanbelor.soap.util.UUIDFactory;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.FolderMetadata;
import com.lanbelor.xds.metadata.Metadata;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.util.DateFormater;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the ebRIM 3.0 SubmitObjectsRequest of an XDS submission: one ExtrinsicObject per
 * document entry, the submission set and the folders as RegistryPackages, and the HasMember
 * associations that tie them together (a document with a parent also gets its relationship
 * association: APND, RPLC, XFRM, XFRM_RPLC or signs). The submission time is the time of create().
 */
public class MetadataCreator {
	public static final String LCM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0";
	public static final String RIM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

	private static final String DOCUMENT_ENTRY = "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1";
	private static final String SUBMISSION_SET = "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
	private static final String FOLDER = "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";
	private static final String HAS_MEMBER = "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember";
	private static final String RELATION = "urn:ihe:iti:2007:AssociationType:";

	private final DocumentMetadata[] documents;
	private final SubmissionSetMetadata submissionSet;
	private final FolderMetadata[] folders;

	/**
	 * Set anew by each create call and used by rim to make every element, so the helpers only work
	 * while create runs; a later create leaves a document returned earlier as it was.
	 */
	private Document doc;

	public MetadataCreator(DocumentMetadata[] documents, SubmissionSetMetadata submission_set, FolderMetadata[] folders) {
		// A null array becomes an empty one, so create's loops over documents and folders run zero
		// times instead of failing.
		this.documents = documents == null ? new DocumentMetadata[0] : documents;
		// Not null-checked here; create reads its UUID and fields, so the submission set must not
		// be null.
		this.submissionSet = submission_set;
		this.folders = folders == null ? new FolderMetadata[0] : folders;
	}

	public SubmissionSetMetadata getSubmissionSetMetadata() {
		return submissionSet;
	}

	public Document create() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		doc = factory.newDocumentBuilder().newDocument();
		Element request = doc.createElementNS(LCM_NS, "lcm:SubmitObjectsRequest");
		// Binding the rim prefix on the root gives all rim: elements below it one declaration at
		// the top of the request.
		request.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:rim", RIM_NS);
		doc.appendChild(request);
		Element list = rim(request, "RegistryObjectList");

		for (DocumentMetadata document : documents) {
			Element eo = rim(list, "ExtrinsicObject");
			// The id must be set before the classification and identifier helpers run, because
			// they copy it through parent.getAttribute("id"); without it classifiedObject and
			// registryObject would be empty strings.
			eo.setAttribute("id", document.getUUID());
			eo.setAttribute("objectType", DOCUMENT_ENTRY);
			// The mimeType attribute is left out when the entry has none; slot, code and
			// identifier likewise write nothing for null values.
			if (document.getMimeType() != null) {
				eo.setAttribute("mimeType", document.getMimeType().getMimeType());
			}
			slot(eo, "creationTime", document.getCreationTime());
			slot(eo, "languageCode", document.getLanguageCode());
			slot(eo, "legalAuthenticator", document.getLegalAuthenticator());
			slot(eo, "serviceStartTime", document.getServiceStartTime());
			slot(eo, "serviceStopTime", document.getServiceStopTime());
			slot(eo, "sourcePatientId", document.getSourceRecordTargetID());
			slot(eo, "sourcePatientInfo", document.getSourceRecordTargetInfo());
			slot(eo, "urn:ihe:iti:xds:2013:referenceIdList", document.getReferenceIdList());
			// Custom slots follow the standard ones in the map's iteration order, and their keys
			// are not checked against the names written above.
			for (Map.Entry<String, String> custom : document.getCustomSlotMap().entrySet()) {
				slot(eo, custom.getKey(), custom.getValue());
			}
			nameAndDescription(eo, document);
			// Each author becomes its own Classification with an empty nodeRepresentation, with
			// the details held in slots.
			authors(eo, document.getAuthor(), "urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d");
			code(eo, "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a", document.getClassCode());
			// List-valued codes give one Classification per list entry under the same scheme; a
			// single code gives at most one.
			codes(eo, "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", document.getConfidentialityCode());
			codes(eo, "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4", document.getEventCode());
			code(eo, "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", document.getFormatCode());
			code(eo, "urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1", document.getHealthcareFacilityCode());
			code(eo, "urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead", document.getPracticeSettingCode());
			code(eo, "urn:uuid:f0306f51-975f-434e-a61c-c59651d33983", document.getTypeCode());
			identifier(eo, "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", document.getPatientID(), "XDSDocumentEntry.patientId");
			identifier(eo, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab", document.getUniqueID(), "XDSDocumentEntry.uniqueId");
		}

		Element ss = rim(list, "RegistryPackage");
		ss.setAttribute("id", submissionSet.getUUID());
		// The current time, written by DateFormater as fourteen UTC digits, so two create calls
		// can give different submission times.
		slot(ss, "submissionTime", DateFormater.formatDate(Calendar.getInstance()));
		nameAndDescription(ss, submissionSet);
		authors(ss, submissionSet.getAuthor(), "urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d");
		code(ss, "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500", submissionSet.getContentTypeCode());
		identifier(ss, "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8", submissionSet.getUniqueID(), "XDSSubmissionSet.uniqueId");
		identifier(ss, "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832", submissionSet.getSourceID(), "XDSSubmissionSet.sourceId");
		identifier(ss, "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", submissionSet.getPatientID(), "XDSSubmissionSet.patientId");
		// This marking Classification goes into the RegistryObjectList next to the package, not
		// inside it, and names the package through classifiedObject;
		// SubmitObjectRequestDataHandler finds the submission set UUID in that way.
		classify(list, submissionSet.getUUID(), SUBMISSION_SET);

		// Every document is linked to every folder. For example, two documents and one folder give
		// one set-to-folder, two folder-to-document and two set-to-association associations here,
		// and then two set-to-document ones below.
		for (FolderMetadata folder : folders) {
			Element fo = rim(list, "RegistryPackage");
			fo.setAttribute("id", folder.getUUID());
			nameAndDescription(fo, folder);
			codes(fo, "urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5", folder.getCodeList());
			identifier(fo, "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a", folder.getPatientID(), "XDSFolder.patientId");
			identifier(fo, "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a", folder.getUniqueID(), "XDSFolder.uniqueId");
			classify(list, folder.getUUID(), FOLDER);
			associate(list, HAS_MEMBER, submissionSet.getUUID(), folder.getUUID(), false);
			for (DocumentMetadata document : documents) {
				String member = associate(list, HAS_MEMBER, folder.getUUID(), document.getUUID(), false);
				// associate returns the new association's id, so the folder-to-document
				// association itself becomes a member of the submission set.
				associate(list, HAS_MEMBER, submissionSet.getUUID(), member, false);
			}
		}
		for (DocumentMetadata document : documents) {
			// Only these set-to-document associations carry SubmissionSetStatus Original; the
			// folder links above pass false.
			associate(list, HAS_MEMBER, submissionSet.getUUID(), document.getUUID(), true);
			String relation = relationCode(document.getParentDocumentRelationship());
			// A relationship association is written only when both a parent id and a relationship
			// are given; its type is RELATION followed by the code from relationCode, and it
			// points from the document to its parent.
			if (document.getParentDocumentID() != null && relation != null) {
				associate(list, RELATION + relation, document.getUUID(), document.getParentDocumentID(), false);
			}
		}
		return doc;
	}

	/**
	 * The short code of a relationship given by code or by name (see DocumentMetadata.RELATIONS);
	 * another one (e.g. "signs" of a signature) as given.
	 */
	private static String relationCode(String relationship) {
		// A null relationship stays null, which makes create skip the relationship association.
		if (relationship != null) {
			for (String[] relation : DocumentMetadata.RELATIONS) {
				if (relation[0].equals(relationship) || relation[1].equals(relationship)) {
					// The first pair with a match wins, so a relationship given by code and one
					// given by name yield the same string.
					return relation[1];
				}
			}
		}
		return relationship;
	}

	private Element rim(Element parent, String name) {
		// Every element gets the rim prefix in RIM_NS and is attached at once, so the caller's
		// order of calls fixes the document order.
		Element e = doc.createElementNS(RIM_NS, "rim:" + name);
		parent.appendChild(e);
		return e;
	}

	private void slot(Element parent, String name, String value) {
		if (value != null) {
			slot(parent, name, java.util.Collections.singletonList(value));
		}
	}

	private void slot(Element parent, String name, List<String> values) {
		// A null or empty list writes no Slot at all; otherwise there is one Value per entry, in
		// list order.
		if (values == null || values.isEmpty()) {
			return;
		}
		Element slot = rim(parent, "Slot");
		slot.setAttribute("name", name);
		Element list = rim(slot, "ValueList");
		for (String value : values) {
			rim(list, "Value").setTextContent(value);
		}
	}

	private void localized(Element parent, String name, String value) {
		if (value != null) {
			// A null value writes neither the wrapper element nor its LocalizedString.
			rim(rim(parent, name), "LocalizedString").setAttribute("value", value);
		}
	}

	private void nameAndDescription(Element parent, Metadata metadata) {
		localized(parent, "Name", metadata.getName());
		localized(parent, "Description", metadata.getDescription());
	}

	private void authors(Element parent, List<AuthorMetadata> authors, String scheme) {
		// A null author list adds nothing; an empty one likewise adds nothing.
		if (authors == null) {
			return;
		}
		for (AuthorMetadata author : authors) {
			Element c = classification(parent, scheme, "");
			slot(c, "authorPerson", author.getAuthorPerson());
			slot(c, "authorInstitution", author.getAuthorInstitution());
			slot(c, "authorRole", author.getAuthorRole());
			slot(c, "authorSpecialty", author.getAuthorSpeciality());
			slot(c, "authorTelecommunication", author.getAuthorTelecommunication());
		}
	}

	private void codes(Element parent, String scheme, List<IHEClassification> codes) {
		if (codes != null) {
			for (IHEClassification code : codes) {
				code(parent, scheme, code);
			}
		}
	}

	private void code(Element parent, String scheme, IHEClassification code) {
		if (code != null) {
			Element c = classification(parent, scheme, code.getCode());
			slot(c, "codingScheme", code.getCodingScheme());
			localized(c, "Name", code.getDisplay());
		}
	}

	private Element classification(Element parent, String scheme, String node) {
		Element c = rim(parent, "Classification");
		// Each Classification gets its own new id from UUIDFactory, distinct from the owner's id.
		c.setAttribute("id", UUIDFactory.getInstance().newURNUUID());
		c.setAttribute("classificationScheme", scheme);
		// DOM getAttribute gives an empty string when the parent has no id, so the parent's id
		// must already be set.
		c.setAttribute("classifiedObject", parent.getAttribute("id"));
		c.setAttribute("nodeRepresentation", node);
		return c;
	}

	private void identifier(Element parent, String scheme, String value, String name) {
		if (value != null) {
			Element ei = rim(parent, "ExternalIdentifier");
			ei.setAttribute("id", UUIDFactory.getInstance().newURNUUID());
			ei.setAttribute("identificationScheme", scheme);
			ei.setAttribute("registryObject", parent.getAttribute("id"));
			ei.setAttribute("value", value);
			localized(ei, "Name", name);
		}
	}

	private void classify(Element list, String object, String node) {
		// Unlike classification(), this one is placed in the list itself and has no
		// classificationScheme, only a classificationNode.
		Element c = rim(list, "Classification");
		c.setAttribute("id", UUIDFactory.getInstance().newURNUUID());
		c.setAttribute("classifiedObject", object);
		c.setAttribute("classificationNode", node);
	}

	private String associate(Element list, String type, String source, String target, boolean original) {
		Element a = rim(list, "Association");
		// The id is returned so that a later association can target this one, as the folder loop
		// in create does.
		String id = UUIDFactory.getInstance().newURNUUID();
		a.setAttribute("id", id);
		a.setAttribute("associationType", type);
		a.setAttribute("sourceObject", source);
		a.setAttribute("targetObject", target);
		if (original) {
			slot(a, "SubmissionSetStatus", "Original");
		}
		return id;
	}
}
