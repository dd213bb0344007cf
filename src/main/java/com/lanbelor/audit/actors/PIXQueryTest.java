/*
 * Builds two PIX-related audit messages from the same inputs, one with
 * PatientIdentifierCrossReferenceConsumerAudit and one with
 * PIXQueryPatientIdentifierCrossReferenceConsumerAudit, through their Builders. Each test
 * serialises its message once into an Element and reuses that Element for printing, for writing a
 * file under test/testData/auditGenerated, and for two TestHelper.checkAgainstGazelle calls. The
 * calls check the general DICOM message format first and then the ITI-9 rules for the matching
 * role. The second test differs from the first only in leaving out the human requestor and in the
 * validator it targets.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.pix.PIXQueryPatientIdentifierCrossReferenceConsumerAudit;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentifierCrossReferenceConsumerAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;

public class PIXQueryTest {

	@Test
	public void testPatientIdentifierCrossRefConsumer() throws Exception {


		// The patient list has one entry in HL7 CX form: ID 15000, with an assigning authority
		// given as an ISO OID after the component separators.
		LinkedList<String> li = new LinkedList<String>();
		li.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");

		// The Builder's required arguments are the outcome and two ActiveParticipants, the first
		// labelled as destination and the second as source; the remaining fields come from chained
		// setters before build().
		PatientIdentifierCrossReferenceConsumerAudit audit = new PatientIdentifierCrossReferenceConsumerAudit.Builder(
				EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
				new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1","2"),
				new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1","2"))
		.setAuditSourceID("TestAuditSourceID").setAuditSourceType("testAuditSourceType")
		.setMessageIdObject("123".getBytes())
		.setPatients(li)
		.setHumanRequestor(new ActiveParticipant("jdoe", "a<b@example>Jdoe"))
		.setSourceIdCode("sourceIDCode")
		.setQuery(new ParticipantObject (
				"TransactionID",
				"PDQUERY",
				null,
				"Timestamp",
				"11,1".getBytes ()))
		.build();

		Assert.assertNotNull(audit);
		// getXML() is called once here and the same Element is reused below, unlike the tests in
		// ActorStartStopTest, which call getXML() again for each use.
		Element el = audit.getXML();
		System.out.println(AuditLib.toString(el));
		
		File f = new File("test/testData/auditGenerated/PatientIdentifierCrossReferenceConsumer.xml");
		// Uses the platform default charset for the bytes; the file is truncated if it already
		// exists.
		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		
		// The general format check runs first, then the ITI-9 Consumer-specific one, both on the
		// same Element.
		TestHelper.checkAgainstGazelle(
				"IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",
				el);
		TestHelper.checkAgainstGazelle(
				"IHE - ITI-9 Patient Identifier Cross-reference Consumer audit message [DICOM extension compatible]",
				el);
	}
	
	 @Test
	 public void testPatientIdentifierCrossRefManager() throws Exception {


	 	LinkedList<String> li = new LinkedList<String>();
	 	li.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");

	 	// Same inputs as the previous test, minus setHumanRequestor, built through the PIX query
	 	// audit Builder.
	 	PIXQueryPatientIdentifierCrossReferenceConsumerAudit audit = new PIXQueryPatientIdentifierCrossReferenceConsumerAudit.Builder(
	 			EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
	 			new ActiveParticipant("HL7DestinationID|Destination", "HL7DestinationName", "DestAltId", "127.0.0.1","2"),
	 			new ActiveParticipant("HL7SourceID|Source", "HL7SourceName", "altId", "127.0.0.1","2"))
	 	.setAuditSourceID("TestAuditSourceID").setAuditSourceType("testAuditSourceType")
	 	.setMessageIdObject("123".getBytes())
	 	.setPatients(li)
	 	.setSourceIdCode("sourceIDCode")
	 	.setQuery(new ParticipantObject (
	 			"TransactionID",
	 			"PDQUERY",
	 			null,
	 			"Timestamp",
	 			"11,1".getBytes ()))
	 	.build();

	 	Assert.assertNotNull(audit);
	 	Element el = audit.getXML();
	 	System.out.println(AuditLib.toString(el));
	 	
	 	
	 	File f = new File("test/testData/auditGenerated/PIXQueryPatientIdentifierCrossReferenceConsumer.xml");
		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(el).getBytes());
		FileOutputStream fos = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
	 	
	 	TestHelper.checkAgainstGazelle(
	 			"IHE - DICOM - General Message Format Conventions [DICOM extension compatible]",
	 			el);
	 	// This message is validated against the ITI-9 Manager rules rather than the Consumer rules
	 	// used in the previous test.
	 	TestHelper.checkAgainstGazelle(
	 			"IHE - ITI-9 Patient Identifier Cross-reference Manager audit message [DICOM extension compatible]",
	 			el);
	 }

}
