/*
 * Starts one threaded TCP syslog server on loopback for the whole class and collects the text of
 * every message it gets in a static queue. Each test sends an audit message by a different route:
 * AuditTrail directly, the older API's send, the form-filler AuditCreator, a store notification
 * listener or XdsAudit. It then waits for the message that holds a marker and checks it with
 * AuditMessagesTest.xpath. Most routes find the repository through system properties, which
 * pointSettingsAtReceiver sets and clearSettings removes after every test, along with any queued
 * messages. The last two tests send to a closed port and with an unknown transport, and expect
 * AuditTrailException.
 */
package com.lanbelor.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.ActorStartStop;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.notification.archive.audit.StoreAuditHandler;
import com.melvitro.notification.archive.store.StoreInfoHandler;
import com.melvitro.notification.archive.store.StoreInfoNotifier;
import com.melvitro.log.audittrail2.DeleteDocumentSet_Send;
import com.melvitro.log.base.Action;
import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.ParticipantObject;
import com.melvitro.log.tables.AuditSourceType;
import com.lanbelor.ehr.base.plugin.forms.atna.AuditCreator;
import com.lanbelor.xds.audit.XdsAudit;
import com.lanbelor.xds.audit.XdsAuditParameter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.dict.Tags;
import org.junit.Test;
import org.productivity.java.syslog4j.server.SyslogServer;
import org.productivity.java.syslog4j.server.SyslogServerEventHandlerIF;
import org.productivity.java.syslog4j.server.SyslogServerIF;
import org.productivity.java.syslog4j.server.impl.net.tcp.TCPNetSyslogServerConfig;
import org.w3c.dom.Element;

/**
 * Sends audit messages to syslog4j's own TCP syslog server on loopback and reads them there.
 */
public class AuditTrailTest {

	/**
	 * Filled on the server's handler thread and drained on the test thread. The blocking queue
	 * makes that handoff safe and lets receivedAuditMessage wait with a timeout.
	 */
	private static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private static String host;
	private static int port;
	private static SyslogServerIF server;

