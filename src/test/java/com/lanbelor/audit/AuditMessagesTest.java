/*
 * Builds audit messages for an application start and stop, a PIX query, a registry stored query
 * and a security alert with their builders, then turns each into a DOM element with getXML and
 * checks it with XPath. Nothing is sent anywhere. Each test reads only the element it built. The
 * xpath helper is shared with AuditTrailTest, which uses it on messages that came back over
 * syslog.
 */
package com.lanbelor.audit;

import static org.junit.Assert.assertEquals;

import com.lanbelor.audit.dicomsupp95.ActorStartStop;
import com.lanbelor.audit.dicomsupp95.SecurityAlert;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentifierCrossReferenceConsumerAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentConsumerQueryAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.util.Arrays;
import java.util.LinkedList;

import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The messages are built and marshalled without AuditLib.init, as the production callers do.
 */
public class AuditMessagesTest {

	/**
	 * Evaluates against the owner document rather than the element, so every expression can start
	 * at /AuditMessage whatever node getXML returns. The result is always a string: an absent node
	 * gives an empty string, and count() gives its number as text such as "1". A new XPath is made
	 * per call, so no state is shared between calls or tests.
	 */
	static String xpath(Element message, String expression) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expression, message.getOwnerDocument());
	}

	@Test
	public void applicationStartAndStop() throws Exception {
		// The eleven-argument constructor takes every value directly. True selects the start
		// event, and NOMINAL_SUCCESS is written as outcome "0".
		Element start = new ActorStartStop(true, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, "PIX_MANAGER", null, "4711",
				"Example Site", "4", "jdoe", null, "pixhost", false).getXML();
		assertEquals("E", xpath(start, "/AuditMessage/EventIdentification/@EventActionCode"));
		assertEquals("0", xpath(start, "/AuditMessage/EventIdentification/@EventOutcomeIndicator"));
		assertEquals("110100", xpath(start, "/AuditMessage/EventIdentification/EventID/@code"));
		assertEquals("110120", xpath(start, "/AuditMessage/EventIdentification/EventTypeCode/@code"));
		// The application participant is found by its role code, but its other attributes are read
		// from ActiveParticipant[1]. The assertion therefore also requires the application to be
		// written first. The access point given here comes out with type code 1.
		assertEquals("PIX_MANAGER|4711|false|pixhost|1", xpath(start, "concat(/AuditMessage/ActiveParticipant[RoleIDCode/@code='110150']/@UserID,"
				+ "'|',/AuditMessage/ActiveParticipant[1]/@AlternativeUserID,'|',/AuditMessage/ActiveParticipant[1]/@UserIsRequestor,"
				+ "'|',/AuditMessage/ActiveParticipant[1]/@NetworkAccessPointID,'|',/AuditMessage/ActiveParticipant[1]/@NetworkAccessPointTypeCode)"));
		// The starting user follows as the second participant with its own role code. It is marked
		// as requestor, while the application is not.
		assertEquals("jdoe|true", xpath(start, "concat(/AuditMessage/ActiveParticipant[RoleIDCode/@code='110151']/@UserID,'|',"
				+ "/AuditMessage/ActiveParticipant[2]/@UserIsRequestor)"));
		// no audit source id given: the application's id stands for it
		assertEquals("PIX_MANAGER|Example Site|4", xpath(start, "concat(/AuditMessage/AuditSourceIdentification/@AuditSourceID,'|',"
				+ "/AuditMessage/AuditSourceIdentification/@AuditEnterpriseSiteID,'|',/AuditMessage/AuditSourceIdentification/AuditSourceTypeCode/@code)"));

		// The builder's false selects the stop event type 110121. MINOR_FAILURE is written as
		// outcome "4", and setAuditSourceId replaces the fallback to the application id seen in
		// the start message.
		Element stop = new ActorStartStop.Builder(false, EventOutcomeIndicatorCodes.MINOR_FAILURE, "PIX_MANAGER", "Example Site")
				.setAuditSourceId("JDOE").build().getXML();
		assertEquals("110121", xpath(stop, "/AuditMessage/EventIdentification/EventTypeCode/@code"));
		assertEquals("4", xpath(stop, "/AuditMessage/EventIdentification/@EventOutcomeIndicator"));
		assertEquals("JDOE", xpath(stop, "/AuditMessage/AuditSourceIdentification/@AuditSourceID"));
		// without starting user and network access point only the application takes part
		assertEquals("1|", xpath(stop, "concat(count(/AuditMessage/ActiveParticipant),'|',/AuditMessage/ActiveParticipant/@NetworkAccessPointTypeCode)"));
	}

	@Test
	public void pixQuery() throws Exception {
		// The manager is passed first and the consumer second, but the output puts the consumer
		// first, then the human requestor, then the manager. The checks below pin that order by
		// position.
		Element el = new PatientIdentifierCrossReferenceConsumerAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
				new ActiveParticipant("PIXManager", null, "77", "10.0.0.1", "2"),
				new ActiveParticipant("PIXConsumer", null, "78", "consumer.example", "1"))
				.setAuditSourceID("PIX_CONSUMER").setAuditSourceType("4").setSourceIdCode("Site")
				.setMessageIdObject("MSG1".getBytes())
				.setPatients(new LinkedList<String>(Arrays.asList("15000^^^&1.2.3&ISO")))
				.setHumanRequestor(new ActiveParticipant("jdoe", "a<b@example>Jdoe"))
				.setQuery(new ParticipantObject("TransactionID", "PDQUERY", null, "Timestamp", "11,1".getBytes()))
				.build().getXML();
		assertEquals("110112", xpath(el, "/AuditMessage/EventIdentification/EventID/@code"));
		assertEquals("ITI-9", xpath(el, "/AuditMessage/EventIdentification/EventTypeCode/@code"));
		assertEquals("PIXConsumer|true|110153", xpath(el, "concat(/AuditMessage/ActiveParticipant[1]/@UserID,'|',"
				+ "/AuditMessage/ActiveParticipant[1]/@UserIsRequestor,'|',/AuditMessage/ActiveParticipant[1]/RoleIDCode/@code)"));
		// The user name is compared exactly, angle brackets included. It is escaped when
		// marshalled, and XPath returns it unescaped.
		assertEquals("a<b@example>Jdoe", xpath(el, "/AuditMessage/ActiveParticipant[2]/@UserName"));
		assertEquals("PIXManager|false|110152", xpath(el, "concat(/AuditMessage/ActiveParticipant[3]/@UserID,'|',"
				+ "/AuditMessage/ActiveParticipant[3]/@UserIsRequestor,'|',/AuditMessage/ActiveParticipant[3]/RoleIDCode/@code)"));
		assertEquals("15000^^^&1.2.3&ISO|1|1|2", xpath(el, "concat(/AuditMessage/ParticipantObjectIdentification[1]/@ParticipantObjectID,'|',"
				+ "/AuditMessage/ParticipantObjectIdentification[1]/@ParticipantObjectTypeCode,'|',"
				+ "/AuditMessage/ParticipantObjectIdentification[1]/@ParticipantObjectTypeCodeRole,'|',"
				+ "/AuditMessage/ParticipantObjectIdentification[1]/ParticipantObjectIDTypeCode/@code)"));
		// The query object is found by its ID type code rather than by position, so the check
		// holds wherever the builder places it.
		String query = "/AuditMessage/ParticipantObjectIdentification[ParticipantObjectIDTypeCode/@code='ITI-9']";
		assertEquals("TransactionID|24|PDQUERY", xpath(el, "concat(" + query + "/@ParticipantObjectID,'|'," + query
				+ "/@ParticipantObjectTypeCodeRole,'|'," + query + "/ParticipantObjectName)"));
		// details are base64: "11,1" and the message id "MSG1"
		assertEquals("MTEsMQ==|TVNHMQ==", xpath(el, "concat(" + query + "/ParticipantObjectDetail[@type='Timestamp']/@value,'|',"
				+ query + "/ParticipantObjectDetail[@type='MSH-10']/@value)"));
	}

	/**
	 * A participant object's query is written base64 encoded in place of its name, beside both of
	 * its details.
	 */
	@Test
	public void storedQueryObjectCarriesQueryAndBothDetails() throws Exception {
		// The seven-argument participant object carries an ID, a name, a query, and two typed
		// details with byte values.
		Element el = new DocumentConsumerQueryAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
				new ActiveParticipant("http://registry.example/xds", null), new ActiveParticipant("consumer", null))
				.setAuditSourceID("DOC_CONSUMER")
				.setQuery(new ParticipantObject("urn:uuid:14d4debf", "Stored Query ID", "<q/>", "QueryEncoding",
						"UTF-8".getBytes(), "urn:ihe:iti:xca:2010:homeCommunityId", "urn:oid:1.2.3".getBytes()))
				.build().getXML();
		String query = "/AuditMessage/ParticipantObjectIdentification[ParticipantObjectIDTypeCode/@code='ITI-18']";
		// Zero ParticipantObjectName elements shows that the query takes the name's place. Two
		// details shows that both typed values are kept.
		assertEquals("PHEvPg==|0|2", xpath(el, "concat(" + query + "/ParticipantObjectQuery,'|',count(" + query
				+ "/ParticipantObjectName),'|',count(" + query + "/ParticipantObjectDetail))"));
		// The second detail's bytes are written base64 encoded, like the first.
		assertEquals("dXJuOm9pZDoxLjIuMw==", xpath(el, query + "/ParticipantObjectDetail[@type='urn:ihe:iti:xca:2010:homeCommunityId']/@value"));
		// no patients given: the query is the only object
		assertEquals("1", xpath(el, "count(/AuditMessage/ParticipantObjectIdentification)"));
	}

	/**
	 * A detail value without a type becomes the object's description (the alert text of XdsAudit's
	 * SSL failure alert).
	 */
	@Test
	public void securityAlertDescribesItsSubject() throws Exception {
		// Only a byte value is given for the subject: its ID, name, query and detail type are all
		// null.
		Element el = new SecurityAlert.Builder(EventOutcomeIndicatorCodes.MINOR_FAILURE, SecurityAlert.NODE_AUTHENTICATION,
				new ActiveParticipant("192.0.2.9", "node.example"))
				.setAlertSubject(new ParticipantObject(null, null, null, null, "Node Authentication failure, ITI-19".getBytes()))
				.setAuditSourceID("SN").build().getXML();
		// The event type code follows from the NODE_AUTHENTICATION alert type passed to the
		// builder. MINOR_FAILURE is written as "4", as in the stop message.
		assertEquals("110113|110126|4", xpath(el, "concat(/AuditMessage/EventIdentification/EventID/@code,'|',"
				+ "/AuditMessage/EventIdentification/EventTypeCode/@code,'|',/AuditMessage/EventIdentification/@EventOutcomeIndicator)"));
		// The description is plain text, not base64 like typed details. The zero count shows the
		// untyped value is not also written as a detail.
		assertEquals("Node Authentication failure, ITI-19|0", xpath(el, "concat(/AuditMessage/ParticipantObjectIdentification/ParticipantObjectDescription,"
				+ "'|',count(/AuditMessage/ParticipantObjectIdentification/ParticipantObjectDetail))"));
	}
}
