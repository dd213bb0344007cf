/*
 * Parses one fixed ADT message, runs the editing operations of operations.xml over it once before
 * each test, and lets the tests read the edited fields through a Terser; the last test gives the
 * configuration parser an inline document instead.
 */
package com.lanbelor.hl7v2.manipulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;

import java.io.File;
import java.io.StringReader;

import org.jdom.input.SAXBuilder;
import org.junit.Before;
import org.junit.Test;

public class HL7EditorTest {

	private Terser terser;

	@Before
	public void editMessage() throws Exception {
		// Before editing, PID-5 is Sample^Anna, PID-6 is empty, PID-8 is F, PID-13 holds a number
		// and PV1-3 is MED^12^1; the assertions read against these starting values, e.g. PID-6-1
		// becoming Birthname shows an insert into a field that was empty.
		Message message = new PipeParser().parse(
				"MSH|^~\\&|ADMIT|WARD|EDITOR|ARCHIVE|20240105083000||ADT^A01^ADT_A01|MSG0001|P|2.5\r"
				+ "EVN|A01|20240105083000\r"
				+ "PID|1||100234^^^HOSP^MR||Sample^Anna||19750312|F|||||0611234567\r"
				+ "PV1|1|I|MED^12^1\r");
		HL7Editor editor = new HL7Editor();
		editor.parseConfiguration(new File("src/test/resources/hl7v2/operations.xml"));
		editor.editMessage(message);
		terser = new Terser(message);
	}

	@Test
	public void insertFillsOnlyEmptyLocationsUpdateOverwritesDeleteClears() throws Exception {
		assertEquals("Birthname", terser.get("PID-6-1"));
		assertEquals("F", terser.get("PID-8"));
		assertEquals("Other", terser.get("PID-5-1"));
		assertEquals("Anna", terser.get("PID-5-2"));
		assertNull(terser.get("PID-13-1"));
	}

	@Test
	public void conditionalOperationRunsOnlyWhenItsNestedConditionsHold() throws Exception {
		// OR of a failing condition and a nested AND that holds: applied
		assertEquals("SURG", terser.get("PV1-3-1"));
		// AND of a condition that holds and one that fails: not applied
		assertEquals("12", terser.get("PV1-3-2"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void parserRejectsAnUnknownConditionUnitOperator() throws Exception {
		// The test passes only if parse throws IllegalArgumentException, here for the
		// ConditionUnit operator XOR.
		ConfigurationParser.parse(new SAXBuilder().build(new StringReader(
				"<Operations><Delete location=\"PID-8\"><ConditionUnit operator=\"XOR\">"
				+ "<Condition location=\"PID-8\" value=\"F\" operator=\"==\"/>"
				+ "</ConditionUnit></Delete></Operations>")));
	}
}
