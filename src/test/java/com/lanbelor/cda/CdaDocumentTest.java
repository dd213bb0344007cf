/*
 * Builds CDA documents through the library's constructors, writes each to XML, parses it back and
 * checks nodes by XPath, so every assertion reads the document as a consumer of the XML would.
 * Fixtures come from two local builders, one lab observation and one medication, and from the
 * statically imported CdaTestSupport helpers for patient, author, organisation and XML access. The
 * code maps are switched to the shipped ones before the first test and restored after the last, so
 * the display names asserted here come from those maps. Besides building documents, the class
 * reads consent policies back, converts an OpenHR extract and captures the console output of
 * CdaUtilities.main.
 */
package com.lanbelor.cda;

import static com.lanbelor.cda.CdaTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbelor.cda.base.ClinicalDocument;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.ValueInterval;
import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.entry.Product;
import com.lanbelor.cda.base.data.entry.Range;
import com.lanbelor.cda.base.data.section.ResultsSummarySection;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.base.data.section.medication.MedicationsSection;
import com.lanbelor.cda.bppc.BPPCDocument;
import com.lanbelor.cda.bppc.body.BPPCBody;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.cda.convert.OpenHRConverter;
import com.lanbelor.cda.md.MedicalDocument;
import com.lanbelor.cda.md.header.MDHeader;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * One test per CDA job: medical documents from sections and from a file, the results section,
 * the BPPC consent, the OpenHR conversion and CdaUtilities.main.
 */
public class CdaDocumentTest
{
	/**
	 * Runs once before any test; asserted display names, such as the one for code 34133-9, depend
	 * on these maps being in force.
	 */
	@BeforeClass
	public static void codeMaps()
	{
		CdaTestSupport.useShippedCodeMaps();
	}

	/**
	 * Puts the earlier maps back, so test classes run later in the same JVM do not inherit the
	 * shipped ones.
	 */
	@AfterClass
	public static void restoreCodeMaps()
	{
		CdaTestSupport.restoreCodeMaps();
	}

	/**
	 * GregorianCalendar counts months from zero, hence intMonth - 1: date(2026, 2, 20) is 20
	 * February 2026 at 09:30 in the default time zone, which the narrative tables print as
	 * "20.02.2026 09:30".
	 */
	private static Date date(int intYear, int intMonth, int intDay)
	{
		return new GregorianCalendar(intYear, intMonth - 1, intDay, 9, 30).getTime();
	}

	/**
	 * Result fixture of 135 g/L with a reference range of 115 to 165 g/L in the same unit, so the
	 * narrative can print value and range side by side.
	 */
	private static Observation haemoglobin() throws Exception
	{
		Observation objObservation = new Observation();
		objObservation.setId(new Identifier("1.2.3.4.200", "OBS1"));
		objObservation.setEffectiveTime(date(2026, 2, 20));
		objObservation.setObservationType(new ConceptDescriptor("718-7", "Hemoglobin", "2.16.840.1.113883.6.1", "LOINC"));
		objObservation.getObservationValueList().add(new Value("PQ", new ConceptDescriptor("135", "135"), new ConceptDescriptor("g/L")));
		Range objRange = new Range();
		// The range is built as a PQ interval, which the results test expects to be written as
		// IVL_PQ with a high value of 165.
		objRange.setValueInterval(CdaUtilities.createValueInterval("115", "165", new ConceptDescriptor("g/L"), "PQ"));
		objObservation.setReferencedRange(objRange);
		return objObservation;
	}

	/**
	 * Medication fixture whose dose is an interval with a null second bound, so the narrative
	 * shows one quantity, "2 tablet".
	 */
	private static Medication paracetamol()
	{
		Medication objMedication = new Medication();
		objMedication.setId(new Identifier("1.2.3.4.300", "MED1"));
		objMedication.setMedication(new Product(new ConceptDescriptor("322236009", "Paracetamol 500mg tablets", "2.16.840.1.113883.6.96", "SNOMED CT"), "Panadol"));
		objMedication.setDoseQuantity(new ValueInterval(new Value("PQ", new ConceptDescriptor("2", "2"), new ConceptDescriptor("tablet")), null));
		objMedication.setEffectiveTime(date(2026, 2, 21));
		objMedication.setMedicalInstructions("Two tablets four times a day");
		return objMedication;
	}

