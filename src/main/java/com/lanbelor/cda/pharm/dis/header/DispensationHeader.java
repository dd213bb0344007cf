package com.lanbelor.cda.pharm.dis.header;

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

/**
 * Representação única no seu nível da classe <ClinicalDocument>, que descreve a toda a estrutura interior do de um CDA.
 * @see CdaHeader
 */
public class DispensationHeader extends CdaHeader {
	
	/**
	 * Cria uma nova instância da classe.
	 * @param objCountryCodeArray A matriz que coleta os códigos de país do documento (pode ser <i>null</i>).
	 * @param objId O identificador do documento.
	 * @param strTypeCode O código tipo do documento.
	 * @param strTitle O título do documento.
	 * @param datEffectiveTime A data de criação do documento.
	 * @param strConfidentialityCode O nível de confidencialidade do documento.
	 * @param objLanguageCode O objeto que descreve o código da lingua do documento.
	 * @param objPatient A objeto de paciente.
	 * @param objGuardianList Sequência de objetos guardião do documento (pode ser <i>null</i>).
	 * @param objAuthorDevice Objeto de dispositivo autor da informação (pode ser <i>null</i>).
	 * @param objAuthorList Sequência de objetos de autores da informação.
	 * @param objDataEnterer Objeto de pessoa que "introduziu a informação" (pode ser <i>null</i>).
	 * @param objCustodian Organização que é responsável por manter o documento.
	 * @param objInformationRecipientList Sequência de objetos de médico que são elegíveis para receber o documento (pode ser <i>null</i>).
	 * @param objLegalAuthenticator Objeto que autentica o documento legalmente (pode ser <i>null</i>).
	 * @param objParticipantList Sequência de participantes relacionados ao documento, que não estão descritos noutros locais (pode ser <i>null</i>).
	 * @param objInFulfillmentOfList Sequência que descreve todas as contribuições realizadas pelo autor.
	 * @param objDocumentationOf Objeto que descreve o(s) evento(s) para o(s) quais o documento atua como representação ou registo (pode ser <i>null</i>).
	 * @param objRelatedDocumentList Sequência de documentos relacionados (pode ser <i>null</i>).
	 * @param objEncounter Objeto de encontro médico ao qual o documento está associado (pode ser <i>null</i>).
	 * @throws Exception Erro ao produzir o objeto.
	 */
	public DispensationHeader(
		ConceptDescriptor[] objCountryCodeArray,
		Identifier objId,
		String strTypeCode,
		String strTitle,
		Date datEffectiveTime,
		String strConfidentialityCode,
		ConceptDescriptor objLanguageCode,
		EhrPatientClientDto objPatient,
		List<MedicalPerson> objGuardianList,
		Device objAuthorDevice,
		List<MedicalPerson> objAuthorList,
		MedicalPerson objDataEnterer,
		IOrganization objCustodian,
		List<MedicalPerson> objInformationRecipientList,
		MedicalPerson objLegalAuthenticator,
		List<MedicalPerson> objParticipantList,
		List<InFulfillmentOf> objInFulfillmentOfList,
		DocumentationOf objDocumentationOf,
		List<RelatedDocument> objRelatedDocumentList,
		EncompassingEncounter objEncounter
	) throws Exception {	
		// Passes everything to CdaHeader in declared order. objAuthorDevice is a single device,
		// while validation reads objAuthoringDeviceList, so filling that list from this argument
		// is left to the base class.
		super(objCountryCodeArray, objId, strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode,
				objLanguageCode, objPatient, objGuardianList, objAuthorDevice, objAuthorList, objDataEnterer,
				objCustodian, objInformationRecipientList, objLegalAuthenticator, objParticipantList,
				objInFulfillmentOfList, objDocumentationOf, objRelatedDocumentList, objEncounter);
	}
	
	/**
	 * Cria uma nova instância da classe.
	 * @param objCountryCodeArray A matriz que coleta os códigos de país do documento (pode ser <i>null</i>).
	 * @param strTypeCode O código tipo do documento.
	 * @param strTitle O título do documento.
	 * @param strConfidentialityCode O nível de confidencialidade do documento.
	 * @param objLanguageCode O objeto que descreve o código da lingua do documento.
	 * @param objPatient A objeto de paciente.
	 * @param objAuthor O autor do documento (pode ser <i>null</i>).
	 * @param objDocumentationOf Objeto que descreve o(s) evento(s) para o(s) quais o documento atua como representação ou registo (pode ser <i>null</i>).
	 * @param objEncounter Objeto de encontro médico ao qual o documento está associado (pode ser <i>null</i>).
	 * @throws Exception Erro ao produzir o objeto.
	 */
	public DispensationHeader(
		ConceptDescriptor[] objCountryCodeArray,
		String strTypeCode,
		String strTitle,
		String strConfidentialityCode,
		ConceptDescriptor objLanguageCode,
		EhrPatientClientDto objPatient,
		SpiritUserClientDto objAuthor,
		DocumentationOf objDocumentationOf,
		EncompassingEncounter objEncounter
	) throws Exception {	
		// The compact form with one optional user as author. With a null author and no device the
		// header fails with NoAuthor. With no custodian set by the base class it fails with
		// NoCustodian.
		super(objCountryCodeArray, strTypeCode, strTitle, strConfidentialityCode, objLanguageCode,
				objPatient, objAuthor, objDocumentationOf, objEncounter);
	}

	/**
	 * Template ids for this header type. The first id appears in every header class here, and the
	 * second tells this type apart from the pharmacy advice header.
	 */
	@Override
	protected void initDocument() {
		this.objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.5.3.1.1.1"));
		this.objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.9.1.1.3"));
	}

	/**
	 * Requires an author, either a person or a device, and then a custodian. The order decides
	 * which fault code comes out when several things are missing.
	 */
	@Override
	protected void validation() throws CDAException {
		// null and an empty list are treated alike. A single entry in either list satisfies the
		// rule.
		if ((this.objAuthorList == null || this.objAuthorList.isEmpty()) && (this.objAuthoringDeviceList == null || this.objAuthoringDeviceList.isEmpty()))
			throw new CDAException(EnumFaultCode.NoAuthor);
		
		// Reached only when some author is present, so NoCustodian always means an author was
		// found.
		if (this.objCustodian == null)
			throw new CDAException(EnumFaultCode.NoCustodian);
	}
}
