/*
 * Round-trips one PIX consumer audit message. It is built with the audit builder, written to text
 * and parsed with a namespace-aware DOM parser. It is then turned into OpenSAML objects, stripped
 * of their cached DOM and written again, and the new text must match the old.
 */
package com.lanbelor.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbelor.audit.dicomsupp95.pix.PatientIdentifierCrossReferenceConsumerAudit;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.opensaml.xml.XMLObject;
import org.w3c.dom.Document;

public class AuditLibTest {

	/**
	 * The text of a message, read into OpenSAML objects and written again from those objects alone,
	 * comes out unchanged.
	 */
	@Test
	public void auditMessageConvertsToOpenSamlAndBackUnchanged() throws Exception {
		AuditLib.init();
		// The builder fills the participants, source, patient ID, message ID and query, including
		// byte values, so their encoding is part of the round trip.
		String text = AuditLib.toString(new PatientIdentifierCrossReferenceConsumerAudit.Builder(
				EventOutcomeIndicatorCodes.MINOR_FAILURE, new ActiveParticipant("PIXManager", null, "7", "pix.example", "1"),
				new ActiveParticipant("PIXConsumer", "Consumer"))
				.setAuditSourceID("PIX_CONSUMER").setAuditSourceType("4").setSourceIdCode("Site")
				.setPatients(Arrays.asList("15000^^^&1.2.3&ISO")).setMessageIdObject("MSG1".getBytes())
				.setQuery(new ParticipantObject("TransactionID", null, "QBP^Q23", "Timestamp", "11,1".getBytes()))
				.build().getXML());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps each element's namespace URI, which OpenSAML uses to pick the
		// unmarshaller for it.
		factory.setNamespaceAware(true);
		Document parsed = factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));

		XMLObject message = AuditLib.fromElement(parsed);
		assertTrue(message instanceof AuditMessageType);
		// Releasing the DOM of the object and its children makes toElement marshal from the object
		// fields; otherwise it could reuse the parsed elements and the comparison would prove
		// nothing.
		message.releaseDOM();
		message.releaseChildrenDOM(true);
		assertEquals(text, AuditLib.toString(AuditLib.toElement(message)));
	}
}
