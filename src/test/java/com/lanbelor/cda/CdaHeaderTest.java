/*
 * Builds each document type's header through one shared argument list, writes it into a bare
 * ClinicalDocument with CdaTestSupport, and checks the written template ids, the patient ids and
 * the faults CdaHeader raises. Faults raised while a header is built (missing author or custodian,
 * bad language code) are tested around the constructor. Faults raised while it is written (time
 * period) are tested around header(). The shipped code maps are switched on before any test of the
 * class, and the earlier GlobalConfig setting is put back afterwards.
 */
package com.lanbelor.cda;

import static com.lanbelor.cda.CdaTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanbelor.cda.ap.aps.header.APSHeader;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.header.CdaHeader;
import com.lanbelor.cda.exception.CDAException;
import com.lanbelor.cda.exception.EnumFaultCode;
import com.lanbelor.cda.lds.header.LDSHeader;
import com.lanbelor.cda.level1.header.CdaLevel1Header;
import com.lanbelor.cda.md.header.MDHeader;
import com.lanbelor.cda.mds.header.MDSHeader;
import com.lanbelor.cda.pharm.dis.header.DispensationHeader;
import com.lanbelor.cda.pharm.padv.header.PharmAdviceHeader;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The headers per document type: their template ids, the author and custodian checks, and the
 * language, time period and patient id rules of CdaHeader.
 */
public class CdaHeaderTest
{
	@BeforeClass
	public static void codeMaps()
	{
		CdaTestSupport.useShippedCodeMaps();
	}

	@AfterClass
	public static void restoreCodeMaps()
	{
		CdaTestSupport.restoreCodeMaps();
	}

	/**
	 * The one-element concept array that every header constructor below gets as its first
	 * argument; it is shared by all tests, so no test should change it.
	 */
	private static final ConceptDescriptor[] GB = { new ConceptDescriptor("GB") };

	/**
	 * Builds a fresh one-element author list on each call, wrapping the sample user with a null
	 * first argument, so a test can change its list without touching any other.
	 */
	private static List<MedicalPerson> authors()
	{
		List<MedicalPerson> objAuthors = new ArrayList<MedicalPerson>();
		objAuthors.add(new MedicalPerson(null, author()));
		return objAuthors;
	}

	/**
	 * Maps a type key to its header class. All six constructors take the same twenty arguments and
	 * differ only in the document type code, e.g. "11526-1" for APS and "11502-2" for MD, MDS and
	 * LDS. Device, authors and custodian are the slots the fault tests vary. An unknown key throws
	 * IllegalArgumentException, so a typo in a test fails at once instead of building the wrong
	 * header.
	 */
	private static CdaHeader newHeader(String strType, Device objDevice, List<MedicalPerson> objAuthors, IOrganization objCustodian) throws Exception
	{
		if (strType.equals("MD")) return new MDHeader(GB, null, "11502-2", "Title", null, "N", new ConceptDescriptor("en-GB"), patient(), null, objDevice, objAuthors, null, objCustodian, null, null, null, null, null, null, null);
		if (strType.equals("MDS")) return new MDSHeader(GB, null, "11502-2", "Title", null, "N", new ConceptDescriptor("en-GB"), patient(), null, objDevice, objAuthors, null, objCustodian, null, null, null, null, null, null, null);
		if (strType.equals("LDS")) return new LDSHeader(GB, null, "11502-2", "Title", null, "N", new ConceptDescriptor("en-GB"), patient(), null, objDevice, objAuthors, null, objCustodian, null, null, null, null, null, null, null);
		if (strType.equals("APS")) return new APSHeader(GB, null, "11526-1", "Title", null, "N", new ConceptDescriptor("en-GB"), patient(), null, objDevice, objAuthors, null, objCustodian, null, null, null, null, null, null, null);
		if (strType.equals("DIS")) return new DispensationHeader(GB, null, "60593-1", "Title", null, "N", new ConceptDescriptor("en-GB"), patient(), null, objDevice, objAuthors, null, objCustodian, null, null, null, null, null, null, null);
		if (strType.equals("PADV")) return new PharmAdviceHeader(GB, null, "61356-2", "Title", null, "N", new ConceptDescriptor("en-GB"), patient(), null, objDevice, objAuthors, null, objCustodian, null, null, null, null, null, null, null);
		throw new IllegalArgumentException(strType);
	}

