/*
 * Builds a CDA header from country code and locale strings, wrapping each into a ConceptDescriptor
 * before delegating to CdaHeader. It requires an author or authoring device and a custodian. It
 * writes three parts of the header into a DOM tree: the patient role's two id elements (the local
 * PID, then a health-card PID), participant elements and author elements. These writers share the
 * inherited helpers appendElement, createConceptDescriptor and createAssignedEntity, and they read
 * the patient and the document type code held by the header.
 */
package com.lanbelor.cda.level1.header;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.base.header.CdaHeader;
import com.lanbelor.cda.exception.CDAException;
import com.lanbelor.cda.exception.EnumFaultCode;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.constant.EnumNullFlavor;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;

public class CdaLevel1Header extends CdaHeader {
    /**
     * Short form: strCountryCode becomes a one-element country-code array, strLocale becomes the
     * language ConceptDescriptor, and the caller's template id list is handed to CdaHeader
     * unchanged.
     */
    public CdaLevel1Header(String strCountryCode, ArrayList<Identifier> objTemplateIdList, String strTypeCode, String strTitle,
                           String strConfidentialityCode, String strLocale, EhrPatientClientDto objPatient, SpiritUserClientDto objAuthor) throws Exception {
        super(new ConceptDescriptor[]{new ConceptDescriptor(strCountryCode)}, objTemplateIdList, strTypeCode, strTitle, strConfidentialityCode, new ConceptDescriptor(strLocale), objPatient, objAuthor);
    }

    /**
     * Full form, which adds a set id and a version string to every header participant. Country
     * code and locale are wrapped the same way as in the short form.
     */
    public CdaLevel1Header(String strCountryCode, Identifier objId, String strTypeCode, String strTitle, Date datEffectiveTime, String strConfidentialityCode,
                           String strLocale, Identifier objSetId, String strVersion, EhrPatientClientDto objPatient, ArrayList<Identifier> objTemplateIdList, ArrayList<MedicalPerson> objGuardianList,
                           Device objAuthorDevice, ArrayList<MedicalPerson> objAuthorList, MedicalPerson objDataEnterer, IOrganization objCustodian, ArrayList<MedicalPerson> objInformationRecipientList,
                           MedicalPerson objLegalAuthenticator, ArrayList<MedicalPerson> objParticipantList, ArrayList<InFulfillmentOf> objInFulfillmentOfList, DocumentationOf objDocumentationOf,
                           ArrayList<RelatedDocument> objRelatedDocumentList, EncompassingEncounter objEncounter) throws Exception {
        super(new ConceptDescriptor[]{new ConceptDescriptor(strCountryCode)}, objTemplateIdList, objId, strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, new ConceptDescriptor(strLocale),
                objSetId, strVersion, objPatient, objGuardianList, objAuthorDevice, objAuthorList, objDataEnterer, objCustodian, objInformationRecipientList, objLegalAuthenticator, objParticipantList,
                objInFulfillmentOfList, objDocumentationOf, objRelatedDocumentList, objEncounter);

    }


    /**
     * Contributes no template identifiers of its own.
     */
    protected void initDocument() {
    }

    /**
     * Same two checks, in the same order, as in LDSHeader: either a person author or an authoring
     * device satisfies the first check, and a null custodian fails the second.
     */
    protected void validation() throws CDAException {
        if ((objAuthorList == null || objAuthorList.isEmpty()) && (objAuthoringDeviceList == null || objAuthoringDeviceList.isEmpty())) {
            throw new CDAException(EnumFaultCode.NoAuthor);
        }
        if (objCustodian == null) {
            throw new CDAException(EnumFaultCode.NoCustodian);
        }
    }

    /**
     * Writes two id elements under elemPatientRole, the mandatory local PID first. It throws an
     * Exception before writing anything when the local PID, its domain's universal id or its
     * patient id is null or empty.
     */
    protected void createPID(Element elemPatientRole) throws Exception {
        EhrPIDClientDto objLocalPID = objPatient.getLocalPIPID();

        if (objLocalPID == null) {
            throw new Exception("No Local PID for Submit is available for Patient '" + objPatient.getFamilyName() + "'.");
        } else if ((objLocalPID.getDomain().getAuthUniversalID() == null) || objLocalPID.getDomain().getAuthUniversalID().equals("")) {
            throw new Exception("Local AuthUniversalID and AuthNamespaceID are NOT available.");
        } else if (objLocalPID.getPatientID() == null || objLocalPID.getPatientID().equals("")) {
            throw new Exception("Local PatientId is NOT available.");
        }

        String strLocalPatientId = objLocalPID.getPatientID();
        String strLocalDomain = objLocalPID.getDomain().getAuthUniversalID();


        createIdentifier(elemPatientRole, "id", new Identifier(strLocalDomain, strLocalPatientId), EnumNullFlavor.Unknown);

        // second id: the first health-card PID, or a null-flavored id if there is none
        final ArrayList<EhrPIDClientDto> hcIDs = objPatient.getHCPIDs();
        // An empty health-card list gives an id with null flavor Unknown. Only index 0 is written,
        // so with three health-card PIDs the other two are not emitted.
        if (hcIDs.size() == 0) {
            setElementNullFlavor(elemPatientRole, "id", EnumNullFlavor.Unknown);
        } else {
            createIdentifier(elemPatientRole, "id", new Identifier(hcIDs.get(0).getDomain().getAuthUniversalID(), hcIDs.get(0).getPatientID()));
        }
    }