	/**
	 * Builds a structured body from a results section and a medications section, then checks the
	 * header, patient, author, custodian and both narrative tables.
	 */
	@Test
	public void medicalDocumentFromTwoSections() throws Exception
	{
		ArrayList<Observation> objObservations = new ArrayList<Observation>();
		objObservations.add(haemoglobin());
		MedicationsSection objMedications = new MedicationsSection();
		ArrayList<Medication> objMedicationList = new ArrayList<Medication>();
		objMedicationList.add(paracetamol());
		objMedications.setEntryList(objMedicationList);
		List<Section> objSections = new ArrayList<Section>();
		objSections.add(new ResultsSummarySection("Blood count", null, objObservations));
		objSections.add(objMedications);
		List<MedicalPerson> objAuthors = new ArrayList<MedicalPerson>();
		objAuthors.add(new MedicalPerson(null, author()));

		// The custodian takes locality and state as arrays; these single values are expected in
		// addr/city and addr/state.
		SpiritOrganisationClientDto objCustodian = organisation();
		objCustodian.setLocality(new String[] { "London" });
		objCustodian.setState(new String[] { "Greater London" });
		// Most optional parts are null; the asserted displayName comes from the code map for
		// 34133-9, not from the title passed here.
		Document xmlCda = new MedicalDocument("GB", new Identifier("1.2.3.4.400", "DOC1"), "34133-9", "Episode summary", date(2026, 3, 1), "N", "en-GB",
				patient(), null, null, objAuthors, null, objCustodian, null, null, null, null, null, null, null, "level2_config-cda", objSections).getCda();

		// The namespace is checked on the DOM before it is written out; the XPath checks that
		// follow use unprefixed paths on the reparsed copy.
		assertEquals("urn:hl7-org:v3", xmlCda.getDocumentElement().getNamespaceURI());
		Document xmlRead = parse(xml(xmlCda));
		assertEquals("2.16.840.1.113883.6.1", value(xmlRead, "/ClinicalDocument/code[@code='34133-9']/@codeSystem"));
		assertEquals("Summarization of episode note", value(xmlRead, "/ClinicalDocument/code/@displayName"));
		assertEquals("2.16.840.1.113883.5.25", value(xmlRead, "/ClinicalDocument/confidentialityCode[@code='N']/@codeSystem"));
		assertEquals("1.3.6.1.4.1.19376.1.5.3.1.1.1", value(xmlRead, "/ClinicalDocument/templateId[1]/@root"));
		// local PI, XDS and health card ids, each once
		assertEquals(3, count(xmlRead, "//patientRole/id"));
		assertEquals("X1", value(xmlRead, "//patientRole/id[@root='1.2.3.4.6']/@extension"));
		assertEquals("London", value(xmlRead, "//patientRole/addr/city"));
		assertEquals("United Kingdom", value(xmlRead, "//patientRole/addr/country"));
		assertEquals("Female", value(xmlRead, "//patient/administrativeGenderCode[@code='F']/@displayName"));
		assertEquals("Brown", value(xmlRead, "/ClinicalDocument/author/assignedAuthor/assignedPerson/name/family"));
		// the organization part is derived from the author's business category for later documents
		assertEquals(0, count(xmlRead, "//asOrganizationPartOf"));
		// Building the document sets the organization part on the caller's MedicalPerson, so the
		// author list passed in is changed.
		assertEquals("General practice", objAuthors.get(0).getOrganizationPart().getCode().getDisplay());
		assertEquals("High Street Clinic", value(xmlRead, "//custodian//representedCustodianOrganization/name"));
		assertEquals("London", value(xmlRead, "//representedCustodianOrganization/addr/city"));
		assertEquals("Greater London", value(xmlRead, "//representedCustodianOrganization/addr/state"));
		assertEquals("1.2.3.4.100", value(xmlRead, "//representedCustodianOrganization/id/@root"));

		// Exactly two sections, in the order added; td[2] and td[3] of the results table hold
		// value and range, each formatted as number plus unit.
		assertEquals(2, count(xmlRead, "//structuredBody/component/section"));
		assertEquals("Blood count", value(xmlRead, "//section[code/@code='30954-2']/title"));
		assertEquals("History of medication use", value(xmlRead, "//section[code/@code='10160-0']/title"));
		assertEquals("135", value(xmlRead, "//observation/value[@unit='g/L']/@value"));
		assertEquals("135 g/L", value(xmlRead, "//section[code/@code='30954-2']/text/table/tbody/tr/td[2]"));
		assertEquals("115 g/L - 165 g/L", value(xmlRead, "//section[code/@code='30954-2']/text/table/tbody/tr/td[3]"));
		assertEquals("Panadol", value(xmlRead, "//substanceAdministration/consumable/manufacturedProduct/manufacturedLabeledDrug/name"));
		assertEquals("Panadol", value(xmlRead, "//section[code/@code='10160-0']/text/table/tbody/tr/td[1]"));
		assertEquals("2 tablet", value(xmlRead, "//section[code/@code='10160-0']/text/table/tbody/tr/td[3]"));
	}

