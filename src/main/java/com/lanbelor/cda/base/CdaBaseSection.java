/*
 * Provides shared helpers for CDA sections that append author, authoring device, informant,
 * precondition, reference range, annotation comment and embedded multimedia elements under a given
 * DOM parent. Each helper writes the element names and fixed classCode, moodCode and typeCode
 * values, and leaves common parts to inherited builders such as appendElement,
 * createConceptDescriptor and createAssignedEntity. Most helpers append nothing when their input
 * is null or empty. The author, informant and comment helpers pass the language code on to the
 * assigned-entity builder.
 */
package com.lanbelor.cda.base;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Multimedia;
import com.lanbelor.cda.base.data.entry.Precondition;
import com.lanbelor.cda.base.data.entry.Range;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.constant.EnumNullFlavor;
import com.lanbelor.constant.EnumStatusCode;
import com.lanbelor.xml.creation.XmlCreator;

import java.util.ArrayList;

import org.w3c.dom.Element;

public abstract class CdaBaseSection extends CdaBaseContent
{
	/**
	 * Appends an author element holding a function code, a time and an assignedAuthor; a null
	 * author appends nothing.
	 */
	public void createAuthor(Element elemParent, MedicalPerson objAuthor, String strLanguageCode) throws Exception
	{
		if (objAuthor != null)
		{
			Element elemAuthor = appendElement(elemParent, "author", "typeCode", objAuthor.getTypeCode());
			createConceptDescriptor(elemAuthor, "functionCode", objAuthor.getFunctionCode());
			// The effective time is formatted by DateTimeUtilities and goes through
			// appendRequiredElement, which is given NoInformation as its null flavor.
			appendRequiredElement(elemAuthor, "time", "value", DateTimeUtilities.getDateTime(objAuthor.getEffectiveTime()), EnumNullFlavor.NoInformation);
			Element elemAssignedAuthor = appendElement(elemAuthor, "assignedAuthor", "classCode", objAuthor.getClassCode());
			createAssignedEntity(elemAssignedAuthor, "assignedPerson", "representedOrganization", objAuthor, strLanguageCode);
		}
	}

	/**
	 * Needs a non-null device, since its getters are called without a check. Unlike createAuthor,
	 * it writes no functionCode and builds an assignedAuthoringDevice without a language code.
	 */
	protected void createAuthoringDevice(Element elemParent, Device objAuthoringDevice) throws Exception
	{
		Element elemAuthor = appendElement(elemParent, "author", "typeCode", objAuthoringDevice.getTypeCode());
		appendRequiredElement(elemAuthor, "time", "value", DateTimeUtilities.getDateTime(objAuthoringDevice.getDateTime()), EnumNullFlavor.NoInformation);
		Element elemAssignedAuthor = appendElement(elemAuthor, "assignedAuthor", "classCode", objAuthoringDevice.getClassCode());
		createAssignedEntity(elemAssignedAuthor, "assignedAuthoringDevice", "representedOrganization", objAuthoringDevice);
	}

	/**
	 * Writes typeCode, template ids and assignedEntity; unlike an author, an informant carries no
	 * time element.
	 */
	protected void createInformant(Element elemParent, MedicalPerson objInformant, String strLanguageCode) throws Exception
	{
		if (objInformant != null)
		{
			Element elemInformant = appendElement(elemParent, "informant", "typeCode", objInformant.getTypeCode());
			createTemplateIds(elemInformant, objInformant.getTemplateIdList());
			Element elemAssignedEntity = appendElement(elemInformant, "assignedEntity", "classCode", objInformant.getClassCode());
			createAssignedEntity(elemAssignedEntity, "assignedPerson", "representedOrganization", objInformant, strLanguageCode);
		}
	}

