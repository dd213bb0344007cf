/*
 * Builds an availability-status update request on top of MetadataCreator. It lets MetadataCreator
 * write a request holding only the submission set, then looks up its RegistryObjectList and
 * appends one Association after the submission set's elements. The static helpers work on the
 * owner document of the element they get, because this class keeps no document of its own.
 */
package com.lanbelor.xds.source.metadata;

import com.lanbelor.soap.util.UUIDFactory;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.metadata.DocumentItem;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the SubmitObjectsRequest of an XDS metadata update (ITI-57): the submission set, as
 * MetadataCreator writes it, and the association that changes a document entry's availability
 * status.
 */
public class MetadataUpdateCreator {
	public static final String UPDATE_AVAILABILITY_STATUS = "urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus";

	/**
	 * The association goes from the submission set to the entry; its slots give the entry's
	 * current status (OriginalStatus) and the new one (NewStatus).
	 */
	public Document createUpdateAvailabilityStatus(DocumentItem document, String new_status, SubmissionSetMetadata submission_set) throws ParserConfigurationException {
		// With no documents or folders the request holds only the submission set package and its
		// classification; submission_set must not be null, as MetadataCreator reads it.
		Document doc = new MetadataCreator(null, submission_set, null).create();
		Element list = (Element) doc.getElementsByTagNameNS(MetadataCreator.RIM_NS, "RegistryObjectList").item(0);
		Element association = rim(list, "Association");
		association.setAttribute("id", UUIDFactory.getInstance().newURNUUID());
		association.setAttribute("associationType", UPDATE_AVAILABILITY_STATUS);
		association.setAttribute("sourceObject", submission_set.getUUID());
		association.setAttribute("targetObject", document.getUUID());
		slot(association, "OriginalStatus", document.getDocumentStatus());
		slot(association, "NewStatus", new_status);
		return doc;
	}

	private static Element rim(Element parent, String name) {
		Element e = parent.getOwnerDocument().createElementNS(MetadataCreator.RIM_NS, "rim:" + name);
		parent.appendChild(e);
		return e;
	}

	/**
	 * Unlike MetadataCreator's slot, there is no null check, so every call writes a Slot with
	 * exactly one Value.
	 */
	private static void slot(Element parent, String name, String value) {
		Element slot = rim(parent, "Slot");
		slot.setAttribute("name", name);
		rim(rim(slot, "ValueList"), "Value").setTextContent(value);
	}
}