	/**
	 * A non-XML body: the PDF bytes are stored as Base64 with representation B64, must decode back
	 * byte for byte, and no structured body is written.
	 */
	@Test
	public void medicalDocumentWrapsPdf() throws Exception
	{
		byte[] bytePdf = "%PDF-1.4 sample".getBytes("US-ASCII");
		// The short constructor takes one author directly, and the custodian name is still
		// expected in the output.
		Document xmlRead = parse(xml(new MedicalDocument("GB", "11488-4", "Consult note", "R", "en-GB", patient(), author(), null, null, bytePdf, "application/pdf").getCda()));

		assertEquals("application/pdf", value(xmlRead, "//nonXMLBody/text/@mediaType"));
		assertEquals("B64", value(xmlRead, "//nonXMLBody/text/@representation"));
		assertArrayEquals(bytePdf, Base64.getDecoder().decode(value(xmlRead, "//nonXMLBody/text")));
		assertEquals("U1", value(xmlRead, "/ClinicalDocument/author/assignedAuthor/id/@extension"));
		assertEquals("High Street Clinic", value(xmlRead, "//representedCustodianOrganization/name"));
		assertEquals(0, count(xmlRead, "//structuredBody"));
	}

	/**
	 * Checks the entry markup of a results section: DRIV entries, completed status, a typed
	 * reference range and a narrative row whose fourth column is the effective time.
	 */
	@Test
	public void resultsSectionWritesObservationEntries() throws Exception
	{
		ArrayList<Observation> objObservations = new ArrayList<Observation>();
		objObservations.add(haemoglobin());
		ResultsSummarySection objSection = new ResultsSummarySection("Results", null, objObservations);
		// The section code is fixed by ResultsSummarySection itself, not passed in.
		assertEquals("30954-2", objSection.getCode().getCode());
		List<Section> objSections = new ArrayList<Section>();
		objSections.add(objSection);

		// A null document id and a null effective time are accepted by this constructor.
		Document xmlRead = parse(xml(new MedicalDocument("GB", null, "11502-2", "Laboratory report", null, "N", "en-GB", patient(), null, null,
				authors(), null, organisation(), null, null, null, null, null, null, null, "level2_config-cda", objSections).getCda()));

		assertEquals("LOINC", value(xmlRead, "//section/code/@codeSystemName"));
		assertEquals("DRIV", value(xmlRead, "//section/entry/@typeCode"));
		assertEquals("718-7", value(xmlRead, "//entry/observation/code/@code"));
		assertEquals("completed", value(xmlRead, "//entry/observation/statusCode/@code"));
		assertEquals("IVL_PQ", value(xmlRead, "//observation/referenceRange/observationRange/value/@*[name()='xsi:type']"));
		assertEquals("165", value(xmlRead, "//observationRange/value/high/@value"));
		// N is expected for 135 g/L, which lies inside the 115 to 165 range.
		assertEquals("N", value(xmlRead, "//observationRange/interpretationCode/@code"));
		assertEquals("Hemoglobin", value(xmlRead, "//section/text/table/tbody/tr/td[1]"));
		assertEquals("20.02.2026 09:30", value(xmlRead, "//section/text/table/tbody/tr/td[4]"));
	}

