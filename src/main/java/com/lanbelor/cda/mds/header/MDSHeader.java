package com.lanbelor.cda.mds.header;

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
public class MDSHeader extends CdaHeader {
	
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
	public MDSHeader(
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
		// Forwards all twenty arguments to CdaHeader unchanged and in order. Any value the Javadoc
		// marks as nullable is passed through as-is, and the base class deals with it.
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
	public MDSHeader(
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
		// The single author here may be null. If it is, and no authoring device is present either,
		// validation throws NoAuthor. No custodian is passed, yet validation requires one.
		super(objCountryCodeArray, strTypeCode, strTitle, strConfidentialityCode, objLanguageCode,
				objPatient, objAuthor, objDocumentationOf, objEncounter);
	}
	
	/**
	 * Lists four template ids, more than any other header class here. The first id is the one
	 * every header class shares, and the other three are specific to this type.
	 */
	@Override
	protected void initDocument() {
		// The add calls append to objTemplateIdList rather than replace it, so these ids sit after
		// any entries the list already holds.
		this.objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.5.3.1.1.1"));
		this.objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.5.3.1.1.2"));
		this.objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.5.3.1.1.21.1.3"));
		this.objTemplateIdList.add(new Identifier("2.16.840.1.113883.10.20.3"));
	}

	/**
	 * Applies the same author and custodian rules as the other header classes. Only the first rule
	 * that fails is reported, because each check throws at once.
	 */
	@Override
	protected void validation() throws CDAException {
		// Fails only when both author sources are missing. Either list can be null or empty as
		// long as the other holds at least one entry.
		if ((this.objAuthorList == null || this.objAuthorList.isEmpty()) && (this.objAuthoringDeviceList == null || this.objAuthoringDeviceList.isEmpty()))
			throw new CDAException(EnumFaultCode.NoAuthor);
		
		// A missing custodian is reported only after the author check has passed.
		if (this.objCustodian == null)
			throw new CDAException(EnumFaultCode.NoCustodian);
	}
}
