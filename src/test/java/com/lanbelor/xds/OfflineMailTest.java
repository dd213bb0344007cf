package com.lanbelor.xds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.xds.io.offline.mail.EbMessageServiceParameter;
import com.lanbelor.xds.io.offline.mail.MailConnectorParameter;
import com.lanbelor.xds.io.offline.mail.MimeMessageBuilder;
import com.lanbelor.xds.io.offline.receiver.ClientMailDownloader;
import com.lanbelor.xds.io.offline.receiver.MailDownloader;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocumentItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.json.JSONObject;
import org.junit.Test;

import standin.xds.XdsStandIn;

/**
 * 011's ebMS mail for an XDR submission (over the Hermes stand-in): the mail read back as a
 * receiver would.
 */
public class OfflineMailTest {

	@Test
	public void anXdrSubmissionMailCarriesTheEbxmlHeaderTheMetadataAndTheDocument() throws Exception {
		// The shared entry is parsed into a fresh JSONObject and its mime type changed to PDF
		// before DocumentMetadata reads it.
		JSONObject json = new JSONObject(XdsSourceTest.ENTRY);
		json.put("mimeType", "application/pdf");
		DocumentMetadata entry = new DocumentMetadata(json);
		SourceDocumentItem item = XdsSourceTest.item(entry, "%PDF-1.4 report");

		MimeMessage built = ebMail(entry, item);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// Writing to bytes and parsing with a new Session reproduces what a receiver sees, rather
		// than checking the builder's in-memory objects.
		built.writeTo(wire);

		MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(wire.toByteArray()));
		// getHeader returns every value of the header, and exactly one quoted value is expected.
		assertArrayEquals(new String[] { "\"ebXML\"" }, mail.getHeader("SOAPAction"));
		assertTrue(mail.getContentType(), mail.getContentType().startsWith("multipart/related"));
		Multipart parts = (Multipart) mail.getContent();
		assertEquals(3, parts.getCount());

		// Part 0 holds the SOAP envelope with the ebXML header, and its action and recipient role
		// are checked as text.
		String envelope = new String(parts.getBodyPart(0).getInputStream().readAllBytes());
		assertTrue(envelope, envelope.contains("http://www.ihe.net/roles/iti/xds/DocumentRecipient"));
		assertTrue(envelope, envelope.contains(">submitObjects</eb:Action>"));
		// Order matters inside the ebXML header: DuplicateElimination must come before the
		// description text given to EbMessageServiceParameter.
		assertTrue("DuplicateElimination before Description", envelope.indexOf("DuplicateElimination") < envelope.indexOf("Consult note"));
		// The envelope references the document as cid: plus the entry UUID, the same value that
		// part 2 carries as its Content-ID.
		assertTrue(envelope, envelope.contains("cid:" + entry.getUUID()));

		BodyPart metadata = parts.getBodyPart(1);
		assertEquals("Send Document Set Metadata", metadata.getHeader("Content-Description")[0]);
		assertTrue(new String(metadata.getInputStream().readAllBytes()).contains(entry.getUUID()));

