/*
 * Defines a CDA document header that passes all its data unchanged to CdaHeader and adds two rules
 * of its own. initDocument appends two fixed template identifiers to the inherited
 * objTemplateIdList. validation rejects a header that has neither an author nor an authoring
 * device, and a header with no custodian. It reports each failure as a CDAException with a
 * matching EnumFaultCode.
 */
package com.lanbelor.cda.ap.aps.header;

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

public class APSHeader extends CdaHeader
{
	/**
	 * Full form: every header part, including identifier, effective time, guardians, recipients,
	 * participants and related documents, is forwarded as given.
	 */
	public APSHeader(ConceptDescriptor[] objCountryCodeArray, Identifier objId, String strTypeCode, String strTitle,
			Date datEffectiveTime, String strConfidentialityCode, ConceptDescriptor objLanguageCode,
			EhrPatientClientDto objPatient, List<MedicalPerson> objGuardianList, Device objAuthorDevice,
			List<MedicalPerson> objAuthorList, MedicalPerson objDataEnterer, IOrganization objCustodian,
			List<MedicalPerson> objInformationRecipientList, MedicalPerson objLegalAuthenticator,
			List<MedicalPerson> objParticipantList, List<InFulfillmentOf> objInFulfillmentOfList,
			DocumentationOf objDocumentationOf, List<RelatedDocument> objRelatedDocumentList,
			EncompassingEncounter objEncounter) throws Exception
	{
		super(objCountryCodeArray, objId, strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode,
				objLanguageCode, objPatient, objGuardianList, objAuthorDevice, objAuthorList, objDataEnterer,
				objCustodian, objInformationRecipientList, objLegalAuthenticator, objParticipantList,
				objInFulfillmentOfList, objDocumentationOf, objRelatedDocumentList, objEncounter);
	}

	/**
	 * Short form for a single SpiritUserClientDto author; no identifier, effective time or
	 * participant lists are passed to CdaHeader.
	 */
	public APSHeader(ConceptDescriptor[] objCountryCodeArray, String strTypeCode, String strTitle,
			String strConfidentialityCode,
			ConceptDescriptor objLanguageCode, EhrPatientClientDto objPatient, SpiritUserClientDto objAuthor,
			DocumentationOf objDocumentationOf, EncompassingEncounter objEncounter) throws Exception
	{
		super(objCountryCodeArray, strTypeCode, strTitle, strConfidentialityCode,
				objLanguageCode, objPatient, objAuthor, objDocumentationOf, objEncounter);
	}

	@Override
	protected void initDocument()
	{
		// Adds the two identifiers in this order, after whatever the list already holds.
		objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.5.3.1.1.2"));
		objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.5.3.1.1.11.2"));
	}

	@Override
	protected void validation() throws CDAException
	{
		// Fails only when both sources are missing: an empty author list with one authoring device
		// passes, and a null list counts the same as an empty one.
		if ((objAuthorList == null || objAuthorList.isEmpty()) && (objAuthoringDeviceList == null || objAuthoringDeviceList.isEmpty()))
			throw new CDAException(EnumFaultCode.NoAuthor);
		if (objCustodian == null)
			throw new CDAException(EnumFaultCode.NoCustodian);
	}
}