    /**
     * Does nothing for a null participant. Otherwise typeCode and classCode are both required, and
     * the Exception, which carries the participant's toString, is thrown before any element is
     * appended, so a rejected participant leaves elemParent unchanged.
     */
    protected void createParticipant(Element elemParent, MedicalPerson objParticipant) throws Exception {
        if (objParticipant != null) {
            String strTypeCode = objParticipant.getTypeCode();
            if (strTypeCode == null || strTypeCode.equals("")) {
                throw new Exception("No required typeCode given for participant:\n" + objParticipant.toString());
            }
            String strClassCode = objParticipant.getClassCode();
            if (strClassCode == null || strClassCode.equals("")) {
                throw new Exception("No required classCode given for participant:\n" + objParticipant.toString());
            }

            Element elemParticipant = appendElement(elemParent, "participant", "typeCode", objParticipant.getTypeCode());
            createTemplateIds(elemParticipant, objParticipant.getTemplateIdList());
            createConceptDescriptor(elemParticipant, "functionCode", objParticipant.getFunctionCode());

            // The branch below needs both the code 11502-2 and the LOINC code system, so 11502-2
            // in any other code system falls to the else branch. The flag is set only in that
            // branch and is passed to createAssignedEntity as the switch for the id's null flavor.
            boolean bolSetNullFlavorForId = false;
            // For documents of LOINC type 11502-2 the participant gets a time and a null-flavored id
            if (getTypeCode() != null && getTypeCode().getCode() != null && getTypeCode().getCode().equals("11502-2") &&
                    getTypeCode().getCodeSystem() != null && getTypeCode().getCodeSystem().equals("2.16.840.1.113883.6.1")) {
                appendRequiredElement(elemParticipant, "time", "value", DateTimeUtilities.getDateTime(objParticipant.getEffectiveTime()), EnumNullFlavor.NotApplicable);
                bolSetNullFlavorForId = true;
            } else if (objParticipant.getPerson() != null) {
                // The uid is cleared on the participant object itself, so the caller's
                // MedicalPerson keeps the null uid after this call.
                objParticipant.getPerson().setUid(null);
            }

            Element elemAssociatedEntity = appendElement(elemParticipant, "associatedEntity", "classCode", strClassCode);
            // strLanguageCode here is the inherited field, since this method has no such
            // parameter, unlike createAuthor.
            createAssignedEntity(elemAssociatedEntity, "associatedPerson", "scopingOrganization", objParticipant, bolSetNullFlavorForId, true, strLanguageCode);
        }
    }


    /**
     * Public, and takes the language code as an argument. A null author writes nothing. Unlike for
     * participants, typeCode and classCode are not checked and go to appendElement as given.
     */
    public void createAuthor(Element elemParent, MedicalPerson objAuthor, String strLanguageCode) throws Exception {
        if (objAuthor != null) {
            Element elemAuthor = appendElement(elemParent, "author", "typeCode", objAuthor.getTypeCode() );
            createConceptDescriptor(elemAuthor, "functionCode", objAuthor.getFunctionCode());

            // The time element is appended for every non-null author, with NoInformation as the
            // null flavor handed to appendRequiredElement.
            appendRequiredElement(elemAuthor, "time", "value", DateTimeUtilities.getDateTime(objAuthor.getEffectiveTime()), EnumNullFlavor.NoInformation);

            Element elemAssignedAuthor = appendElement(elemAuthor, "assignedAuthor", "classCode", objAuthor.getClassCode());
            // Differs from createParticipant in two arguments: the id null-flavor switch is always
            // true here, and the boolean after it is false instead of true.
            createAssignedEntity(elemAssignedAuthor, "assignedPerson", "representedOrganization", objAuthor, true, false, strLanguageCode);
        }
    }
}
