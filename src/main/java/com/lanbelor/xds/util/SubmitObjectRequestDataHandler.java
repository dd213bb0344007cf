/*
 * Works in place on a parsed request DOM, such as one MetadataCreator builds. Patient IDs are
 * found by the identificationScheme of ExternalIdentifier elements, the submission set and folder
 * by the classificationNode of Classification elements, and documents as ExtrinsicObject elements.
 * The three change methods share one whole-document replacement of attribute values, so they
 * behave the same whichever entry the old id belongs to. All look-ups match by local name in any
 * namespace.
 */
package com.lanbelor.xds.util;

import com.lanbelor.xds.exception.MetadataParseException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Reads and rewrites the IDs of an ebRIM SubmitObjectsRequest: the patient ID of its entries, and
 * the entry UUIDs of its documents, submission set and folder (every reference to an entry is
 * changed with it).
 */
public class SubmitObjectRequestDataHandler {
	private static final String SUBMISSION_SET_PATIENT_ID = "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446";
	/**
	 * These are the same three schemes that MetadataCreator uses for the submission set, document
	 * entry and folder patient IDs.
	 */
	private static final String[] PATIENT_IDS = { SUBMISSION_SET_PATIENT_ID, "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427",
			"urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a" };
	/**
	 * These match the classificationNode values that MetadataCreator writes for the submission set
	 * and for folders.
	 */
	private static final String SUBMISSION_SET = "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
	private static final String FOLDER = "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";

	public SubmitObjectRequestDataHandler() {
	}

	/** The patient ID of the submission set. */
	public String getPatientID(Document request) throws MetadataParseException {
		// The first matching identifier in document order wins; document and folder patient IDs
		// are not looked at.
		for (Element id : elements(request, "ExternalIdentifier")) {
			if (SUBMISSION_SET_PATIENT_ID.equals(id.getAttribute("identificationScheme"))) {
				return id.getAttribute("value");
			}
		}
		throw new MetadataParseException("no submission set patient ID");
	}

	/** Sets the patient ID of the submission set, the documents and the folders. */
	public void setPatientID(Document request, String patient_id) throws MetadataParseException {
		boolean found = false;
		// Every identifier with one of the three schemes is overwritten, however many there are;
		// the exception comes only when there are none, and then nothing has been changed.
		for (Element id : elements(request, "ExternalIdentifier")) {
			for (String scheme : PATIENT_IDS) {
				if (scheme.equals(id.getAttribute("identificationScheme"))) {
					id.setAttribute("value", patient_id);
					found = true;
				}
			}
		}
		if (!found) {
			throw new MetadataParseException("no patient ID");
		}
	}

	public String[] getDocumentUUIDs(Document request) {
		List<String> ids = new ArrayList<String>();
		// Gives an empty array when there are no ExtrinsicObjects; the order is document order.
		for (Element eo : elements(request, "ExtrinsicObject")) {
			ids.add(eo.getAttribute("id"));
		}
		return ids.toArray(new String[ids.size()]);
	}

	public void changeDocumentUUID(Document request, String old_uuid, String new_uuid) {
		replace(request, old_uuid, new_uuid);
	}

	public String getSubmissionSetUUID(Document request) throws MetadataParseException {
		return classified(request, SUBMISSION_SET);
	}

	public void changeSubmissionSetUUID(Document request, String old_uuid, String new_uuid) {
		replace(request, old_uuid, new_uuid);
	}

	public String getFolderUUID(Document request) throws MetadataParseException {
		return classified(request, FOLDER);
	}

	public void changeFolderUUID(Document request, String old_uuid, String new_uuid) {
		replace(request, old_uuid, new_uuid);
	}

	private static String classified(Document request, String node) throws MetadataParseException {
		for (Element c : elements(request, "Classification")) {
			if (node.equals(c.getAttribute("classificationNode"))) {
				// With several folders, only the first one classified in document order is
				// returned.
				return c.getAttribute("classifiedObject");
			}
		}
		throw new MetadataParseException("no registry package classified as " + node);
	}

	/** Every attribute holding the old ID (the entry's id and all references to it). */
	private static void replace(Document request, String old_id, String new_id) {
		// Only whole attribute values equal to the old id change, on every element. For example,
		// replacing a document's id also rewrites the Association sourceObject or targetObject and
		// the Classification classifiedObject values that hold it, but not Slot Value text or a
		// longer value that merely contains it.
		NodeList all = request.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			NamedNodeMap attributes = all.item(i).getAttributes();
			for (int a = 0; a < attributes.getLength(); a++) {
				Attr attr = (Attr) attributes.item(a);
				if (old_id.equals(attr.getValue())) {
					attr.setValue(new_id);
				}
			}
		}
	}

	private static List<Element> elements(Document request, String local_name) {
		List<Element> list = new ArrayList<Element>();
		// The "*" wildcard matches any namespace by local name; elements from a parse that was not
		// namespace-aware have no local name and are not found.
		NodeList nodes = request.getElementsByTagNameNS("*", local_name);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}
}