	@BeforeClass
	public static void startReceiver() throws Exception {
		// The numeric loopback address is used both to bind the receiver and as the repository
		// host given to the senders.
		host = InetAddress.getLoopbackAddress().getHostAddress();
		port = freePort();
		TCPNetSyslogServerConfig config = new TCPNetSyslogServerConfig(host, port);
		// The handler only queues the message text; all parsing happens on the test thread.
		config.addEventHandler((SyslogServerEventHandlerIF) (syslogServer, event) -> received.add(event.getMessage()));
		// The threaded instance returns before the server is listening. The loop below probes the
		// port until a connection succeeds.
		server = SyslogServer.createThreadedInstance("audit-test-receiver", config);
		// Up to 50 tries, 100 ms apart, gives the receiver about five seconds to come up.
		for (int i = 0; i < 50; i++) {
			try (Socket probe = new Socket(host, port)) {
				// A probe that connects is closed at once without sending, so it adds nothing to
				// the queue.
				return;
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
		fail("syslog receiver did not start");
	}

	@AfterClass
	public static void stopReceiver() {
		// Runs once after all tests, so the single receiver serves every test in the class.
		server.shutdown();
	}

	@After
	public void clearSettings() {
		// Removing the repository settings keeps one test's target from leaking into the next.
		// This matters for olderApiSendsToGivenHostAndPort, which sets only the transport.
		// Clearing the queue drops leftovers from the test that just ran.
		System.clearProperty("audit.repository.host");
		System.clearProperty("audit.repository.port");
		System.clearProperty("audit.repository.transport");
		received.clear();
	}

	/**
	 * Binding port 0 lets the system pick an unused port. The socket is closed on return, so the
	 * number is only known to be free at that moment. The refused-connection test relies on
	 * nothing listening there afterwards.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * The host, port and transport properties are what
	 * AuditRepositoryClientConfiguration.getInstance and AuditCreator are expected to read in
	 * these tests.
	 */
	private static void pointSettingsAtReceiver() {
		System.setProperty("audit.repository.host", host);
		System.setProperty("audit.repository.port", Integer.toString(port));
		System.setProperty("audit.repository.transport", "tcp");
	}

	/**
	 * The audit message holding the marker as the receiver got it, parsed from the text after the
	 * syslog header.
	 */
	private static Element receivedAuditMessage(String marker) throws Exception {
		// A message that reaches the receiver late, after its own test, is passed over.
		long end = System.currentTimeMillis() + 10000;
		String message;
		// Messages without the marker are skipped. The remaining time is recomputed on each poll,
		// and Math.max keeps the timeout at least 1 ms. Once the ten seconds are spent, a null
		// poll fails the assertion.
		do {
			message = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			assertNotNull("no syslog message with " + marker + " received", message);
		} while (!message.contains(marker));
		// The syslog header before the XML declaration is cut off. A message without "<?xml" would
		// make indexOf return -1, and substring would throw.
		String xml = message.substring(message.indexOf("<?xml"));
		// The parser is not namespace-aware, so the unprefixed XPath steps used in the checks
		// match the element names as written.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	@Test
	public void sendsToTheConfiguredRepository() throws Exception {
		pointSettingsAtReceiver();
		// The starting user set on the builder becomes the second participant, which is read back
		// below.
		ActorStartStop audit = new ActorStartStop.Builder(true, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, "PIX_MANAGER",
				"Example Site").setUserOrProcessStarting("jdoe").build();
		// send takes the whole document, so the builder's element is turned back into its owner
		// document. The configuration instance is taken after the properties were set.
		AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), AuditRepositoryClientConfiguration.getInstance());

		// 110120 is the start event type code that AuditMessagesTest checks for the same builder.
		Element el = receivedAuditMessage("110120");
		// Waiting one more second shows the same message did not arrive twice. Other messages may
		// come in and are tolerated.
		String again = received.poll(1, TimeUnit.SECONDS);
		assertTrue("sent twice: " + again, again == null || !again.contains("110120"));
		assertEquals("110120|jdoe", AuditMessagesTest.xpath(el, "concat(/AuditMessage/EventIdentification/EventTypeCode/@code,'|',"
				+ "/AuditMessage/ActiveParticipant[2]/@UserID)"));
	}

	/**
	 * The older API's message, sent as XdsAudit sends it when host and port are set.
	 */
	@Test
	public void olderApiSendsToGivenHostAndPort() throws Exception {
		// Only the transport comes from a property here. Host and port go straight to send, so the
		// repository host and port settings are not needed.
		System.setProperty("audit.repository.transport", "tcp");
		// The builder gets a requestor, a registry, a human user, one patient, a list of one
		// document, a null, and a transaction object carrying a typed detail.
		new DeleteDocumentSet_Send("0", "JUnit", "Acme Medical Ltd", AuditSourceType.IHE_DOCUMENT_SOURCE,
				new ActiveParticipant("http://www.w3.org/2005/08/addressing/anonymous", null, "5", "192.0.2.1", "2"),
				new ActiveParticipant("http://registry.example/xds", null), new ActiveParticipant("cn=Admin", "Admin"),
				new ParticipantObject("P1^^^&1.2.3&ISO", null, null, null, null),
				Arrays.asList(new ParticipantObject("urn:uuid:doc1", null, null, null, null)), null,
				new ParticipantObject("T1", "Transaction ID", null, "DURATION", "500".getBytes()))
				.send("JUnit", "Acme-Audit", host, port);

		Element el = receivedAuditMessage("ITI-62");
		// The audit source ID is the first argument of send, and the enterprise site ID is the
		// constructor's third argument.
		assertEquals("D|ITI-62|JUnit|Acme Medical Ltd", AuditMessagesTest.xpath(el, "concat(/AuditMessage/EventIdentification/@EventActionCode,'|',"
				+ "/AuditMessage/EventIdentification/EventTypeCode/@code,'|',/AuditMessage/AuditSourceIdentification/@AuditSourceID,'|',"
				+ "/AuditMessage/AuditSourceIdentification/@AuditEnterpriseSiteID)"));
		// The patient, the one document and the transaction object give three objects. The null
		// argument adds none, and the document comes second.
		assertEquals("3|urn:uuid:doc1", AuditMessagesTest.xpath(el, "concat(count(/AuditMessage/ParticipantObjectIdentification),'|',"
				+ "/AuditMessage/ParticipantObjectIdentification[2]/@ParticipantObjectID)"));
	}

	@Test
	public void formFillerSubmitIsSentByAuditCreator() throws Exception {
		pointSettingsAtReceiver();
		// The creator sends through the configured repository itself, so nothing is passed to a
		// send call here.
		new AuditCreator(new Transaction(new Action("submitForm"), "submitForm", "Forms"))
				.createFormFillerSubmitAudit("P1^^^&1.2.3&ISO", "FORM-9", "http://forms.example/receiver");

		Element el = receivedAuditMessage("ITI-35");
		assertEquals("110106|R|ITI-35", AuditMessagesTest.xpath(el, "concat(/AuditMessage/EventIdentification/EventID/@code,'|',"
				+ "/AuditMessage/EventIdentification/@EventActionCode,'|',/AuditMessage/EventIdentification/EventTypeCode/@code)"));
		// The receiver URL passed in becomes the destination participant's user ID. Its access
		// point ID is a host name that does not appear in the call's arguments.
		assertEquals("127.0.0.1|http://forms.example/receiver|formhost.example", AuditMessagesTest.xpath(el, "concat("
				+ "/AuditMessage/ActiveParticipant[RoleIDCode/@code='110153']/@UserID,'|',"
				+ "/AuditMessage/ActiveParticipant[RoleIDCode/@code='110152']/@UserID,'|',"
				+ "/AuditMessage/ActiveParticipant[RoleIDCode/@code='110152']/@NetworkAccessPointID)"));
		// The patient is found by object role 1, and the form ID by the ITI-35 ID type code.
		assertEquals("P1^^^&1.2.3&ISO|FORM-9", AuditMessagesTest.xpath(el, "concat("
				+ "/AuditMessage/ParticipantObjectIdentification[@ParticipantObjectTypeCodeRole='1']/@ParticipantObjectID,'|',"
				+ "/AuditMessage/ParticipantObjectIdentification[ParticipantObjectIDTypeCode/@code='ITI-35']/@ParticipantObjectID)"));
		// None of these audit source values are passed in the call; AuditCreator supplies all
		// three itself.
		assertEquals("Spirit Form Filler|SFormFiller|1.3.6.1.4.1.21367.13.50.300144", AuditMessagesTest.xpath(el, "concat("
				+ "/AuditMessage/AuditSourceIdentification/@AuditSourceID,'|',/AuditMessage/AuditSourceIdentification/@AuditEnterpriseSiteID,"
				+ "'|',/AuditMessage/AuditSourceIdentification/AuditSourceTypeCode/@code)"));
	}

	/**
	 * 008's listener audits the instances a store handler collected when its notification starts.
	 */
	@Test
	public void instancesTransferredIsSentByStoreAuditHandler() throws Exception {
		pointSettingsAtReceiver();
		Dataset ds = DcmObjectFactory.getInstance().newDataset();
		// The patient ID and accession number go into the dataset that the store handler and its
		// audit listener read.
		ds.putXX(Tags.PatientID, "P7");
		ds.putXX(Tags.AccessionNumber, "A1");
		// The handler comes from the shared notifier. It is ended in the finally block below so it
		// does not stay open after the test.
		StoreInfoHandler handler = StoreInfoNotifier.getInstance().getStoreInfoHandler("audit test", "audit-test", ds, 60000);
		// One study with one series holding one instance gives the listener a single study to
		// audit.
		handler.getStyInfo("1.2.3", ds).getSerInfo(new File("."), "1.2.3.1", ds)
				.addInstance("1.2.3.1.1", 1, "1.2.840.10008.5.1.4.1.1.2", 0, 0, 0);
		// The listener's arguments reappear below: the host name as the third participant's access
		// point, ARCHIVE and MODALITY as the destination and source names, and the last value as
		// the enterprise site ID.
		handler.addStoreInfoListener(new StoreAuditHandler("archive.example", "192.0.2.3", "ARCHIVE", "MODALITY", "ArchiveDevice"));
		// The listener is registered before notification starts, since the audit is sent when
		// notification starts.
		handler.startNotify();
		try {
			Element el = receivedAuditMessage("110104");
			assertEquals("110104|C|ArchiveDevice", AuditMessagesTest.xpath(el, "concat(/AuditMessage/EventIdentification/EventID/@code,'|',"
					+ "/AuditMessage/EventIdentification/@EventActionCode,'|',/AuditMessage/AuditSourceIdentification/@AuditEnterpriseSiteID)"));
			assertEquals("SourceAETitle|MODALITY|DestinationAETitle|ARCHIVE|archive.example", AuditMessagesTest.xpath(el, "concat("
					+ "/AuditMessage/ActiveParticipant[1]/@UserID,'|',/AuditMessage/ActiveParticipant[1]/@UserName,'|',"
					+ "/AuditMessage/ActiveParticipant[2]/@UserID,'|',/AuditMessage/ActiveParticipant[2]/@UserName,'|',"
					+ "/AuditMessage/ActiveParticipant[3]/@NetworkAccessPointID)"));
			// The patient is the type 1 object. Exactly one object carries the study ID type code
			// 110180.
			assertEquals("P7|1", AuditMessagesTest.xpath(el, "concat(/AuditMessage/ParticipantObjectIdentification[@ParticipantObjectTypeCode='1']"
					+ "/@ParticipantObjectID,'|',count(/AuditMessage/ParticipantObjectIdentification[ParticipantObjectIDTypeCode/@code='110180']))"));
			assertEquals("1.2.3", AuditMessagesTest.xpath(el, "/AuditMessage/ParticipantObjectIdentification[ParticipantObjectIDTypeCode/@code='110180']/@ParticipantObjectID"));
		} finally {
			// Runs even when an assertion above fails, so the handler's notification is always
			// completed.
			handler.notifyNow();
		}
	}

	/**
	 * ITI-41 as the Document Source audits it, with the user's identity assertion (XUA): the human
	 * requestor is named from the assertion and carries its role.
	 */
	@Test
	public void xdsProvideAndRegisterIsSentByXdsAudit() throws Exception {
		pointSettingsAtReceiver();
		// The arguments are the source device, the user ID, the user's display name, the patient
		// ID and the purpose-of-use triple of code, code system and display name.
		XdsAuditParameter parameter = new XdsAuditParameter("SourceDevice", "cn=jdoe,o=example", "John Doe",
				"c18^^^&1.3.6&ISO", new String[] {"TREATMENT", "2.16.840.1.113883.3.18.7.1", "Treatment"});
		parameter.setDestination("http://repository.example:8080/xds/repository");
		// This object comes back below as the one with object role 20.
		parameter.setParticipantObject(new ParticipantObject("1.2.40.0.13.1.1.99", null, null, null, null));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace-aware parsing keeps the namespaces of the assertion's elements, unlike the
		// parser in receivedAuditMessage.
		factory.setNamespaceAware(true);
		parameter.setAssertion(new Element[] {factory.newDocumentBuilder()
				.parse(getClass().getResourceAsStream("/audit/assertion.xml")).getDocumentElement()});
		// XdsAudit sends through the configured repository; "0" is the outcome passed for the
		// transaction.
		XdsAudit.logRegisterDocumentSetB(parameter, "0");

		Element el = receivedAuditMessage("ITI-41");
		assertEquals("110106|R|ITI-41|TREATMENT", AuditMessagesTest.xpath(el, "concat(/AuditMessage/EventIdentification/EventID/@code,'|',/AuditMessage/EventIdentification/@EventActionCode,'|',"
				+ "/AuditMessage/EventIdentification/EventTypeCode/@code,'|',/AuditMessage/EventIdentification/PurposeOfUse/@code)"));
		// The source device is written first and marked as requestor.
		assertEquals("SourceDevice|true", AuditMessagesTest.xpath(el, "concat(/AuditMessage/ActiveParticipant[1]/@UserID,'|',"
				+ "/AuditMessage/ActiveParticipant[1]/@UserIsRequestor)"));
		// The user name combines values from the assertion file with the display name passed in,
		// and the role code also comes from the assertion.
		assertEquals("cn=jdoe,o=example|sp1<jdoe@https://sts.example>John Doe|46255001", AuditMessagesTest.xpath(el,
				"concat(/AuditMessage/ActiveParticipant[2]/@UserID,'|',/AuditMessage/ActiveParticipant[2]/@UserName,'|',"
				+ "/AuditMessage/ActiveParticipant[2]/RoleIDCode/@code)"));
		// The access point ID is the destination URL's host alone, with port and path dropped.
		assertEquals("http://repository.example:8080/xds/repository|repository.example", AuditMessagesTest.xpath(el,
				"concat(/AuditMessage/ActiveParticipant[3]/@UserID,'|',/AuditMessage/ActiveParticipant[3]/@NetworkAccessPointID)"));
		assertEquals("c18^^^&1.3.6&ISO|1.2.40.0.13.1.1.99", AuditMessagesTest.xpath(el, "concat("
				+ "/AuditMessage/ParticipantObjectIdentification[@ParticipantObjectTypeCode='1']/@ParticipantObjectID,'|',"
				+ "/AuditMessage/ParticipantObjectIdentification[@ParticipantObjectTypeCodeRole='20']/@ParticipantObjectID)"));
	}

	@Test
	public void refusedConnectionIsAnAuditTrailException() throws Exception {
		// A null site is accepted by the builder.
		ActorStartStop audit = new ActorStartStop.Builder(false, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, "APP", null).build();
		try {
			// A port from freePort with nothing bound to it makes the connection fail. The
			// exception's message must name the host.
			AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), new AuditRepositoryClientConfiguration(host, freePort(), "tcp"));
			fail("sent to a closed port");
		} catch (AuditTrailException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains(host));
		}
	}

	@Test(expected = AuditTrailException.class)
	public void unknownTransportIsRefused() throws Exception {
		ActorStartStop audit = new ActorStartStop.Builder(false, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, "APP", null).build();
		// The configuration is built directly with "smtp", so no system property is involved.
		// AuditTrailException is expected.
		AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), new AuditRepositoryClientConfiguration(host, port, "smtp"));
	}
}
