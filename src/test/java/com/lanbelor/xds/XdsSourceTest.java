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
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.naming.directory.BasicAttributes;
import javax.xml.soap.SOAPMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.xds.XdsStandIn;

/**
 * 013's XDS source sender over 011's metadata and the SOAP client, against the XDS stand-in (XDS.b
 * and XDS.a); what the stand-in keeps is read back through its query and retrieve.
 */
public class XdsSourceTest {

	/** A document entry in the XDS JSON form that DocumentMetadata reads. */
	public static final String ENTRY = "{\"author\":[{\"authorPerson\":\"^Welby^Marcus\",\"authorInstitution\":[\"Clinic\"]}],"
			+ "\"classCode\":{\"code\":\"11488-4\",\"displayName\":\"Consult note\",\"codingScheme\":\"2.16.840.1.113883.6.1\"},"
			+ "\"creationTime\":\"20240102030405\",\"formatCode\":{\"code\":\"urn:ihe:iti:xds:2017:mimeTypeSufficient\",\"codingScheme\":\"1.3.6.1.4.1.19376.1.2.3\"},"
			+ "\"healthcareFacilityTypeCode\":{\"code\":\"HOSP\",\"codingScheme\":\"2.16.840.1.113883.5.11\"},\"languageCode\":\"en-US\",\"mimeType\":\"text/plain\","
			+ "\"patientId\":\"4711^^^&1.2.3.4.5.400&ISO\",\"practiceSettingCode\":{\"code\":\"394802001\",\"codingScheme\":\"2.16.840.1.113883.6.96\"},"
			+ "\"sourcePatientId\":\"L1^^^&1.2.3&ISO\",\"title\":\"Note\",\"typeCode\":{\"code\":\"34133-9\",\"codingScheme\":\"2.16.840.1.113883.6.1\"},\"uniqueId\":\"1.2.3.4.9.1\"}";

	/**
	 * Each call returns a new log message named after this class, which the tests in this package
	 * pass wherever a sender or mapper wants one.
	 */
	public static ArchiveLogMessage log() {
		return new ArchiveLogMessage(new Action("test"), "XdsSourceTest");
	}

	/**
	 * Writes the content to a new temporary file and wraps that file with its entry.
	 */
	public static SourceDocumentItem item(DocumentMetadata entry, String content) throws Exception {
		File file = File.createTempFile("xds", ".txt");
		Files.write(file.toPath(), content.getBytes());
		return new SourceDocument(file, entry, true);
	}

	/** The XDS stand-in on a free port, as the repository that the test LDIF names. */
	public static XdsStandIn standIn() throws Exception {
		return new XdsStandIn(0, "1.2.3.4.5.300");
	}

	/** A document the stand-in keeps, retrieved (ITI-43). */
	public static byte[] retrieve(XdsStandIn xds, String uniqueId) throws Exception {
		// Documents provided over XDS.a are read back here as well, so the tests show that both
		// paths reach one store.
		String url = xds.url("/repository/b");
		return new XdsStoredQuery(null).retrieveDocumentSet(url, "1.2.3.4.5.300", new String[] { uniqueId }, null).get(0).getDocumentStream().readAllBytes();
	}

	/** The stand-in's answer to a stored query; the slots as name and value. */
	public static Element query(XdsStandIn xds, String queryId, String... slots) throws Exception {
		Map<String, String[]> values = new LinkedHashMap<String, String[]>();
		// Slots come in name-value pairs: index i is the name and i + 1 its value. An odd count
		// ends in ArrayIndexOutOfBoundsException.
		for (int i = 0; i < slots.length; i += 2) {
			values.put(slots[i], new String[] { slots[i + 1] });
		}
		// The LinkedHashMap keeps the slots in the order given.
		return new XdsQualifiedQuery(new XdsB12Endpoint(xds.url("/registry/b"), null)).query(queryId, null, values, false);
	}

	/** The document entry of the entry UUID that the stand-in keeps, null for none. */
	public static Element entry(XdsStandIn xds, String uuid) throws Exception {
		// The UUID is written as a parenthesised, single-quoted list, the form a stored query slot
		// takes. With no match, item(0) gives null.
		return (Element) query(xds, XdsQualifiedQuery.GET_DOCUMENTS, "$XDSDocumentEntryEntryUUID", "('" + uuid + "')")
				.getElementsByTagNameNS("*", "ExtrinsicObject").item(0);
	}

