/*
 * Writes a countries.xml of code maps into a temporary GlobalConfig folder and checks how
 * CmCountryAccess derives countries from the map names and their items.
 */
package com.lanbelor.xds.codes.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CmCountryAccessTest {

	@Test
	public void countriesAndTheirIdentifiers() throws Exception {
		File dir = Files.createTempDirectory("GlobalConfig").toFile();
		Files.write(new File(dir, "countries.xml").toPath(), ("<codeMaps>"
				+ "<codeMap name='Country_AT'><item key='home' value='true'/><item key='HOME_COMMUNITY_ID' value='urn:oid:1.2.40'/></codeMap>"
				+ "<codeMap name='Country_DE'><item key='HOME_COMMUNITY_ID' value='urn:oid:1.2.276'/><item key='PI_DOMAIN' value='1.2.276.1'/></codeMap>"
				+ "</codeMaps>").getBytes("UTF-8"));
		// The property points at the fresh folder, so CmCountryAccess reads this file and not the
		// test resources.
		System.setProperty("GlobalConfig", dir.getPath());
		// Country_AT is the map with home set to true, and the country is the part of its name
		// after Country_.
		assertEquals("AT", CmCountryAccess.getHomeCountry());
		assertEquals("DE", CmCountryAccess.getCountryForIdent("urn:oid:1.2.276"));
		// An identifier that no map holds, or a key that a country lacks, yields null rather than
		// an exception.
		assertNull(CmCountryAccess.getCountryForIdent("urn:oid:9"));
		assertEquals("1.2.276.1", CmCountryAccess.getIdentForCountry("DE", "PI_DOMAIN"));
		assertNull(CmCountryAccess.getIdentForCountry("DE", "XDS_DOMAIN"));
	}
}
