/*
 * Assembles a medical document from an MDHeader and an MDBody and hands both to ClinicalDocument.
 * One constructor builds a structured document: the header receives every participant explicitly,
 * and the body is made from a template file name, a language taken from the locale and a list of
 * sections. The other builds the header from a single author and wraps a raw file and its media
 * type as the body. In both, the country code string becomes a one-element ConceptDescriptor array
 * and the locale becomes a language ConceptDescriptor.
 */
package com.lanbelor.cda.md;

import com.lanbelor.cda.base.ClinicalDocument;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.md.body.MDBody;
import com.lanbelor.cda.md.header.MDHeader;
import com.lanbelor.translation.Translation;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.Date;
import java.util.List;

public class MedicalDocument extends ClinicalDocument<MDHeader, MDBody> {
    /**
     * strLocale is used twice: as the header's language code and, through
     * Translation.getLanguageFromLocale, as the body's language, so both come from the same
     * string.
     */
    public MedicalDocument(String strCountryCode, Identifier objId, String strTypeCode, String strTitle, Date datEffectiveTime,
                           String strConfidentialityCode, String strLocale, EhrPatientClientDto objPatient,
                           List<MedicalPerson> objGuardianList, Device objAuthorDevice, List<MedicalPerson> objAuthorList, MedicalPerson objDataEnterer,
                           IOrganization objCustodian, List<MedicalPerson> objInformationRecipientList, MedicalPerson objLegalAuthenticator,
                           List<MedicalPerson> objParticipantList, List<InFulfillmentOf> objInFulfillmentOfList,
                           DocumentationOf objDocumentationOf, List<RelatedDocument> objRelatedDocumentList, EncompassingEncounter objEncounter,
                           String strL2TemplateFilename, List<Section> objSectionList) throws Exception {
        // Java evaluates the arguments left to right, so the MDHeader is built first, and if it
        // throws, the MDBody is never created.
        super(new MDHeader(new ConceptDescriptor[]{new ConceptDescriptor(strCountryCode)}, objId, strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode,
                new ConceptDescriptor(strLocale), objPatient, objGuardianList, objAuthorDevice, objAuthorList, objDataEnterer, objCustodian,
                objInformationRecipientList, objLegalAuthenticator, objParticipantList, objInFulfillmentOfList, objDocumentationOf,
                objRelatedDocumentList, objEncounter), new MDBody(strL2TemplateFilename, Translation.getLanguageFromLocale(strLocale), objSectionList));
    }


    /**
     * No sections or template file: byteFile and strMediaType go unchanged to MDBody, while the
     * header uses the short MDHeader form with the single user as author.
     */
    public MedicalDocument(String strCountryCode, String strTypeCode, String strTitle, String strConfidentialityCode,
                           String strLocale, EhrPatientClientDto objPatient, SpiritUserClientDto objAuthor,
                           DocumentationOf objDocumentationOf, EncompassingEncounter objEncounter, byte[] byteFile, String strMediaType) throws Exception {
        super(new MDHeader(new ConceptDescriptor[]{new ConceptDescriptor(strCountryCode)}, strTypeCode, strTitle, strConfidentialityCode,
                new ConceptDescriptor(strLocale), objPatient, objAuthor, objDocumentationOf, objEncounter), new MDBody(byteFile, strMediaType));
    }
}
