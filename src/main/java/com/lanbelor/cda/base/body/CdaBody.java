/*
 * Writes the body part of a CDA document under the ClinicalDocument element. createBody picks the
 * form according to which constructor was used: file bytes give a nonXMLBody, and otherwise a
 * structuredBody is built with one section per entry of objSectionList. In each section an empty
 * text element is appended first, then the entries, and finally the level 2 creator fills the text
 * from the entry nodes. Element creation relies on inherited helpers such as appendElement,
 * addAttribute and createConceptDescriptor.
 */
package com.lanbelor.cda.base.body;

import com.lanbelor.cda.base.CdaBaseSection;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.entry.Product;
import com.lanbelor.cda.base.data.section.base.EntrySection;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.level2.CdaL2Creator;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.constant.EnumNullFlavor;
import com.lanbelor.constant.EnumStatusCode;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The body of a CDA document: either a nonXMLBody wrapping a file (Base64), or a structuredBody
 * with one section per Section. A section's entries are written as observation or
 * substanceAdministration entries, and its text is the level 2 rendering of those entries by
 * the template file.
 */
public abstract class CdaBody extends CdaBaseSection
{
	/**
	 * These are written as the classCode and moodCode attributes of structuredBody, and subclasses
	 * may change them before createBody runs.
	 */
	protected String strClassCode = "DOCBODY";
	protected String strMoodCode = "EVN";
	/**
	 * Only the template constructors set this; with a null file name, sections get no level 2
	 * text.
	 */
	protected String strL2TemplateFilename;
	protected String strLanguageCode;
	protected List<Section> objSectionList;
	/**
	 * Set only by the file constructor, and its presence alone selects the nonXMLBody form.
	 */
	private byte[] byteFile;
	private String strMediaType;

	/**
	 * Leaves the template file, language and sections null, so createBody writes only the
	 * nonXMLBody.
	 */
	public CdaBody(byte[] byteFile, String strMediaType)
	{
		this.byteFile = byteFile;
		this.strMediaType = strMediaType;
	}

	public CdaBody(String strL2TemplateFilename, String strLanguageCode)
	{
		this.strL2TemplateFilename = strL2TemplateFilename;
		this.strLanguageCode = strLanguageCode;
	}

	/**
	 * The section list may be null, which yields an empty structuredBody.
	 */
	public CdaBody(String strL2TemplateFilename, String strLanguageCode, List<Section> objSectionList) throws Exception
	{
		this(strL2TemplateFilename, strLanguageCode);
		this.objSectionList = objSectionList;
	}

	/**
	 * Appends the body to the ClinicalDocument element.
	 */
	public Element createBody(Element elemOwnerDocument) throws Exception
	{
		// Bodies made with the file constructor always get a nonXMLBody, while a null byte array
		// falls through to the structured form.
		return (byteFile != null) ? createNonXMLBody(elemOwnerDocument) : createStructuredBody(elemOwnerDocument);
	}

	protected Element createNonXMLBody(Element elemOwnerDocument) throws Exception
	{
		Element elemComponent = (Element)appendElement(elemOwnerDocument, "component");
		Element elemNonXMLBody = (Element)appendElement(elemComponent, "nonXMLBody");
		Element elemText = (Element)appendElement(elemNonXMLBody, "text");
		addAttribute(elemText, "mediaType", strMediaType);
		addAttribute(elemText, "representation", "B64");
		// The whole file is encoded into one Base64 string in memory.
		setContent(elemText, Base64.getEncoder().encodeToString(byteFile));
		return elemNonXMLBody;
	}

	protected Element createStructuredBody(Element elemOwnerDocument) throws Exception
	{
		Element elemComponent = (Element)appendElement(elemOwnerDocument, "component");
		Element elemStructuredBody = (Element)appendElement(elemComponent, "structuredBody");
		addAttribute(elemStructuredBody, "classCode", strClassCode);
		addAttribute(elemStructuredBody, "moodCode", strMoodCode);
		if (objSectionList != null)
		{
			for (Section objSection : objSectionList)
				createSection(elemStructuredBody, objSection);
		}
		return elemStructuredBody;
	}

	/**
	 * Appends component/section with template ids, code and title, and returns the section.
	 */
	protected Element createComponentSection(Element elemParent, List<Identifier> objTemplateIdList, ConceptDescriptor objCode, String strTitle) throws Exception
	{
		Element elemComponent = (Element)appendElement(elemParent, "component");
		Element elemSection = (Element)appendElement(elemComponent, "section");
		createTemplateIds(elemSection, objTemplateIdList);
		// NoInformation is the null flavor passed for a missing section code.
		createConceptDescriptor(elemSection, "code", objCode, EnumNullFlavor.NoInformation);
		appendElementOnlyWithContent(elemSection, "title", strTitle);
		return elemSection;
	}

