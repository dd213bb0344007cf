/*
 * Runs the mail client plug-in of a session against an in-memory GreenMail server that serves IMAP
 * and POP3 on free ports. The plug-in learns those ports from the mail.imap.port and
 * mail.pop3.port system properties. Class setup delivers one multipart message to one mailbox and
 * the same forwarded message to two others. It then writes an account entry per mailbox and a POP3
 * server entry into the fixture settings, and only after that opens the session, so the plug-in it
 * hands out sees them all. Each test works on its own accounts, so the deletion in the first test
 * cannot change the counts of the others.
 */
package com.lanbelor.ehr.base.plugin.mail.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailAttachment;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailHeader;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailModification;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailContentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailHeaderRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailMessageCountRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailModificationRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MailClientPluginTest
{
	/**
	 * Each address is both a GreenMail login mailbox and the email key of one account entry, and
	 * requests name an account by it.
	 */
	private static final String		EMAIL		= "doc@mail.test";
	private static final String		FWD_EMAIL	= "fwd@mail.test";
	private static final String		POP_EMAIL	= "pop@mail.test";
	/**
	 * The %PDF marker followed by the bytes 1, 2, 3; the download test compares the servlet's body
	 * with this array byte for byte.
	 */
	private static final byte[]		PDF			= { '%', 'P', 'D', 'F', 1, 2, 3 };
	/**
	 * Holds both the IMAP and the POP3 setups; it is started once for the class and stopped in
	 * stop.
	 */
	private static GreenMail		imap;
	private static MailClientPluginAccess	mail;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		// dynamicPort takes a free port per protocol, so the real numbers are known only after
		// start and are read back below.
		imap = new GreenMail(new ServerSetup[] { ServerSetupTest.IMAP.dynamicPort(), ServerSetupTest.POP3.dynamicPort() });
		imap.start();
		System.setProperty("mail.imap.port", String.valueOf(imap.getImap().getPort()));
		System.setProperty("mail.pop3.port", String.valueOf(imap.getPop3().getPort()));
		// A new temporary directory as user.home, so every run starts from an empty home.
		System.setProperty("user.home", Files.createTempDirectory("mailhome").toString());

		// The cast picks the Session constructor, since a bare null would match more than one
		// MimeMessage constructor.
		MimeMessage msg = new MimeMessage((Session) null);
		msg.setFrom(new InternetAddress("lab@mail.test"));
		// The display name is encoded as UTF-8 into the header, so the ü travels encoded, and the
		// first test expects it decoded again.
		msg.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(EMAIL, "Dr. Jürgen Doc", "UTF-8"));
		msg.setSubject("Findings");
		MimeBodyPart text = new MimeBodyPart();
		text.setText("see attachment");
		MimeBodyPart pdf = new MimeBodyPart();
		pdf.setDataHandler(new DataHandler(new ByteArrayDataSource(PDF, "application/pdf")));
		pdf.setFileName("report.pdf");
		// A text part with a file name: the plug-in lists it as the second attachment after the
		// PDF, while the unnamed first text part becomes the content.
		MimeBodyPart values = new MimeBodyPart();
		values.setText("Hb 135 g/l");
		values.setFileName("values.txt");
		msg.setContent(new MimeMultipart(text, pdf, values));
		// saveChanges writes headers such as Content-Type from the multipart before the message is
		// delivered.
		msg.saveChanges();
		// setUser creates the mailbox with login doc and password pw, which the account 2 entry
		// below repeats.
		imap.setUser(EMAIL, "doc", "pw").deliver(msg);

		// a forwarded mail whose original named no recipient
		MimeMessage original = new MimeMessage((Session) null);
		original.setFrom(new InternetAddress("ward@mail.test"));
		original.setSubject("Referral");
		original.setText("please see the patient");
		original.saveChanges();
		MimeBodyPart forwarded = new MimeBodyPart();
		// The original is embedded whole as a message/rfc822 part, so its own headers, its Subject
		// among them, belong to the forwarded body.
		forwarded.setContent(original, "message/rfc822");
		MimeMessage fwd = new MimeMessage((Session) null);
		fwd.setFrom(new InternetAddress("lab@mail.test"));
		fwd.setSubject("Fwd: Referral");
		fwd.setContent(new MimeMultipart(textPart("forwarded"), forwarded));
		fwd.saveChanges();
		imap.setUser(FWD_EMAIL, "fwd", "pw").deliver(fwd);
		// The same message also goes into a mailbox that the settings reach over POP3 instead of
		// IMAP.
		imap.setUser(POP_EMAIL, "pop", "pw").deliver(fwd);

		// Account 2 is written key by key because it alone gets an intervall, which the first test
		// reads back as 7.
		EhrBaseFixture.settings.setProperty("MailClientPlugin/MAIL/Accounts/account.2.email", EMAIL);
		EhrBaseFixture.settings.setProperty("MailClientPlugin/MAIL/Accounts/account.2.user", "doc");
		EhrBaseFixture.settings.setProperty("MailClientPlugin/MAIL/Accounts/account.2.password", "pw");
		EhrBaseFixture.settings.setProperty("MailClientPlugin/MAIL/Accounts/account.2.mailServer", "local");
		EhrBaseFixture.settings.setProperty("MailClientPlugin/MAIL/Accounts/account.2.intervall", "7");
		account(3, FWD_EMAIL, "fwd", "local");
		// Account 4 names the server entry pop, defined below as pop3 on localhost, which reaches
		// the GreenMail POP3 port through mail.pop3.port.
		account(4, POP_EMAIL, "pop", "pop");
		EhrBaseFixture.settings.setProperty("MailClientPlugin/MAIL/Servers/server.2.name", "pop");
		EhrBaseFixture.settings.setProperty("MailClientPlugin/MAIL/Servers/server.2.inHost", "localhost");
		EhrBaseFixture.settings.setProperty("MailClientPlugin/MAIL/Servers/server.2.inProtocol", "pop3");
		// The session is made after every setting is written, so its plug-in knows all three
		// accounts.
		mail = (MailClientPluginAccess) new EhrSessionBase(new StandInUser(EhrBaseFixture.settings)).getPluginAccess("MailClientPlugin");
	}

	private static MimeBodyPart textPart(String text) throws Exception
	{
		MimeBodyPart part = new MimeBodyPart();
		part.setText(text);
		return part;
	}

	/**
	 * Writes the email, user, password (always pw) and mailServer keys of account n, and no
	 * intervall.
	 */
	private static void account(int n, String email, String user, String server)
	{
		String prefix = "MailClientPlugin/MAIL/Accounts/account." + n + ".";
		EhrBaseFixture.settings.setProperty(prefix + "email", email);
		EhrBaseFixture.settings.setProperty(prefix + "user", user);
		EhrBaseFixture.settings.setProperty(prefix + "password", "pw");
		EhrBaseFixture.settings.setProperty(prefix + "mailServer", server);
	}

	@AfterClass
	public static void stop()
	{
		imap.stop();
	}

	@Test
	public void readsTheMailboxAndDownloadsAnAttachmentThroughTheServlet() throws Exception
	{
		assertEquals(1, mail.getMailMessageCount(new MailMessageCountRequest(EMAIL)).getTotalMessages());
		assertEquals(7, mail.getMailMessageCount(new MailMessageCountRequest(EMAIL)).getInterval());

		MailHeader header = mail.getMailHeaders(new MailHeaderRequest(EMAIL)).getHeaders().get(0);
		assertEquals("Findings", header.getSubject());
		assertTrue(header.isAttachment());
		// the message count has cached the header: the recipient read back from there is decoded
		assertEquals("Dr. Jürgen Doc <doc@mail.test>", header.getRecipients().get(0));

		MailContentResponse content = mail.getMailContent(new MailContentRequest(EMAIL, header.getMessageUID()));
		assertEquals("see attachment", content.getContent());
		assertEquals(2, content.getAttachments().size());
		assertEquals("values.txt", content.getAttachments().get(1).getFileName());
		MailAttachment att = content.getAttachments().get(0);
		assertEquals("report.pdf", att.getFileName());

		// EhrBaseFixture.url appends to the loader servlet's address, so the attachment link's own
		// LoaderServlet prefix is cut off first.
		HttpURLConnection con = (HttpURLConnection) new URL(EhrBaseFixture.url(att.getUrl().substring("LoaderServlet".length()))).openConnection();
		assertEquals(200, con.getResponseCode());
		// equalsIgnoreCase accepts any letter case of the type but no parameter such as a charset.
		assertTrue(con.getContentType().equalsIgnoreCase("application/pdf"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = con.getInputStream())
		{
			in.transferTo(body);
		}
		assertArrayEquals(PDF, body.toByteArray());

		// One modification naming the message by UID with both flags set; after it, the count for
		// the account drops from 1 to 0.
		mail.modifyMail(new MailModificationRequest(EMAIL, Collections.singletonList(new MailModification(EMAIL, header.getMessageUID(), true, true))));
		assertEquals(0, mail.getMailMessageCount(new MailMessageCountRequest(EMAIL)).getTotalMessages());
	}

	@Test
	public void forwardedMailWithoutRecipientsIsShownAndAPop3MailboxIsReadAgain() throws Exception
	{
		MailHeader header = mail.getMailHeaders(new MailHeaderRequest(FWD_EMAIL)).getHeaders().get(0);
		String content = mail.getMailContent(new MailContentRequest(FWD_EMAIL, header.getMessageUID())).getContent();
		// The embedded original's Subject header must appear in the content, and its text must end
		// it; the assertion message shows the whole content on failure.
		assertTrue(content, content.contains("Subject: Referral") && content.endsWith("please see the patient"));

		// POP3 gives no received date: the cached header is read back all the same
		assertEquals(1, mail.getMailMessageCount(new MailMessageCountRequest(POP_EMAIL)).getTotalMessages());
		// This second, identical count is the one that meets the header cached by the first.
		assertEquals(1, mail.getMailMessageCount(new MailMessageCountRequest(POP_EMAIL)).getTotalMessages());
		assertEquals("Fwd: Referral", mail.getMailHeaders(new MailHeaderRequest(POP_EMAIL)).getHeaders().get(0).getSubject());
	}

	@Test
	public void unknownAccountIsAnEhrException() throws Exception
	{
		try
		{
			// No account entry in the settings carries this email.
			mail.getMailMessageCount(new MailMessageCountRequest("nobody@mail.test"));
			fail();
		}
		catch (EhrException e)
		{
			assertTrue(e.getMessage().contains("No Mail Account found for nobody@mail.test"));
		}
	}
}
