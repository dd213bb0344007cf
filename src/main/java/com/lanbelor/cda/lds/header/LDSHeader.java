/*
 * Builds a CDA document header that adds four fixed template identifiers and rejects a header with
 * neither an author nor an authoring device, or with no custodian. Both constructors pass their
 * arguments straight to CdaHeader: the long form takes every header part explicitly, and the short
 * form takes one user as author. The template list and the rejection rule are supplied through the
 * two protected methods.
 */
package com.lanbelor.cda.lds.header;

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
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.Date;
import java.util.List;

public class LDSHeader extends CdaHeader {
    /**
     * Full form: the caller wraps the country code as a ConceptDescriptor array and the language
     * as a ConceptDescriptor, and nothing is checked or changed before the super call.
     */
    public LDSHeader(ConceptDescriptor[] objCountryCodeArray, Identifier objId, String strTypeCode, String strTitle, Date datEffectiveTime,
                     String strConfidentialityCode, ConceptDescriptor objLanguageCode, EhrPatientClientDto objPatient,
                     List<MedicalPerson> objGuardianList, Device objAuthorDevice, List<MedicalPerson> objAuthorList, MedicalPerson objDataEnterer,
                     IOrganization objCustodian, List<MedicalPerson> objInformationRecipientList, MedicalPerson objLegalAuthenticator,
                     List<MedicalPerson> objParticipantList, List<InFulfillmentOf> objInFulfillmentOfList, DocumentationOf objDocumentationOf,
                     List<RelatedDocument> objRelatedDocumentList, EncompassingEncounter objEncounter) throws Exception {
        super(objCountryCodeArray, objId, strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, objLanguageCode, objPatient, objGuardianList,
                objAuthorDevice, objAuthorList, objDataEnterer, objCustodian, objInformationRecipientList, objLegalAuthenticator, objParticipantList,
                objInFulfillmentOfList, objDocumentationOf, objRelatedDocumentList, objEncounter);
    }


    /**
     * Short form for a document written by one user. It has no custodian, id or effective time
     * parameters, so any values those get come from CdaHeader.
     */
    public LDSHeader(ConceptDescriptor[] objCountryCodeArray, String strTypeCode, String strTitle, String strConfidentialityCode,
                     ConceptDescriptor objLanguageCode, EhrPatientClientDto objPatient, SpiritUserClientDto objAuthor,
                     DocumentationOf objDocumentationOf, EncompassingEncounter objEncounter) throws Exception {
        super(objCountryCodeArray, strTypeCode, strTitle, strConfidentialityCode, objLanguageCode, objPatient, objAuthor, objDocumentationOf, objEncounter);
    }

    /**
     * Adds four template identifiers to the inherited objTemplateIdList in a fixed order. The list
     * must already exist, because add is called on it without a null check.
     */
    protected void initDocument() {
        objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.5.3.1.1.1"));
        objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.5.3.1.1.2"));
        objTemplateIdList.add(new Identifier("2.16.840.1.113883.10.20.3"));
        objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.5.3.1.1.21.1.2"));
    }


    /**
     * Checks run in a fixed order. An author is missing only when both the person author list and
     * the authoring device list are null or empty, so one device alone passes. Example: no
     * authors, one device and a null custodian gives NoCustodian, while no authors and no devices
     * gives NoAuthor even if the custodian is also null.
     */
    protected void validation() throws CDAException {
        if ((objAuthorList == null || objAuthorList.isEmpty()) && (objAuthoringDeviceList == null || objAuthoringDeviceList.isEmpty())) {
            throw new CDAException(EnumFaultCode.NoAuthor);
        }
        if (objCustodian == null) {
            throw new CDAException(EnumFaultCode.NoCustodian);
        }
    }
}