	protected void createPrecondition(Element elemParent, Precondition objPrecondition) throws Exception
	{
		// Skipped unless the precondition has a code that reports a value; the value itself may be
		// absent and falls to createValue with NoInformation.
		if (objPrecondition != null && objPrecondition.getCode() != null && objPrecondition.getCode().hasValue())
		{
			Element elemPrecondition = XmlCreator.appendElement(elemParent, "precondition", "typeCode", "PRCN");
			Element elemCriterion = (Element)XmlCreator.appendElement(elemPrecondition, "criterion");
			addAttribute(elemCriterion, "classCode", "COND");
			addAttribute(elemCriterion, "moodCode", "EVN.CRT");
			createConceptDescriptor(elemCriterion, "code", objPrecondition.getCode(), EnumNullFlavor.NoInformation);
			createValue(elemCriterion, objPrecondition.getValue(), EnumNullFlavor.NoInformation);
		}
	}

	protected void createReferenceRange(Element elemParent, Range objObservationRange) throws Exception
	{
		if (objObservationRange != null)
		{
			// The interpretation code is always "N" in HL7ObservationInterpretation, whatever
			// interval the range holds.
			Element elemReferenceRange = XmlCreator.appendElement(elemParent, "referenceRange", "typeCode", "REFV");
			Element elemObservationRange = (Element)XmlCreator.appendElement(elemReferenceRange, "observationRange");
			addAttribute(elemObservationRange, "classCode", "OBS");
			addAttribute(elemObservationRange, "moodCode", "EVN.CRT");
			createValueInterval(elemObservationRange, objObservationRange.getValueInterval());
			createConceptDescriptor(elemObservationRange, "interpretationCode", CdaUtilities.createConceptDescriptor("HL7ObservationInterpretation", "N"));
		}
	}

	protected void createAnnotationComment(Element elemParent, String strComponentElem, String strTypeCode, String strEffectiveTime, String strComment, ArrayList<MedicalPerson> objAuthorList, String strLanguageCode) throws Exception
	{
		// A null or empty comment appends nothing at all, so any authors passed in are dropped
		// too.
		if (strComment != null && !strComment.equals(""))
		{
			// The caller chooses both the wrapping element name and its typeCode, so the same act
			// can sit under different parents.
			Element elemComponent = appendElement(elemParent, strComponentElem, "typeCode", strTypeCode);
			Element elemAct = (Element)XmlCreator.appendElement(elemComponent, "act");
			addAttribute(elemAct, "classCode", "ACT");
			addAttribute(elemAct, "moodCode", "EVN");
			
			// The two template ids and the LOINC code 48767-8 are fixed for every annotation
			// comment.
			createIdentifier(elemAct, "templateId", new Identifier("2.16.840.1.113883.10.20.1.40"));
			createIdentifier(elemAct, "templateId", new Identifier("1.3.6.1.4.1.19376.1.5.3.1.4.2"));

			ConceptDescriptor objCode = new ConceptDescriptor("48767-8", "Annotation Comment", "2.16.840.1.113883.6.1", "LOINC");
			createConceptDescriptor(elemAct, "code", objCode);
			Element elemText = (Element)appendElement(elemAct, "text");
			elemText.setTextContent(strComment);
			appendElement(elemAct, "statusCode", "code", EnumStatusCode.Completed.toString());
			
			// Authors are appended inside the act after statusCode, one author element each, in
			// list order.
			if (objAuthorList != null && objAuthorList.size() > 0)
			{
				for (MedicalPerson objAuthor : objAuthorList)
					createAuthor(elemAct, objAuthor, strLanguageCode);
			}
		}
	}

	/**
	 * Needs a non-null multimedia object: the media type and encoding become the mediaType and
	 * representation attributes, and the encoded content becomes the element's content.
	 */
	protected void createMultimediaEmbeddedContent(Element elemParent, Multimedia objMultimedia) throws Exception
	{
		Element elemObservationMedia = (Element)appendElement(elemParent, "observationMedia");
		XmlCreator.addAttribute(elemObservationMedia, "classCode", "OBS");
		XmlCreator.addAttribute(elemObservationMedia, "moodCode", "EVN");
		
		Element elemValue = (Element)appendElement(elemObservationMedia, "value");
		XmlCreator.addAttribute(elemValue, "mediaType", objMultimedia.getMediaType());
		XmlCreator.addAttribute(elemValue, "representation", objMultimedia.getEncoding());
		XmlCreator.setContent(elemValue, objMultimedia.getEncodedContent());
	}
}
