/*
 * Shared fixtures for the CDA tests: a sample patient with three typed ids, an author user, and
 * the organisation the author belongs to and that tests use as custodian. It also has helpers that
 * write a header and query the result by XPath. Tests that use code lookups must call
 * useShippedCodeMaps before and restoreCodeMaps after, because the GlobalConfig system property is
 * process-wide. Each call to patient(), author() or organisation() builds new objects, so a test
 * may change them freely.
 */
package com.lanbelor.cda;

import com.lanbelor.cda.base.header.CdaHeader;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Sample patient, user and organisation, and XPath checks on written CDA (serialized and read
 * back without namespaces, so paths use plain element names).
 */
class CdaTestSupport
{
	/**
	 * Holds the GlobalConfig value seen before useShippedCodeMaps set it, or null if the property
	 * was unset; restoreCodeMaps puts it back or clears the property.
	 */
	private static String strPreviousGlobalConfig;

	/** The shipped code maps, read by GlobalCodeMapper from the folder the setting names. */
	static void useShippedCodeMaps()
	{
		// System.setProperty returns the value it replaces, which is how the earlier setting is
		// kept. The path is relative, so it resolves against the working directory the tests run
		// in.
		strPreviousGlobalConfig = System.setProperty("GlobalConfig", "src/main/resources/cda/GlobalConfig");
	}

	static void restoreCodeMaps()
	{
		// System.setProperty does not take a null value, hence the clear for a property that was
		// unset before.
		if (strPreviousGlobalConfig != null) System.setProperty("GlobalConfig", strPreviousGlobalConfig);
		else System.clearProperty("GlobalConfig");
	}

	static String xml(Document xmlDocument) throws Exception
	{
		StringWriter objWriter = new StringWriter();
		// An identity transformer from the default factory serializes the DOM unchanged.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xmlDocument), new StreamResult(objWriter));
		return objWriter.toString();
	}

	static Document parse(String strXml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(strXml.getBytes(StandardCharsets.UTF_8)));
	}

	static String value(Document xmlDocument, String strXPath) throws Exception
	{
		// Returns the string value of the first node the path selects, or an empty string when
		// nothing matches.
		return XPathFactory.newInstance().newXPath().evaluate(strXPath, xmlDocument);
	}

	static int count(Document xmlDocument, String strXPath) throws Exception
	{
		// Counts the nodes the path selects; the count is zero when none match.
		return ((NodeList)XPathFactory.newInstance().newXPath().evaluate(strXPath, xmlDocument, XPathConstants.NODESET)).getLength();
	}

	/** The header written under a bare ClinicalDocument root, read back. */
	static Document header(CdaHeader objHeader) throws Exception
	{
		// The header writes into the root element passed to createHeaderInformation. The round
		// trip through xml() and parse() makes the checks run on what the serialized text holds
		// rather than on the in-memory tree.
		Document xmlDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		xmlDocument.appendChild(xmlDocument.createElement("ClinicalDocument"));
		objHeader.createHeaderInformation(xmlDocument.getDocumentElement());
		return parse(xml(xmlDocument));
	}

	static EhrPIDClientDto pid(String strDomain, String strPatientId)
	{
		EhrDomainClientDto objDomain = new EhrDomainClientDto();
		// Only the authority's universal id is set on the domain.
		objDomain.setAuthUniversalID(strDomain);
		EhrPIDClientDto objPid = new EhrPIDClientDto();
		objPid.setDomain(objDomain);
		objPid.setPatientID(strPatientId);
		return objPid;
	}

	/** Local PI P1, XDS id X1 and health card id H1. */
	static EhrPatientClientDto patient()
	{
		EhrPatientClientDto objPatient = new EhrPatientClientDto();
		ArrayList<EhrPIDClientDto> objPids = new ArrayList<EhrPIDClientDto>();
		// Order matters: tests reach the XDS id as index 1 of this list. The three domains differ,
		// so no two ids clash unless a test makes them.
		EhrPIDClientDto objLocal = pid("1.2.3.4.5", "P1");
		objLocal.setFlagLocalPI();
		EhrPIDClientDto objXds = pid("1.2.3.4.6", "X1");
		objXds.setFlagLocalXDS();
		EhrPIDClientDto objHealthCard = pid("1.2.3.4.7", "H1");
		objHealthCard.setFlagHC();
		objPids.add(objLocal);
		objPids.add(objXds);
		objPids.add(objHealthCard);
		objPatient.setPid(objPids);
		objPatient.setFamilyName("Smith");
		objPatient.setGivenName("Jane");
		objPatient.setSex("F");
		objPatient.setBirthdate("19700325");
		objPatient.setCity("LND");
		objPatient.setCountry("GB");
		objPatient.setState("GLN");
		objPatient.setZip("N1 9GU");
		objPatient.setStreetAddress("2 High Street");
		objPatient.setHomePhone("020 79460000");
		return objPatient;
	}

	static SpiritOrganisationClientDto organisation()
	{
		SpiritOrganisationClientDto objOrganisation = new SpiritOrganisationClientDto();
		// The organisation id carries a urn:oid: prefix, while the identifiers in the tests use
		// bare OIDs.
		objOrganisation.setOid("urn:oid:1.2.3.4.100");
		objOrganisation.setOrganisationName("High Street Clinic");
		objOrganisation.setTelephoneNumber(new String[] { "020 79460001" });
		objOrganisation.setBusinessCategory(new String[] { "394802001" });
		return objOrganisation;
	}

	static SpiritUserClientDto author()
	{
		SpiritUserClientDto objUser = new SpiritUserClientDto();
		objUser.setUid(new String[] { "U1" });
		objUser.setGivenName(new String[] { "John" });
		objUser.setSurname(new String[] { "Brown" });
		objUser.setBusinessCategory(new String[] { "394814009" });
		// The author's login organisation is a separate copy of the same sample organisation.
		objUser.setLoginOrganisation(organisation());
		return objUser;
	}
}