	/**
	 * A fresh list on each call, because building a document changes the author entry it holds.
	 */
	private static List<MedicalPerson> authors()
	{
		List<MedicalPerson> objAuthors = new ArrayList<MedicalPerson>();
		objAuthors.add(new MedicalPerson(null, author()));
		return objAuthors;
	}

	/**
	 * Assembles a consent document by hand from an MDHeader and a BPPCBody, then reads the policy
	 * back out of the written XML.
	 */
	@Test
	public void bppcConsentRendersServiceEvent() throws Exception
	{
		// The consent runs from 1 January to 31 December 2026, both at 09:30 through date(); its
		// concept code becomes the service event code and later the policy set id.
		DocumentationOf objConsent = new DocumentationOf(new Identifier("1.2.3.4.500"), new ConceptDescriptor("1.2.3.4.600.1", "Opt-in to document sharing", "1.2.3.4.600", "Policies"),
				date(2026, 1, 1), date(2026, 12, 31));
		MDHeader objHeader = new MDHeader(new ConceptDescriptor[] { new ConceptDescriptor("GB") }, null, "57016-8", "Patient consent", null, "N", new ConceptDescriptor("en-GB"),
				patient(), null, null, authors(), null, organisation(), null, null, null, null, objConsent, null, null);
		// The body's code and title fill the single section; the display name asserted for 57016-8
		// comes from the code map, not from the "Patient consent" title.
		Document xmlRead = parse(xml(new ClinicalDocument<MDHeader, BPPCBody>(objHeader, new BPPCBody("level2_config-cda", "en", "57016-8", "Consent")).getCda()));

		assertEquals("1.2.3.4.600.1", value(xmlRead, "/ClinicalDocument/documentationOf/serviceEvent/code/@code"));
		assertEquals("Privacy policy acknowledgment", value(xmlRead, "//structuredBody/component/section/code[@code='57016-8']/@displayName"));
		assertEquals("Consent", value(xmlRead, "//structuredBody/component/section/title"));
		assertEquals("Service event", value(xmlRead, "//section/text/table/thead/tr/th[1]"));
		assertEquals("Opt-in to document sharing", value(xmlRead, "//section/text/table/tbody/tr/td[1]"));
		assertEquals("31.12.2026 09:30", value(xmlRead, "//section/text/table/tbody/tr/td[3]"));

		// Parsing the written document must give back the same policy, with both dates equal to
		// the millisecond.
		BPPCPolicy objPolicy = BPPCDocument.getBPPCPolicyListFromBPPCDocument(xmlRead).get(0);
		assertEquals("1.2.3.4.600.1", objPolicy.getPolicySetId());
		assertEquals(date(2026, 1, 1).getTime(), objPolicy.getEffectiveDateFrom().getTime());
		assertEquals(date(2026, 12, 31).getTime(), objPolicy.getEffectiveDateTo().getTime());
	}