	private static String templateIds(Document xmlHeader) throws Exception
	{
		StringBuilder objIds = new StringBuilder();
		// XPath positions start at 1, so the loop runs from 1 to the count. Roots are joined in
		// document order with single spaces: two templateId elements with roots A and B give "A
		// B", and none gives "".
		for (int i = 1; i <= count(xmlHeader, "/ClinicalDocument/templateId"); i++)
			objIds.append(i > 1 ? " " : "").append(value(xmlHeader, "/ClinicalDocument/templateId[" + i + "]/@root"));
		return objIds.toString();
	}

	@Test
	public void eachDocumentTypeWritesItsTemplateIds() throws Exception
	{
		// Roots are listed in the order each header writes them; the comparison is on the joined
		// string, so order counts as well as membership.
		String[][] strExpected = {
			{ "MD", "1.3.6.1.4.1.19376.1.5.3.1.1.1 2.16.840.1.113883.10.20.1" },
			{ "MDS", "1.3.6.1.4.1.19376.1.5.3.1.1.1 1.3.6.1.4.1.19376.1.5.3.1.1.2 1.3.6.1.4.1.19376.1.5.3.1.1.21.1.3 2.16.840.1.113883.10.20.3" },
			{ "LDS", "1.3.6.1.4.1.19376.1.5.3.1.1.1 1.3.6.1.4.1.19376.1.5.3.1.1.2 2.16.840.1.113883.10.20.3 1.3.6.1.4.1.19376.1.5.3.1.1.21.1.2" },
			{ "APS", "1.3.6.1.4.1.19376.1.5.3.1.1.2 1.3.6.1.4.1.19376.1.5.3.1.1.11.2" },
			{ "DIS", "1.3.6.1.4.1.19376.1.5.3.1.1.1 1.3.6.1.4.1.19376.1.9.1.1.3" },
			{ "PADV", "1.3.6.1.4.1.19376.1.5.3.1.1.1 1.3.6.1.4.1.19376.1.9.1.1.2" } };
		for (String[] strCase : strExpected)
		{
			// Each header gets no device, the sample author and the sample organisation as
			// custodian, which passes the author and custodian checks.
			Document xmlHeader = header(newHeader(strCase[0], null, authors(), organisation()));
			assertEquals(strCase[0], strCase[1], templateIds(xmlHeader));
			// All six types write the same typeId root.
			assertEquals(strCase[0], "2.16.840.1.113883.1.3", value(xmlHeader, "/ClinicalDocument/typeId/@root"));
		}

		ArrayList<Identifier> objCallerIds = new ArrayList<Identifier>();
		objCallerIds.add(new Identifier("1.2.3.4.900"));
		// The level 1 header takes plain strings instead of concept descriptors and a single
		// author; its template ids are only those the caller passes.
		Document xmlLevel1 = header(new CdaLevel1Header("GB", objCallerIds, "11502-2", "Title", "N", "en-GB", patient(), author()));
		assertEquals("1.2.3.4.900", templateIds(xmlLevel1));
		// level 1 writes the local id and the first health card id only
		assertEquals("P1 H1", value(xmlLevel1, "//patientRole/id[1]/@extension") + " " + value(xmlLevel1, "//patientRole/id[2]/@extension"));
	}

