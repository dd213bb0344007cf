package com.lanbelor.ehr.base.plugin.xdsSrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.configuration.xds.dataobjects.XdsSource;
import com.lanbelor.ehr.base.plugin.xdsSrc.worker.XdsImporter;
import com.lanbelor.xds.LoopbackXdsRepository;
import com.lanbelor.xds.XdsSourceTest;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.source.metadata.MetadataCreator;

import javax.naming.directory.BasicAttributes;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 017's XDS importer: provide and register (ITI-41) and delete (ITI-62) against a loopback
 * repository and registry.
 */
public class XdsImporterTest {

	private static XdsImporter importer() throws Exception {
		BasicAttributes attrs = new BasicAttributes(true);
		attrs.put("xdsDeviceName", "EhrSource");
		attrs.put("xdsSourceId", " 1.2.3.4.5.500 ");
		return new XdsImporter(new XdsSource("xdsDeviceName=EhrSource", attrs), XdsSourceTest.log());
	}

	private static XdsAuditParameter audit() {
		return new XdsAuditParameter("EhrSource", "doc", "Dr. Doc", "4711^^^&1.2.3.4.5.400&ISO");
	}

	private static String identifier(Element body, String scheme) {
		NodeList ids = body.getElementsByTagNameNS("*", "ExternalIdentifier");
		for (int i = 0; i < ids.getLength(); i++) {
			if (scheme.equals(((Element) ids.item(i)).getAttribute("identificationScheme"))) {
				return ((Element) ids.item(i)).getAttribute("value");
			}
		}
		return null;
	}

	@Test
	public void provideAndRegisterSendsTheDocumentWithItsEntry() throws Exception {
		try (LoopbackXdsRepository repo = new LoopbackXdsRepository()) {
			XdsImporter importer = importer();
			DocumentMetadata entry = new DocumentMetadata(new JSONObject(XdsSourceTest.ENTRY));
			SubmissionSetMetadata set = new SubmissionSetMetadata();
			set.setPatientID(entry.getPatientID());

			importer.importData(audit(), new MetadataCreator(new DocumentMetadata[] { entry }, set, null),
					new SourceDocumentItem[] { XdsSourceTest.item(entry, "consult note") }, new XdsB12Endpoint(repo.url("/repository/b"), null), null);

			assertTrue(importer.getSoapRsp(), importer.isSubmitSuccess());
			assertEquals("urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b", repo.actions.get(0));
			assertArrayEquals("consult note".getBytes(), repo.documents.get(entry.getUUID()));
			assertEquals("source ID of the device, trimmed", "1.2.3.4.5.500", identifier(repo.lastBody, "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832"));
			assertEquals("1.2.3.4.9.1", identifier(repo.lastBody, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab"));
			assertEquals(set.getUniqueID(), identifier(repo.lastBody, "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8"));
		}
	}

	@Test
	public void anEntryWithoutItsDocumentIsAnErrorResponse() throws Exception {
		try (LoopbackXdsRepository repo = new LoopbackXdsRepository()) {
			XdsImporter importer = importer();
			DocumentMetadata sent = new DocumentMetadata(new JSONObject(XdsSourceTest.ENTRY));
			DocumentMetadata missing = new DocumentMetadata(new JSONObject(XdsSourceTest.ENTRY));

			importer.importXdm(audit(), XdsSourceTest.submission(sent, missing), new SourceDocumentItem[] { XdsSourceTest.item(sent, "x") },
					new XdsB12Endpoint(repo.url("/repository/b"), null));

			assertFalse(importer.isSubmitSuccess());
			assertTrue(importer.getSoapRsp(), importer.getSoapRsp().contains("XDSMissingDocument"));
			assertTrue(repo.documents.isEmpty());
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
		rq.appendChild(remove.createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "rim:ObjectRefList"));
		String url;
		try (LoopbackXdsRepository registry = new LoopbackXdsRepository()) {
			url = registry.url("/registry/delete");
			importer.deleteData(audit(), remove, new XdsB12Endpoint(url, null));
			assertTrue(importer.isSubmitSuccess());
			assertEquals("urn:ihe:iti:2010:DeleteDocumentSet", registry.actions.get(0));
			assertEquals("RemoveObjectsRequest", registry.bodies.get(0));
		}
		importer.deleteData(audit(), remove, new XdsB12Endpoint(url, null));
		assertFalse(importer.isSubmitSuccess());
		assertNotNull(importer.getSoapConnEx());
	}
}