		// The document part is Base64 on the wire, but getInputStream decodes it, so the raw bytes
		// compare equal.
		BodyPart document = parts.getBodyPart(2);
		assertEquals("base64", document.getHeader("Content-Transfer-Encoding")[0]);
		assertEquals("<" + entry.getUUID() + ">", document.getHeader("Content-ID")[0]);
		assertArrayEquals("%PDF-1.4 report".getBytes(), document.getInputStream().readAllBytes());
	}

	/**
	 * Shared by the first and third tests, so the polled mail has the same shape as the one
	 * checked part by part.
	 */
	private static MimeMessage ebMail(DocumentMetadata entry, SourceDocumentItem item) throws Exception {
		return new MimeMessageBuilder(new MailConnectorParameter("127.0.0.1", 2525, null, null)).ebMessageService(
				new EbMessageServiceParameter("source@clinic.example", "recipient@hospital.example", null, "XDR", XdsSourceTest.submission(entry),
						"Consult note", new SourceDocumentItem[] { item }, true, true, false));
	}

	/** the receiver's poller hands every mail of the inbox to its handler, and mail that comes later too */
	@Test
	public void thePollerHandsEveryMailOfTheInboxToItsHandler() throws Exception {
		// dynamicPort picks a free port, so the server does not clash with other listeners.
		GreenMail imap = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
		imap.start();
		// The old mail.imap.port is saved so that finally can restore it, or leave it unset if
		// there was none.
		String port = System.getProperty("mail.imap.port");
		MailDownloader poller = new MailDownloader("mailuser", "secret", "127.0.0.1", 1L, "imap");
		try {
			for (String subject : new String[] { "first", "second" })
				imap.setUser("mailuser@hospital.example", "mailuser", "secret").deliver(
						GreenMailUtil.createTextEmail("mailuser@hospital.example", "source@clinic.example", subject, "", imap.getImap().getServerSetup()));
			// Set before start, so the poller connects to GreenMail's dynamic port.
			System.setProperty("mail.imap.port", String.valueOf(imap.getImap().getPort()));
			// The handler runs on the poller's thread, and a CopyOnWriteArrayList lets the test
			// thread read the list while the poller adds to it.
			List<Integer> handled = new CopyOnWriteArrayList<Integer>();
			poller.setHandler(message -> handled.add(message.getMessageNumber()));
			poller.start();
			// Waits at most 100 × 100 ms = 10 s, stopping as soon as two message numbers have
			// arrived.
			for (int i = 0; i < 100 && handled.size() < 2; i++)
				Thread.sleep(100);
			// Message numbers 1 and 2 must arrive in delivery order. A repeated hand-off would
			// lengthen the list and fail the equality.
			assertEquals(List.of(1, 2), handled);
			imap.setUser("mailuser@hospital.example", "mailuser", "secret").deliver(
					GreenMailUtil.createTextEmail("mailuser@hospital.example", "source@clinic.example", "third", "", imap.getImap().getServerSetup()));
			for (int i = 0; i < 100 && handled.size() < 3; i++)
				Thread.sleep(100);
			assertEquals(List.of(1, 2, 3), handled);
		} finally {
			// interrupt also wakes the poller's thread from any sleep or wait, so it can see the
			// shutdown.
			poller.shutDown();
			poller.interrupt();
			// The property is removed first and only put back if it existed, which leaves the
			// JVM's settings as they were.
			System.getProperties().remove("mail.imap.port");
			if (port != null)
				System.setProperty("mail.imap.port", port);
			imap.stop();
		}
	}

	/** a polled ebMS mail is provided at the repository, then deleted and answered to its sender */
	@Test
	public void aPolledSubmissionMailReachesTheRepositoryAndIsAnswered() throws Exception {
		// Starts the shared fixture with its LDAP directory before the downloader is created.
		EhrBaseFixture.start();
		// One GreenMail instance serves both SMTP and IMAP, so the answer the downloader sends
		// lands on the same server it polls.
		GreenMail mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
		mail.start();
		DocumentMetadata entry = new DocumentMetadata(new JSONObject(XdsSourceTest.ENTRY));
		mail.setUser("mailuser@hospital.example", "mailuser", "secret").deliver(ebMail(entry, XdsSourceTest.item(entry, "mailed note")));
		// All system properties are cloned because six mail settings change below, and
		// setProperties restores them in one step.
		Properties saved = (Properties) System.getProperties().clone();
		System.setProperty("mail.host", "127.0.0.1");
		System.setProperty("mail.imap.port", String.valueOf(mail.getImap().getPort()));
		System.setProperty("mail.user", "mailuser");
		System.setProperty("mail.password", "secret");
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		MailDownloader poller = null;
		try (XdsStandIn xds = XdsSourceTest.standIn()) {
			poller = new ClientMailDownloader(xds.url("/repository/a")).start();
			// Waits up to 10 s until an answer has reached the sender's domain and the recipient's
			// inbox is empty, the two signs that the poller finished.
			for (int i = 0; i < 100 && (mail.getReceivedMessagesForDomain("clinic.example").length == 0 || mail.getReceivedMessagesForDomain("hospital.example").length > 0); i++)
				Thread.sleep(100);
			assertArrayEquals("mailed note".getBytes(), XdsSourceTest.retrieve(xds, entry.getUniqueID()));
			assertEquals("the mail is deleted", 0, mail.getReceivedMessagesForDomain("hospital.example").length);
			String answer = GreenMailUtil.getBody(mail.getReceivedMessagesForDomain("clinic.example")[0]);
			// The answer's body carries the registry response with status Success.
			assertTrue(answer, answer.contains("status=\"Success\""));
		} finally {
			if (poller != null) {
				poller.shutDown();
				poller.interrupt();
			}
			System.setProperties(saved);
			mail.stop();
		}
	}
}
