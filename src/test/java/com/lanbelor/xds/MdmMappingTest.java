/*
 * Parses a fixed MDM T02 message with HAPI's pipe parser and checks, through Hl7Mapper driven by a
 * mapping XML file, which value each XDS key yields. The class hooks point the GlobalConfig system
 * property at the test resources before any mapper is built, so the code maps the mapping reads
 * come from there. They restore the previous value afterwards, and MdmXdsHandlerTest reuses both
 * hooks.
 */
package com.lanbelor.xds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.adapter.mapping.mdmss.Hl7Mapper;
import com.lanbelor.adapter.mapping.mdmss.MdmToXdsMapCfg;

import java.io.File;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.model.Message;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 013's value extraction from an MDM message by the mapping configuration.
 */
public class MdmMappingTest
{
	/**
	 * Segments are separated by carriage returns, as HL7 v2 pipe encoding requires. PID-3 has two
	 * repetitions, so the mapping must pick the one whose assigning authority is the XDS domain.
	 */
	private static final String MDM = "MSH|^~\\&|RIS|HOSP|XDS|REG|20240101120000||MDM^T02^MDM_T02|MSG1|P|2.5\r"
			+ "EVN|T02|20240101120000\r"
			+ "PID|1||4711^^^HOSP&1.2.3.4.5.100&ISO~X99^^^REG&1.2.3.4.5.400&ISO||Welby^Marcus||19700101|M\r"
			+ "PV1|1|O\r"
			+ "TXA|1|CN|TX|20240101120000||||||||DOC-1.2.3|||||AU\r";

	private static String previousGlobalConfig;

	@BeforeClass
	public static void codeMaps()
	{
		// HAPI keeps its message ID counter in hapi.home
		System.setProperty("hapi.home", "target");
		// System.setProperty returns the prior value, which is kept so restore can put it back, or
		// clear the property when there was none.
		previousGlobalConfig = System.setProperty("GlobalConfig", "src/test/resources/xds/GlobalConfig");
	}

	@AfterClass
	public static void restore()
	{
		if (previousGlobalConfig != null) System.setProperty("GlobalConfig", previousGlobalConfig);
		else System.clearProperty("GlobalConfig");
	}

	@Test
	public void valuesComeFromTheFieldsConditionsFallbacksCodeMapsListsAndJoins() throws Exception
	{
		Message msg = new DefaultHapiContext().getPipeParser().parse(MDM);
		Hl7Mapper mapper = new Hl7Mapper(XdsSourceTest.log(), msg, new MdmToXdsMapCfg(new File("src/test/resources/xds/mdmXdsMapping.xml")));

		// The second PID-3 repetition is chosen, and its authority's universal ID is what
		// getDomainIdMapped reports.
		assertEquals("the repetition of the XDS domain", "X99", mapper.getValueForKey("xds.patientId"));
		assertEquals("1.2.3.4.5.400", mapper.getDomainIdMapped());
		assertEquals("11488-4", mapper.getValueForKey("xds.typeCode"));
		assertEquals("DOC-1.2.3", mapper.getDocId("T02"));
		assertEquals(null, mapper.getParentDocId("T02"));
		assertEquals("Report", mapper.getValueForKey("xds.title"));
		// Source patient info comes back as an array of "field|value" strings, one per configured
		// field, in configuration order.
		assertArrayEquals(new String[] { "PID-5|Welby^Marcus", "PID-7|19700101" }, (String[]) mapper.getValueForKey("xds.sourcePatientInfo"));
		assertEquals("Marcus Welby", mapper.getValueForKey("xds.patientName"));
		try
		{
			// A key marked mandatory that maps to no value throws rather than returning null, and
			// the message names isMandatory.
			mapper.getValueForKey("xds.legalAuthenticator");
			fail("a mandatory key without a value");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("isMandatory"));
		}
		try
		{
			// With the second argument true, an unknown key throws, and the message includes the
			// configuration's name.
			mapper.getValueForKey("xds.unknown", true);
			fail("an unknown key");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("not found in mapping CFG :test"));
		}
	}
}