	/**
	 * A section code given without code system is completed from the CDA section type codes; the
	 * title defaults to the code's display name.
	 */
	protected Element createSection(Element elemStructuredBody, Section objSection) throws Exception
	{
		ConceptDescriptor objCode = objSection.getCode();
		// A code whose system is null or empty is replaced by the descriptor looked up for the
		// same code among the CDA section type codes in strLanguageCode. A code that already names
		// a system is kept unchanged, and a descriptor without a code is never looked up.
		if (objCode != null && objCode.getCode() != null && (objCode.getCodeSystem() == null || objCode.getCodeSystem().equals("")))
		{
			objCode = CdaUtilities.createConceptDescriptor(CodeSystemDef.CDA, SchemeSetDefinition.SectionTypeCodes, strLanguageCode, objCode.getCode());
		}
		String strTitle = objSection.getTitle();
		// Runs after the lookup, so a missing title takes the display name of the completed code.
		if ((strTitle == null || strTitle.equals("")) && objCode != null) strTitle = objCode.getDisplay();

		// Sections built here get no template ids.
		Element elemSection = createComponentSection(elemStructuredBody, null, objCode, strTitle);
		// The text element is appended before any entry so that it precedes them, and the level 2
		// creator fills it in afterwards.
		Element elemText = (Element)appendElement(elemSection, "text");

		ArrayList<Node> objEntryNodeList = new ArrayList<Node>();
		// Holds the kind of the last entry written. In a section with both observations and
		// medications, the part of the final entry is the one passed on, and entries of any other
		// type are skipped without changing it.
		String strPart = null;
		if (objSection instanceof EntrySection)
		{
			for (Object objEntry : ((EntrySection<?>)objSection).getEntryList())
			{
				if (objEntry instanceof Observation)
				{
					objEntryNodeList.add(createObservation((Element)appendElement(elemSection, "entry"), (Observation)objEntry));
					strPart = "observation";
				}
				else if (objEntry instanceof Medication)
				{
					objEntryNodeList.add(createMedication((Element)appendElement(elemSection, "entry"), (Medication)objEntry));
					strPart = "substanceAdministration";
				}
			}
		}
		// A section with no observation or medication, or a body without a template file, keeps an
		// empty text element.
		if (strL2TemplateFilename != null && strPart != null)
		{
			CdaL2Creator.getInstance(strL2TemplateFilename).createLevel2(strPart, strLanguageCode, elemText, objEntryNodeList);
		}
		return elemSection;
	}

	protected Element createObservation(Element elemEntry, Observation objObservation) throws Exception
	{
		// DRIV is the HL7 type code for an entry from which the narrative text is derived.
		addAttribute(elemEntry, "typeCode", "DRIV");
		Element elemObservation = (Element)appendElement(elemEntry, "observation");
		addAttribute(elemObservation, "classCode", "OBS");
		addAttribute(elemObservation, "moodCode", "EVN");
		createIdentifier(elemObservation, "id", objObservation.getId(), EnumNullFlavor.NoInformation);
		createConceptDescriptor(elemObservation, "code", objObservation.getObservationType(), EnumNullFlavor.NoInformation);
		// The status is always written as completed, whatever the observation holds.
		appendElement(elemObservation, "statusCode", "code", EnumStatusCode.Completed.toString());
		// effectiveTime is appended through the required-element helper, with NoInformation passed
		// for a missing time.
		appendRequiredElement(elemObservation, "effectiveTime", "value", DateTimeUtilities.getDateTime(objObservation.getEffectiveTime()), EnumNullFlavor.NoInformation);
		for (Value objValue : objObservation.getObservationValueList())
			createValue(elemObservation, objValue);
		createReferenceRange(elemObservation, objObservation.getReferencedRange());
		return elemObservation;
	}

	protected Element createMedication(Element elemEntry, Medication objMedication) throws Exception
	{
		Element elemSubstanceAdministration = (Element)appendElement(elemEntry, "substanceAdministration");
		addAttribute(elemSubstanceAdministration, "classCode", "SBADM");
		// INT is the HL7 intent mood, so the medication is written as intended rather than as
		// given.
		addAttribute(elemSubstanceAdministration, "moodCode", "INT");
		createIdentifier(elemSubstanceAdministration, "id", objMedication.getId(), EnumNullFlavor.NoInformation);
		appendElementOnlyWithContent(elemSubstanceAdministration, "text", objMedication.getMedicalInstructions());
		appendElement(elemSubstanceAdministration, "statusCode", "code", EnumStatusCode.Completed.toString());
		// Start and end are written at day precision, with Unknown passed as the null flavor for
		// missing times.
		createEffectiveTime(elemSubstanceAdministration, objMedication.getEffectiveTime(), objMedication.getEndTime(), "yyyyMMdd", EnumNullFlavor.Unknown);
		createValueInterval(elemSubstanceAdministration, "doseQuantity", objMedication.getDoseQuantity());
		Element elemConsumable = (Element)appendElement(elemSubstanceAdministration, "consumable");
		Element elemManufacturedProduct = (Element)appendElement(elemConsumable, "manufacturedProduct");
		Element elemDrug = (Element)appendElement(elemManufacturedProduct, "manufacturedLabeledDrug");
		Product objProduct = objMedication.getMedication();
		// The drug code element is written even without a product, with NoInformation passed for
		// it. The brand name is added only when a product exists.
		createConceptDescriptor(elemDrug, "code", objProduct != null ? objProduct.getCode() : null, EnumNullFlavor.NoInformation);
		if (objProduct != null) appendElementOnlyWithContent(elemDrug, "name", objProduct.getBrandName());
		return elemSubstanceAdministration;
	}
}