	@Test
	public void openHRExtractBecomesCda() throws Exception
	{
		// DocumentBuilderFactory is not namespace aware by default, so this is switched on before
		// the extract is parsed.
		DocumentBuilderFactory objFactory = DocumentBuilderFactory.newInstance();
		objFactory.setNamespaceAware(true);
		Document xmlSoapBody = objFactory.newDocumentBuilder().parse(getClass().getResourceAsStream("/cda/openhr-extract.xml"));

		Document xmlRead = parse(xml(new OpenHRConverter(xmlSoapBody, null).getCDA()));

		assertEquals("GB", value(xmlRead, "/ClinicalDocument/realmCode/@code"));
		assertEquals("34133-9", value(xmlRead, "/ClinicalDocument/code/@code"));
		assertEquals("OpenHR MIM", value(xmlRead, "/ClinicalDocument/title"));
		// Only the date part of the effective time is fixed; the time of day may vary.
		assertTrue(value(xmlRead, "/ClinicalDocument/effectiveTime/@value").startsWith("20260301"));
		assertEquals("9434765919", value(xmlRead, "//patientRole/id/@extension"));
		assertEquals("Smith", value(xmlRead, "//patient/name/family"));
		assertEquals("F", value(xmlRead, "//patient/administrativeGenderCode/@code"));
		assertEquals("19700325", value(xmlRead, "//patient/birthTime/@value"));
		assertEquals("Leeds", value(xmlRead, "//patientRole/addr/city"));
		assertEquals("West Yorkshire", value(xmlRead, "//patientRole/addr/state"));
		// The extract's patient address has no country, so an empty string is expected, while city
		// and state are written for both patient and custodian.
		assertEquals("", value(xmlRead, "//patientRole/addr/country"));
		assertEquals("Leeds", value(xmlRead, "//representedCustodianOrganization/addr/city"));
		assertEquals("West Yorkshire", value(xmlRead, "//representedCustodianOrganization/addr/state"));
		assertEquals("EMIS Web", value(xmlRead, "/ClinicalDocument/author/assignedAuthor/assignedAuthoringDevice/softwareName"));
		assertEquals("Park Road Surgery", value(xmlRead, "//representedCustodianOrganization/name"));
		// The practice appears twice: as custodian and as the scoping organization of a
		// responsible participant.
		assertEquals("RESP", value(xmlRead, "/ClinicalDocument/participant/@typeCode"));
		assertEquals("R0260", value(xmlRead, "/ClinicalDocument/participant/functionCode/@code"));
		assertEquals("Park Road Surgery", value(xmlRead, "//participant/associatedEntity/scopingOrganization/name"));
		assertEquals("394814009", value(xmlRead, "//scopingOrganization/standardIndustryClassCode/@code"));
		assertEquals("135", value(xmlRead, "//section[code/@code='30954-2']/entry/observation/value/@value"));
		assertEquals("115", value(xmlRead, "//observation/referenceRange/observationRange/value/low/@value"));
		assertEquals("Panadol 500mg tablets", value(xmlRead, "//section[code/@code='10160-0']//manufacturedLabeledDrug/name"));
		assertEquals("20260321", value(xmlRead, "//substanceAdministration/effectiveTime/high/@value"));
		// the event of unknown type is left out
		assertEquals(2, count(xmlRead, "//entry"));
	}

	/**
	 * Runs CdaUtilities.main with no arguments and captures what it prints.
	 */
	@Test
	public void cdaUtilitiesMainPrintsSectionCode() throws Exception
	{
		PrintStream objOut = System.out;
		ByteArrayOutputStream objBuffer = new ByteArrayOutputStream();
		// Autoflush on a UTF-8 stream, so all output is in the buffer before it is read.
		System.setOut(new PrintStream(objBuffer, true, "UTF-8"));
		try
		{
			CdaUtilities.main(new String[0]);
		}
		finally
		{
			// Restored in finally, so a failing main does not leave later tests printing into the
			// buffer.
			System.setOut(objOut);
		}
		// Carriage returns are removed so the expected lines also match where the line separator
		// is a carriage return plus newline.
		assertEquals("48765-2\n2.16.840.1.113883.6.1\nLOINC\n", objBuffer.toString("UTF-8").replace("\r", ""));
	}
}
