package com.lanbelor.xds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbelor.xds.io.offline.mail.EbMessageServiceParameter;
import com.lanbelor.xds.io.offline.mail.MailConnectorParameter;
import com.lanbelor.xds.io.offline.mail.MimeMessageBuilder;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocumentItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.json.JSONObject;
import org.junit.Test;

/**
 * 011's ebMS mail for an XDR submission (over the Hermes stand-in): the mail read back as a
 * receiver would.
 */
public class OfflineMailTest {

	@Test
	public void anXdrSubmissionMailCarriesTheEbxmlHeaderTheMetadataAndTheDocument() throws Exception {
		JSONObject json = new JSONObject(XdsSourceTest.ENTRY);
		json.put("mimeType", "application/pdf");
		DocumentMetadata entry = new DocumentMetadata(json);
		SourceDocumentItem item = XdsSourceTest.item(entry, "%PDF-1.4 report");

		MimeMessage built = new MimeMessageBuilder(new MailConnectorParameter("127.0.0.1", 2525, null, null)).ebMessageService(
				new EbMessageServiceParameter("source@clinic.example", "recipient@hospital.example", null, "XDR", XdsSourceTest.submission(entry),
						"Consult note", new SourceDocumentItem[] { item }, true, true, false));
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		built.writeTo(wire);

		MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(wire.toByteArray()));
		assertArrayEquals(new String[] { "\"ebXML\"" }, mail.getHeader("SOAPAction"));
		assertTrue(mail.getContentType(), mail.getContentType().startsWith("multipart/related"));
		Multipart parts = (Multipart) mail.getContent();
		assertEquals(3, parts.getCount());

		String envelope = new String(parts.getBodyPart(0).getInputStream().readAllBytes());
		assertTrue(envelope, envelope.contains("http://www.ihe.net/roles/iti/xds/DocumentRecipient"));
		assertTrue(envelope, envelope.contains(">submitObjects</eb:Action>"));
		assertTrue("DuplicateElimination before Description", envelope.indexOf("DuplicateElimination") < envelope.indexOf("Consult note"));
		assertTrue(envelope, envelope.contains("cid:" + entry.getUniqueID()));

		BodyPart metadata = parts.getBodyPart(1);
		assertEquals("Send Document Set Metadata", metadata.getHeader("Content-Description")[0]);
		assertTrue(new String(metadata.getInputStream().readAllBytes()).contains(entry.getUUID()));

		BodyPart document = parts.getBodyPart(2);
		assertEquals("base64", document.getHeader("Content-Transfer-Encoding")[0]);
		assertEquals("<" + entry.getUniqueID() + ">", document.getHeader("Content-ID")[0]);
		assertArrayEquals("%PDF-1.4 report".getBytes(), document.getInputStream().readAllBytes());
	}
}
