package com.lanbelor.xds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.adapter.util.XdsSrcSender;
import com.lanbelor.adapter.xua.MXUADummyTokenCfg;
import com.lanbelor.configuration.xds.dataobjects.XdsRegistry;
import com.lanbelor.configuration.xds.dataobjects.XdsRepository;
import com.lanbelor.configuration.xds.dataobjects.XdsSource;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.io.File;
import java.nio.file.Files;

import javax.naming.directory.BasicAttributes;
import javax.xml.soap.SOAPMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * 013's XDS source sender over 011's metadata and the SOAP client, against a loopback repository.
 */
public class XdsSourceTest {

	/** A document entry in the XDS JSON form that DocumentMetadata reads. */
	public static final String ENTRY = "{\"author\":[{\"authorPerson\":\"^Welby^Marcus\",\"authorInstitution\":[\"Clinic\"]}],"
			+ "\"classCode\":{\"code\":\"11488-4\",\"displayName\":\"Consult note\",\"codingScheme\":\"2.16.840.1.113883.6.1\"},"
			+ "\"creationTime\":\"20240102030405\",\"formatCode\":{\"code\":\"urn:ihe:iti:xds:2017:mimeTypeSufficient\",\"codingScheme\":\"1.3.6.1.4.1.19376.1.2.3\"},"
			+ "\"healthcareFacilityTypeCode\":{\"code\":\"HOSP\",\"codingScheme\":\"2.16.840.1.113883.5.11\"},\"languageCode\":\"en-US\",\"mimeType\":\"text/plain\","
			+ "\"patientId\":\"4711^^^&1.2.3.4.5.400&ISO\",\"practiceSettingCode\":{\"code\":\"394802001\",\"codingScheme\":\"2.16.840.1.113883.6.96\"},"
			+ "\"sourcePatientId\":\"L1^^^&1.2.3&ISO\",\"title\":\"Note\",\"typeCode\":{\"code\":\"34133-9\",\"codingScheme\":\"2.16.840.1.113883.6.1\"},\"uniqueId\":\"1.2.3.4.9.1\"}";

	public static ArchiveLogMessage log() {
		return new ArchiveLogMessage(new Action("test"), "XdsSourceTest");
	}

	public static SourceDocumentItem item(DocumentMetadata entry, String content) throws Exception {
		File file = File.createTempFile("xds", ".txt");
		Files.write(file.toPath(), content.getBytes());
		return new SourceDocument(file, entry, true);
	}

	public static Document submission(DocumentMetadata... entries) throws Exception {
		SubmissionSetMetadata set = new SubmissionSetMetadata();
		set.setPatientID("4711^^^&1.2.3.4.5.400&ISO");
		set.setSourceID("1.2.3.4.5.500");
		return new MetadataCreator(entries, set, null).create();
	}

	@Test
	public void sendsToTheRepositoryAsXdsBWithTheAdaptersToken() throws Exception {
		try (LoopbackXdsRepository repo = new LoopbackXdsRepository()) {
			XdsRepository repository = new XdsRepository("Repository");
			repository.setXdsRepositoryWsdlURL(repo.url("/repository/b"));
			BrineZaConnectionCfg cfg = new BrineZaConnectionCfg("Src", new XdsSource("Source"), repository, new XdsRegistry("Registry"));
			DocumentMetadata entry = new DocumentMetadata(new JSONObject(ENTRY));

			SOAPMessage rsp = new XdsSrcSender(log(), new MXUADummyTokenCfg("adapter", "mdm-adapter", 5)).send(
					new XdsAuditParameter("Source", "mdm", "MDM adapter", entry.getPatientID()), submission(entry),
					new SourceDocumentItem[] { item(entry, "report text") }, cfg);

			assertNotNull(rsp);
			assertEquals("urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b", repo.actions.get(0));
			assertTrue("the XUA token rides in the security header", repo.lastHadAssertion);
			assertArrayEquals("report text".getBytes(), repo.documents.get(entry.getUUID()));
		}
	}

	@Test
	public void theRegistryErrorOfAnXdsARepositoryBecomesTheMessage() throws Exception {
		try (LoopbackXdsRepository repo = new LoopbackXdsRepository()) {
			BasicAttributes attrs = new BasicAttributes(true);
			attrs.put("xdsDeviceName", "Repository");
			attrs.put("xdsRepositoryURL", repo.url("/repository/a"));
			BrineZaConnectionCfg cfg = new BrineZaConnectionCfg("Src", new XdsSource("Source"), new XdsRepository("cn=Repository", attrs), new XdsRegistry("Registry"));
			DocumentMetadata described = new DocumentMetadata(new JSONObject(ENTRY));
			DocumentMetadata undescribed = new DocumentMetadata(new JSONObject(ENTRY));
			try {
				new XdsSrcSender(log()).send(new XdsAuditParameter("Source", "mdm", "MDM adapter", described.getPatientID()), submission(described),
						new SourceDocumentItem[] { item(described, "a"), item(undescribed, "b") }, cfg);
				fail("a document without its entry must be refused");
			} catch (Exception e) {
				assertEquals("Error XDSMissingDocumentMetadata checked by the loopback repository ", e.getMessage());
			}
			assertEquals("SOAP 1.1 with attachments, no addressing", null, repo.actions.get(0));
			assertEquals("SubmitObjectsRequest", repo.bodies.get(0));
		}
	}
}