	private static void assertFault(EnumFaultCode enumExpected, String strType, Device objDevice, List<MedicalPerson> objAuthors, IOrganization objCustodian) throws Exception
	{
		try
		{
			// fail() throws AssertionError, which is not a CDAException, so a header that builds
			// without a fault escapes the catch and fails the test.
			newHeader(strType, objDevice, objAuthors, objCustodian);
			fail(strType + ": " + enumExpected + " expected");
		}
		catch (CDAException e)
		{
			assertEquals(strType, enumExpected, e.getFaultCode());
		}
	}

	@Test
	public void authorAndCustodianAreRequired() throws Exception
	{
		for (String strType : new String[] { "MD", "MDS", "LDS", "APS", "DIS", "PADV" })
		{
			// An empty author list counts as no author.
			assertFault(EnumFaultCode.NoAuthor, strType, null, new ArrayList<MedicalPerson>(), organisation());
			// Author and custodian are both missing here, yet NoAuthor is reported, so the author
			// is checked before the custodian.
			assertFault(EnumFaultCode.NoAuthor, strType, null, null, null);
			// Once authors are present, the null custodian is the fault.
			assertFault(EnumFaultCode.NoCustodian, strType, null, authors(), null);
			// an authoring device alone is an author
			newHeader(strType, new Device(), null, organisation());
		}
	}

	@Test
	public void invalidLocaleIsRejected() throws Exception
	{
		try
		{
			// The language code is checked while the header is built, so the fault comes from the
			// constructor, not from writing.
			new MDHeader(GB, null, "11502-2", "Title", null, "N", new ConceptDescriptor("not a locale"), patient(), null, null, authors(), null, organisation(), null, null, null, null, null, null, null);
			fail();
		}
		catch (CDAException e)
		{
			assertEquals(EnumFaultCode.InvalidLanguageCode, e.getFaultCode());
		}
	}

	@Test
	public void serviceEventMustNotEndBeforeItStarts() throws Exception
	{
		// The event's first date is later than its second.
		DocumentationOf objEvent = new DocumentationOf(new Identifier("1.2.3.4.500"), new ConceptDescriptor("X"), new Date(2000000000000L), new Date(1000000000000L));
		// The constructor accepts the reversed period; the InvalidTimePeriod fault is raised only
		// when header() writes it.
		MDHeader objHeader = new MDHeader(GB, null, "11502-2", "Title", null, "N", new ConceptDescriptor("en-GB"), patient(), null, null, authors(), null, organisation(), null, null, null, null, objEvent, null, null);
		try
		{
			header(objHeader);
			fail();
		}
		catch (CDAException e)
		{
			assertEquals(EnumFaultCode.InvalidTimePeriod, e.getFaultCode());
		}
	}

	@Test
	public void patientIdsAreWrittenOnceAndXdsIdIsRequired() throws Exception
	{
		EhrPatientClientDto objPatient = patient();
		// an XDS id equal to the local one is not written twice
		objPatient.getPid().get(1).getDomain().setAuthUniversalID("1.2.3.4.5");
		objPatient.getPid().get(1).setPatientID("P1");
		Document xmlHeader = header(new MDHeader(GB, null, "11502-2", "Title", null, "N", new ConceptDescriptor("en-GB"), objPatient, null, null, authors(), null, organisation(), null, null, null, null, null, null, null));
		// Three ids go in and two are written, so the duplicate appears once.
		assertEquals(2, count(xmlHeader, "//patientRole/id"));

		// Removing the XDS entry leaves only the local and health card ids, which the MD header
		// refuses; the message names the patient by the family name set in CdaTestSupport.
		objPatient.getPid().remove(1);
		try
		{
			header(new MDHeader(GB, null, "11502-2", "Title", null, "N", new ConceptDescriptor("en-GB"), objPatient, null, null, authors(), null, organisation(), null, null, null, null, null, null, null));
			fail();
		}
		catch (Exception e)
		{
			assertEquals("No XDS PID for Submit is available for Patient 'Smith'.", e.getMessage());
		}
	}
}