	/** The value of the first external identifier of the scheme below the element. */
	public static String identifier(Element parent, String scheme) {
		// Searches all descendants in any namespace. The first matching scheme wins, and null
		// means none matched.
		NodeList ids = parent.getElementsByTagNameNS("*", "ExternalIdentifier");
		for (int i = 0; i < ids.getLength(); i++) {
			if (scheme.equals(((Element) ids.item(i)).getAttribute("identificationScheme"))) {
				return ((Element) ids.item(i)).getAttribute("value");
			}
		}
		return null;
	}

	public static Document submission(DocumentMetadata... entries) throws Exception {
		SubmissionSetMetadata set = new SubmissionSetMetadata();
		// The set's patient ID uses the same domain as ENTRY, so the set and its entries agree.
		set.setPatientID("4711^^^&1.2.3.4.5.400&ISO");
		set.setSourceID("1.2.3.4.5.500");
		return new MetadataCreator(entries, set, null).create();
	}

	@Test
	public void providesAndRegistersAtAnXdsBRepository() throws Exception {
		try (XdsStandIn xds = standIn()) {
			XdsRepository repository = new XdsRepository("Repository");
			repository.setXdsRepositoryWsdlURL(xds.url("/repository/b"));
			// The registry is only named here, and the repository is reached through its WSDL URL.
			BrineZaConnectionCfg cfg = new BrineZaConnectionCfg("Src", new XdsSource("Source"), repository, new XdsRegistry("Registry"));
			DocumentMetadata entry = new DocumentMetadata(new JSONObject(ENTRY));

			SOAPMessage rsp = new XdsSrcSender(log(), new MXUADummyTokenCfg("adapter", "mdm-adapter", 5)).send(
					new XdsAuditParameter("Source", "mdm", "MDM adapter", entry.getPatientID()), submission(entry),
					new SourceDocumentItem[] { item(entry, "report text") }, cfg);

			assertNotNull(rsp);
			assertArrayEquals("report text".getBytes(), retrieve(xds, entry.getUniqueID()));
			// A provided entry shows as Approved in the registry's answer; MdmXdsHandlerTest's
			// storno later turns such an entry to Deprecated.
			assertEquals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", entry(xds, entry.getUUID()).getAttribute("status"));
		}
	}

	@Test
	public void anXdsARepositoryTakesTheAttachedDocumentsAndItsRegistryErrorBecomesTheMessage() throws Exception {
		try (XdsStandIn xds = standIn()) {
			BasicAttributes attrs = new BasicAttributes(true);
			attrs.put("xdsDeviceName", "Repository");
			attrs.put("xdsRepositoryURL", xds.url("/repository/a"));
			BrineZaConnectionCfg cfg = new BrineZaConnectionCfg("Src", new XdsSource("Source"), new XdsRepository("cn=Repository", attrs), new XdsRegistry("Registry"));
			DocumentMetadata described = new DocumentMetadata(new JSONObject(ENTRY));
			new XdsSrcSender(log()).send(new XdsAuditParameter("Source", "mdm", "MDM adapter", described.getPatientID()), submission(described),
					new SourceDocumentItem[] { item(described, "attached") }, cfg);
			assertArrayEquals("attached".getBytes(), retrieve(xds, described.getUniqueID()));

			DocumentMetadata next = new DocumentMetadata(new JSONObject(ENTRY));
			// Built from the same JSON but never put into the submission, so its attachment has no
			// entry.
			DocumentMetadata undescribed = new DocumentMetadata(new JSONObject(ENTRY));
			try {
				new XdsSrcSender(log()).send(new XdsAuditParameter("Source", "mdm", "MDM adapter", next.getPatientID()), submission(next),
						new SourceDocumentItem[] { item(next, "a"), item(undescribed, "b") }, cfg);
				fail("a document without its entry must be refused");
			} catch (Exception e) {
				// The registry's error code is carried into the exception message.
				assertTrue(e.getMessage(), e.getMessage().contains("XDSMissingDocumentMetadata"));
			}
		}
	}
}
