/*
 * Sends XDS.a submissions with XdsOfflineSourceRequest, which reports the outcome to registered
 * SoapOfflineResponseListener objects rather than to the caller. On success the listener receives
 * the MailData given to request, unchanged; on error it receives the response text. The second
 * test checks which XdsSource the request uses by default. It also checks that XdsSourceCreator
 * stores a created source in the fixture's LDAP and finds it again by name.
 */
package com.lanbelor.xds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.configuration.xds.actor.XdsDomainCreator;
import com.lanbelor.configuration.xds.actor.XdsSourceCreator;
import com.lanbelor.configuration.xds.dataobjects.XdsSource;
import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.xds.io.offline.OfflineDocumentItem;
import com.lanbelor.xds.io.offline.SoapOfflineResponseListener;
import com.lanbelor.xds.io.offline.XdsOfflineSourceRequest;
import com.lanbelor.xds.io.offline.receiver.MailData;
import com.lanbelor.xds.metadata.DocumentMetadata;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import standin.xds.XdsStandIn;

/**
 * 011's XDS.offline source: a submission set with its documents as SOAP attachments, sent to the
 * XDS stand-in's XDS.a repository; the source it runs as comes from LDAP.
 */
public class XdsOfflineSourceTest {

	@Test
	public void theRepositorysAnswerReachesTheListenersWithTheMail() throws Exception {
		DocumentMetadata entry = new DocumentMetadata(new JSONObject(XdsSourceTest.ENTRY));
		File file = File.createTempFile("offline", ".txt");
		Files.write(file.toPath(), "mailed report".getBytes());
		// The Content-ID wraps the entry UUID that the metadata references in angle brackets, the
		// form a MIME header uses.
		OfflineDocumentItem item = new OfflineDocumentItem() {
			public File getDocument() { return file; }
			public String getMimeType() { return "text/plain"; }
			public String getContentID() { return "<" + entry.getUUID() + ">"; }
		};
		List<String> errors = new ArrayList<String>();
		List<MailData> successes = new ArrayList<MailData>();
		XdsOfflineSourceRequest offline = new XdsOfflineSourceRequest(new XdsSource("MailSource"));
		offline.addSoapResponseListener(new SoapOfflineResponseListener() {
			public void onSoapSuccessResponse(String response, MailData mail) { successes.add(mail); }
			public void onSoapErrorResponse(String response) { errors.add(response); }
		});
		// Only the last argument is set, and the listener must hand back this same object.
		MailData mail = new MailData(null, null, null, "attachments");

		try (XdsStandIn xds = XdsSourceTest.standIn()) {
			// request returns null and reports the outcome only through the listener, here as one
			// success.
			assertNull(offline.request(XdsSourceTest.submission(entry), new OfflineDocumentItem[] { item }, xds.url("/repository/a"), mail));
			assertEquals(1, successes.size());
			assertEquals(mail, successes.get(0));
			assertArrayEquals("mailed report".getBytes(), XdsSourceTest.retrieve(xds, entry.getUniqueID()));

			DocumentMetadata undescribed = new DocumentMetadata(new JSONObject(XdsSourceTest.ENTRY));
			// A second DocumentMetadata whose UUID the submission, which describes only entry,
			// does not contain.
			OfflineDocumentItem other = new OfflineDocumentItem() {
				public File getDocument() { return file; }
				public String getMimeType() { return "text/plain"; }
				public String getContentID() { return undescribed.getUUID(); }
			};
			offline.request(XdsSourceTest.submission(entry), new OfflineDocumentItem[] { item, other }, xds.url("/repository/a"), mail);
			// The repository refuses the whole set, so no second success is added, and the error
			// text names XDSMissingDocumentMetadata.
			assertEquals("a document without its entry is refused", 1, successes.size());
			assertEquals(1, errors.size());
			assertTrue(errors.get(0), errors.get(0).contains("XDSMissingDocumentMetadata"));
		}
	}

	@Test
	public void theSourceIsTheConfiguredOneOrCreatedInItsDomain() throws Exception {
		// LDAP must be running before the default constructor resolves its source.
		EhrBaseFixture.start();
		String configured = new XdsOfflineSourceRequest().getXdsSource().getDN();
		// The default source is whichever of the two device names the configuration holds.
		assertTrue(configured, configured.matches("xdsDeviceName=(EhrSource|PlainSource),ou=devices,.*"));

		// The domain is created first and passed in, so the new source carries xdsDomainName
		// TestDomain.
		XdsSource created = new XdsSourceCreator().config("MailSource", new XdsDomainCreator().config("TestDomain", null));
		assertEquals("xdsDeviceName=MailSource,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example", created.getDN());
		assertEquals("TestDomain", created.getLdapAttributes().get("xdsDomainName").get());
		assertNotNull(EhrBaseFixture.ldap.getEntry(created.getDN()));
		// Asking again with a null domain finds the existing entry and returns the same DN instead
		// of creating another.
		assertEquals(created.getDN(), new XdsSourceCreator().config("MailSource", null).getDN());
	}
}
