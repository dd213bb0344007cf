package com.lanbelor.cda.md.header;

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
public class MDHeader extends CdaHeader {
	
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
	public MDHeader(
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
		// Every argument is passed to CdaHeader in the same order. This class keeps no fields, so
		// all storage and null handling for these arguments happen in the base class.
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
	public MDHeader(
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
		// This shorter form takes a single user as author and has no custodian argument.
		// Validation still requires objCustodian, so unless the base class sets it some other way,
		// the header fails with NoCustodian.
		super(objCountryCodeArray, strTypeCode, strTitle, strConfidentialityCode, objLanguageCode,
				objPatient, objAuthor, objDocumentationOf, objEncounter);
	}
	
	/**
	 * Declares the template ids for this header type. The first id is shared by every header class
	 * here, and the second is the one that marks this type apart.
	 */
	@Override
	protected void initDocument() {
		this.objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.5.3.1.1.1"));
		this.objTemplateIdList.add(new Identifier("2.16.840.1.113883.10.20.1"));
	}

	/**
	 * Rejects a header that lacks an author or a custodian. The author check runs first, so a
	 * header missing both reports NoAuthor and never reaches the custodian check.
	 */
	@Override
	protected void validation() throws CDAException {
		// An author can be a person or a device, and one non-empty list is enough. A null list
		// counts the same as an empty one.
		if ((this.objAuthorList == null || this.objAuthorList.isEmpty()) && (this.objAuthoringDeviceList == null || this.objAuthoringDeviceList.isEmpty()))
			throw new CDAException(EnumFaultCode.NoAuthor);
		
		// The custodian is only tested for null here; nothing about its content is checked.
		if (this.objCustodian == null)
			throw new CDAException(EnumFaultCode.NoCustodian);
	}
}
