/*
 * Calls the lookup utilities directly against the shipped code maps, which the class switches on
 * before its tests and resets after them. Value sets are resolved by code system, scheme set and
 * language, code maps by name, and labels by key and language. Each test checks both a hit and the
 * behaviour on a miss, which is either the input passed back or an exception with a fixed message.
 * The last test covers identifier checks, identifier repair and the date formatting used when
 * documents are written.
 */
package com.lanbelor.cda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.translation.Translation;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The code look-ups the documents rest on: value sets, code maps, labels and locales, and the
 * id and time checks.
 */
public class CodeLookupTest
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

	@Test
	public void valueSetLookups() throws Exception
	{
		// A value-set lookup takes code system, scheme set, language and code; a hit fills the
		// display, the code system OID and the code system name.
		ConceptDescriptor objCode = CdaUtilities.createConceptDescriptor(CodeSystemDef.XdsCodes, SchemeSetDefinition.TypeCodes, "en", "11502-2");
		assertEquals("Laboratory report", objCode.getDisplay());
		assertEquals("2.16.840.1.113883.6.1", objCode.getCodeSystem());
		assertEquals("LOINC", objCode.getCodeSystemName());

		// an unknown code keeps only the code
		objCode = CdaUtilities.createConceptDescriptor(CodeSystemDef.XdsCodes, SchemeSetDefinition.TypeCodes, "en", "99999-9");
		// A miss throws nothing, so callers must allow a null code system.
		assertEquals("99999-9", objCode.getCode());
		assertNull(objCode.getCodeSystem());

		// displays in the language, else the default one; unknown keys stay as they are
		assertEquals("Wien", CdaUtilities.getDisplayFromValueSet(CodeSystemDef.GeoAdminUnits, SchemeSetDefinition.Cities, "de", "WIE"));
		assertEquals("Vienna", CdaUtilities.getDisplayFromValueSet(CodeSystemDef.GeoAdminUnits, SchemeSetDefinition.Cities, "en", "WIE"));
		assertEquals("Graz", CdaUtilities.getDisplayFromValueSet(CodeSystemDef.GeoAdminUnits, SchemeSetDefinition.Cities, "en", "Graz"));

		// SchemeSetAccess opens a code system in one language; the NN look-ups throw on a miss
		// instead of returning null.
		SchemeSetSystem objSystem = new SchemeSetAccess(CodeSystemDef.PatientDemographics, "en").cs();
		assertEquals("Male", objSystem.codeNN("Gender", "M").getDisplay());
		try
		{
			objSystem.codeNN("Gender", "X");
			fail();
		}
		catch (Exception e)
		{
			// The message names the code, the scheme set and the code system, in that order.
			assertEquals("No code 'X' in scheme set 'Gender' of code system 'PatientDemographics'.", e.getMessage());
		}
		try
		{
			objSystem.schemeSetNN(SchemeSetDefinition.TypeCodes);
			fail();
		}
		catch (Exception e)
		{
			assertEquals("No scheme set 'TypeCodes' in code system 'PatientDemographics'.", e.getMessage());
		}
	}

	@Test
	public void codeMapLookups() throws Exception
	{
		// A code-map lookup takes only the map name and the code; no language is passed.
		ConceptDescriptor objCode = CdaUtilities.createConceptDescriptor("HL7ObservationInterpretation", "N");
		assertEquals("Normal", objCode.getDisplay());
		assertEquals("2.16.840.1.113883.5.83", objCode.getCodeSystem());
		// The code looked up here is the business category the sample organisation carries in
		// CdaTestSupport.
		assertEquals("General medicine", CdaUtilities.createConceptDescriptor("healthcareFacilityTypeCode", "394802001").getDisplay());
		try
		{
			// An unknown map name throws, unlike an unknown value-set code, which comes back as a
			// code-only descriptor.
			CdaUtilities.createConceptDescriptor("NoSuchCodeMap", "N");
			fail();
		}
		catch (Exception e)
		{
			assertEquals("No CodeMap 'NoSuchCodeMap' available.", e.getMessage());
		}
	}

	@Test
	public void labelsAndLocales() throws Exception
	{
		// Both "-" and "_" separate language from country, and only the language part is returned.
		assertEquals("en", Translation.getLanguageFromLocale("en-GB"));
		assertEquals("de", Translation.getLanguageFromLocale("de_AT"));
		// Each of these inputs must throw. fail() raises AssertionError, which catch (Exception)
		// does not take, so an accepted locale still fails the test.
		for (String strLocale : new String[] { null, "", "1x", "en GB" })
		{
			try
			{
				Translation.getLanguageFromLocale(strLocale);
				fail(strLocale);
			}
			catch (Exception e)
			{
				// rejected
			}
		}
		assertEquals("alle", Translation.translateLabel("cda.Every", "de"));
		// A language with no entry for the label falls back to the English text.
		assertEquals("every", Translation.translateLabel("cda.Every", "fr"));
		// An unknown key comes back as the key itself.
		assertEquals("cda.NoSuchLabel", Translation.translateLabel("cda.NoSuchLabel", "en"));
	}

	@Test
	public void idAndTimeChecks() throws Exception
	{
		// OID roots with a caret extension pass, and so do UUIDs; "3.2.1" fails, as does an
		// extension of 21 characters.
		assertTrue(CdaUtilities.isValidUID("1.2.3.4^EXT"));
		assertTrue(CdaUtilities.isValidUID("5f0c1a8e-4b7d-4a2e-9a3b-2c1d0e9f8a7b"));
		assertFalse(CdaUtilities.isValidUID("3.2.1"));
		assertFalse(CdaUtilities.isValidUID("1.2.3^EXTENSIONLONGERTHAN16"));

		// a root that is no UID becomes the extension of a generated OID
		Identifier objId = new Identifier("ENC42");
		// getValidIdentifier changes the identifier in place: the root that is no UID moves to the
		// extension, and a root under the generated prefix takes its place.
		CdaUtilities.getValidIdentifier(objId);
		assertEquals("ENC42", objId.getExtension());
		assertTrue(objId.getRoot().startsWith("1.2.40.0.13.1.1."));

		// A 12-digit input is formatted with both patterns joined by a space; an 8-digit,
		// date-only input uses the date pattern alone.
		assertEquals("25.03.1970 14:05", DateTimeUtilities.getFormattedDateTime("dd.MM.yyyy", "HH:mm", "197003251405"));
		assertEquals("25.03.1970", DateTimeUtilities.getFormattedDateTime("dd.MM.yyyy", "HH:mm", "19700325"));
		// A missing start does not make the period invalid.
		assertTrue(DateTimeUtilities.isValidTimePeriod(null, DateTimeUtilities.getDate("19700325")));
	}
}
