/*
 * Exercises XdsImporter against a local XDS service that XdsSourceTest.standIn() starts for each
 * test and try-with-resources closes. Each test builds an importer for device EhrSource and
 * submits or deletes through it. It then reads isSubmitSuccess, getSoapRsp or getSoapConnEx, and
 * cross-checks the server's state by retrieve and stored queries. provide is the shared submit
 * path: it takes one entry from XdsSourceTest.ENTRY, wraps it in a submission set with the same
 * patient ID, and sends it with its content to the repository endpoint.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.configuration.xds.dataobjects.XdsSource;
import com.lanbelor.ehr.base.plugin.xdsSrc.worker.XdsImporter;
import com.lanbelor.xds.XdsSourceTest;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.source.metadata.MetadataCreator;

import javax.naming.directory.BasicAttributes;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import standin.xds.XdsStandIn;

/**
 * 017's XDS importer: provide and register (ITI-41) and delete (ITI-62) against the XDS stand-in's
 * repository and registry.
 */
public class XdsImporterTest {

	private static XdsImporter importer() throws Exception {
		BasicAttributes attrs = new BasicAttributes(true);
		attrs.put("xdsDeviceName", "EhrSource");
		// The source ID carries surrounding spaces on purpose; the first test expects the
		// registered value without them.
		attrs.put("xdsSourceId", " 1.2.3.4.5.500 ");
		return new XdsImporter(new XdsSource("xdsDeviceName=EhrSource", attrs), XdsSourceTest.log());
	}

	private static XdsAuditParameter audit() {
		return new XdsAuditParameter("EhrSource", "doc", "Dr. Doc", "4711^^^&1.2.3.4.5.400&ISO");
	}

	/**
	 * A status list in the quoted, parenthesised form that stored query parameters take, so
	 * queries match only approved objects.
	 */
	private static final String APPROVED = "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')";

	private static DocumentMetadata provide(XdsImporter importer, XdsStandIn xds, String content) throws Exception {
		DocumentMetadata entry = new DocumentMetadata(new JSONObject(XdsSourceTest.ENTRY));
		SubmissionSetMetadata set = new SubmissionSetMetadata();
		// The set takes its patient ID from the entry, so both objects in the one submission name
		// the same patient.
		set.setPatientID(entry.getPatientID());
		importer.importData(audit(), new MetadataCreator(new DocumentMetadata[] { entry }, set, null),
				new SourceDocumentItem[] { XdsSourceTest.item(entry, content) }, new XdsB12Endpoint(xds.url("/repository/b"), null), null);
		return entry;
	}

	@Test
	public void provideAndRegisterSendsTheDocumentWithItsEntry() throws Exception {
		try (XdsStandIn xds = XdsSourceTest.standIn()) {
			XdsImporter importer = importer();
			DocumentMetadata entry = provide(importer, xds, "consult note");

			assertTrue(importer.getSoapRsp(), importer.isSubmitSuccess());
			assertArrayEquals("consult note".getBytes(), XdsSourceTest.retrieve(xds, entry.getUniqueID()));
			// GET_ALL for the patient returns entries, submission sets and folders together, so
			// the set's identifiers can be read from this one result.
			Element all = XdsSourceTest.query(xds, XdsQualifiedQuery.GET_ALL, "$patientId", "'" + entry.getPatientID() + "'", "$XDSDocumentEntryStatus", APPROVED,
					"$XDSSubmissionSetStatus", APPROVED, "$XDSFolderStatus", APPROVED);
			assertEquals("source ID of the device, trimmed", "1.2.3.4.5.500", XdsSourceTest.identifier(all, "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832"));
			assertEquals("1.2.3.4.9.1", XdsSourceTest.identifier(all, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab"));
			assertNotNull("the submission set's unique ID", XdsSourceTest.identifier(all, "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8"));
		}
	}

	@Test
	public void anEntryWithoutItsDocumentIsAnErrorResponse() throws Exception {
		try (XdsStandIn xds = XdsSourceTest.standIn()) {
			XdsImporter importer = importer();
			DocumentMetadata sent = new DocumentMetadata(new JSONObject(XdsSourceTest.ENTRY));
			// Both entries come from the same JSON, but only sent gets a document item, so missing
			// travels without content and the whole submission is expected to be refused.
			DocumentMetadata missing = new DocumentMetadata(new JSONObject(XdsSourceTest.ENTRY));

			importer.importXdm(audit(), XdsSourceTest.submission(sent, missing), new SourceDocumentItem[] { XdsSourceTest.item(sent, "x") },
					new XdsB12Endpoint(xds.url("/repository/b"), null));

			assertFalse(importer.isSubmitSuccess());
			assertTrue(importer.getSoapRsp(), importer.getSoapRsp().contains("XDSMissingDocument"));
			// Zero ExtrinsicObjects for the patient shows that the refusal kept nothing, not even
			// the entry whose document was present.
			assertEquals("nothing kept", 0, XdsSourceTest.query(xds, XdsQualifiedQuery.FIND_DOCUMENTS, "$XDSDocumentEntryPatientId", "'" + sent.getPatientID() + "'",
					"$XDSDocumentEntryStatus", APPROVED).getElementsByTagNameNS("*", "ExtrinsicObject").getLength());
		}
	}

	@Test
	public void deleteGoesToTheRegistryAndAnUnreachableOneIsAConnectionError() throws Exception {
		XdsImporter importer = importer();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document remove = factory.newDocumentBuilder().newDocument();
		Element rq = remove.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0", "lcm:RemoveObjectsRequest");
		remove.appendChild(rq);
		Element ref = remove.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:ObjectRef");
		rq.appendChild(remove.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:ObjectRefList")).appendChild(ref);
		// url is declared outside the try so the same address can be used again after the service
		// has been closed.
		String url;
		try (XdsStandIn xds = XdsSourceTest.standIn()) {
			// The removal request names the UUID of the entry that provide just registered, and
			// the same request document serves all three deletes.
			ref.setAttribute("id", provide(importer, xds, "consult note").getUUID());
			url = xds.url("/registry/delete");
			importer.deleteData(audit(), remove, new XdsB12Endpoint(url, null));
			assertTrue(importer.getSoapRsp(), importer.isSubmitSuccess());
			assertNull(XdsSourceTest.entry(xds, ref.getAttribute("id")));

			// Sending the identical request after a successful delete fails, because the reference
			// no longer resolves to an entry.
			importer.deleteData(audit(), remove, new XdsB12Endpoint(url, null));
			assertFalse("the entry is gone", importer.isSubmitSuccess());
			assertTrue(importer.getSoapRsp(), importer.getSoapRsp().contains("UnresolvedReferenceException"));
		}
		// Once the try block has closed the service, this address no longer answers, so the
		// outcome is a connection exception instead of a SOAP response.
		importer.deleteData(audit(), remove, new XdsB12Endpoint(url, null));
		assertFalse(importer.isSubmitSuccess());
		assertNotNull(importer.getSoapConnEx());
	}
}
