/*
 * Builds the header of a CDA-style clinical document as XML DOM elements (recordTarget, author,
 * custodian, documentationOf and so on) under a root element that the caller supplies. Each
 * constructor fills the same set of fields from a different mix of arguments and sets the rest to
 * empty lists, nulls or defaults. Every constructor then calls the subclass hooks validation() and
 * initDocument(). The type and confidentiality codes are looked up while the object is being
 * built, using the language derived from the language descriptor, so that language must be derived
 * first. Later, createHeaderInformation stores the root in elemOwnerDocument and calls one create
 * method per header part in a fixed order. Each of those methods appends children to that root
 * through helpers inherited from CdaBaseSection.
 */
package com.lanbelor.cda.base.header;

import com.lanbelor.cda.base.CdaBaseSection;
import com.lanbelor.cda.base.data.Authorization;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.HealthcareFacility;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.exception.CDAException;
import com.lanbelor.cda.exception.EnumFaultCode;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.constant.EnumNullFlavor;
import com.lanbelor.constant.EnumStatusCode;
import com.lanbelor.translation.Translation;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Subclasses supply validation() and initDocument(), and they can override any create method to
 * change how one header part is written. createHeaderInformation still controls the order of the
 * parts, so an override changes content but not position.
 */
public abstract class CdaHeader extends CdaBaseSection { 

	/**
	 * This is the root element that every no-argument create method appends to. It is null from
	 * construction until createHeaderInformation sets it, so those create methods must only run
	 * after that call.
	 */
	protected Element elemOwnerDocument;

	/**
	 * Each entry becomes one realmCode element. A null array writes no realmCode at all.
	 */
	protected ConceptDescriptor[] objCountryCodeArray;
	/**
	 * This field is static, so every header instance shares this one Identifier and writes the
	 * same typeId. Reassigning or changing it affects all headers written afterwards.
	 */
	protected static Identifier objTypeId = new Identifier("2.16.840.1.113883.1.3", "POCD_HD000040");
	/**
	 * Every constructor creates a fresh list owned by this instance. Only two constructors copy
	 * caller template ids into it, and all others leave it empty. Because it is protected,
	 * subclasses can add their own ids before the header is written.
	 */
	protected List<Identifier> objTemplateIdList; 
	protected Identifier objId;
	protected ConceptDescriptor objTypeCode;
	protected String strTitle;
	/**
	 * This is null only after the first constructor. Every other constructor either takes a date
	 * and falls back to the current time when it is null, or always uses the current time.
	 */
	protected Date datEffectiveTime;
	protected ConceptDescriptor objConfidentialityCode;
	protected ConceptDescriptor objLanguageCode;
	protected Identifier objSetId;
	protected String strVersion;

	/**
	 * Holds the language string that setLanguageCode derives from objLanguageCode. Every code
	 * lookup uses it, as do the name, address, author and assigned-entity helpers.
	 */
	protected String strLanguageCode;

	protected EhrPatientClientDto objPatient;
	/**
	 * When a constructor receives a list, it stores that list by reference, so the caller and this
	 * header share it. createAuthor and createDocumentationOf write default times back into the
	 * shared entries.
	 */
	protected List<MedicalPerson> objGuardianList;
	protected List<MedicalPerson> objAuthorList;
	protected List<Device> objAuthoringDeviceList;
	protected MedicalPerson objDataEnterer;
	protected List<MedicalPerson> objInformantList;
	/**
	 * Written as the custodian organization. Several constructors take it from the author's login
	 * organisation instead of from a separate argument.
	 */
	protected IOrganization objCustodian;
	protected List<MedicalPerson> objInformationRecipientList;
	protected MedicalPerson objLegalAuthenticator;
	protected List<MedicalPerson> objAuthenticatorList;
	protected List<MedicalPerson> objParticipantList;
	protected List<InFulfillmentOf> objInFulfillmentOfList;
	protected List<DocumentationOf> objDocumentationOfList;
	protected List<RelatedDocument> objRelatedDocumentList;
	protected List<Authorization> objAuthorizationList;

	protected EncompassingEncounter objEncompassingEncounter;


	/**
	 * Lightest constructor. It keeps objId exactly as given, with no generated fallback. It leaves
	 * the title empty and leaves the effective time, set id and version unset. The author is
	 * wrapped in a one-element list, and the custodian comes from that author's login
	 * organisation.
	 */
	public CdaHeader(ConceptDescriptor[] objCountryCodeArray, Identifier objId, String strConfidentialityCode, ConceptDescriptor objLanguageCode, String strTypeCode, EncompassingEncounter objEncounter, 
			EhrPatientClientDto objPatient, MedicalPerson objAuthor, RelatedDocument objRelatedDocument) throws CDAException {

		// objLanguageCode must be stored and setLanguageCode must run before setTypeCode and
		// setConfidentialityCode, because both look up their codes with strLanguageCode. In the
		// other order, both lookups would run with the still-null language string.
		this.objLanguageCode = objLanguageCode;
		setLanguageCode();
		this.objCountryCodeArray = objCountryCodeArray;
		objTemplateIdList = new ArrayList<Identifier>();  
		this.objId = objId;
		setTypeCode(strTypeCode);
		this.strTitle = "";
		this.datEffectiveTime = null;
		setConfidentialityCode(strConfidentialityCode);
		this.objSetId = null;
		this.strVersion = "";
		
		
		this.objPatient = objPatient;
		this.objGuardianList = new ArrayList<MedicalPerson>();
		this.objAuthorList = new ArrayList<MedicalPerson>();
		// The author is added without a null check, so a null author leaves one null entry in the
		// list, and createAuthor passes that entry on to the helper.
		objAuthorList.add(objAuthor);
		this.objAuthoringDeviceList = new ArrayList<Device>();
		this.objDataEnterer = null;
		this.objInformantList = new ArrayList<MedicalPerson>();
		// This is null-safe. With a null author or a missing person, the custodian stays null, and
		// createCustodian then writes only an id carrying the NoInformation null flavor.
		this.objCustodian = (objAuthor != null && objAuthor.getPerson() != null) ? objAuthor.getPerson().getLoginOrganisation() : null;
		this.objInformationRecipientList = new ArrayList<MedicalPerson>();
		this.objLegalAuthenticator = null;
		this.objAuthenticatorList = new ArrayList<MedicalPerson>();
		this.objParticipantList = new ArrayList<MedicalPerson>();
		this.objInFulfillmentOfList = new ArrayList<InFulfillmentOf>();
		this.objDocumentationOfList = new ArrayList<DocumentationOf>();
		this.objRelatedDocumentList = new ArrayList<RelatedDocument>(); 
		this.objAuthorizationList = new ArrayList<Authorization>();

		this.objEncompassingEncounter = objEncounter;
		this.elemOwnerDocument = null;

		// A null related document is skipped so the list stays empty instead of holding null.
		// createParentDocument calls getDocumentIdList on every entry.
		if(objRelatedDocument != null){
			objRelatedDocumentList.add(objRelatedDocument);
		}

		// Both hooks run inside this constructor, so subclass overrides execute before the
		// subclass's own constructor body and field initialisers. They can rely only on the fields
		// assigned above.
		validation();
		initDocument();
		
	}

	/**
	 * Full-data constructor with a single optional authoring device. It generates an OID when
	 * objId is null, defaults the effective time to now, and defaults the set id to the document
	 * id. The author, recipient, participant, fulfillment and documentation lists are stored by
	 * reference.
	 */
	public CdaHeader(ConceptDescriptor[] objCountryCodeArray, Identifier objId, String strTypeCode, String strTitle, 
			Date datEffectiveTime, String strConfidentialityCode, ConceptDescriptor objLanguageCode, Identifier objSetId, String strVersion, 
			EhrPatientClientDto objPatient, Device objAuthoringDevice, List<MedicalPerson> objAuthorList, MedicalPerson objDataEnterer, 
			IOrganization objCustodian, List<MedicalPerson> objInformationRecipientList, List<MedicalPerson> objParticipantList, List<InFulfillmentOf> objInFulfillmentOfList, 
			List<DocumentationOf> objDocumentationOfList, EncompassingEncounter objEncompassingEncounter) throws CDAException { 

		this.objLanguageCode = objLanguageCode;
		setLanguageCode();
		this.objCountryCodeArray = objCountryCodeArray;
		this.objTemplateIdList = new ArrayList<Identifier>(); 
		// Example: with objId null, a new Identifier is built from CdaUtilities.generateOID(). The
		// set id below then defaults to this same object, so id and setId are written with
		// identical values.
		this.objId = objId != null ? objId : new Identifier(CdaUtilities.generateOID());
		setTypeCode(strTypeCode);
		this.strTitle = strTitle;
		this.datEffectiveTime = (datEffectiveTime != null) ? datEffectiveTime : Calendar.getInstance().getTime();
		setConfidentialityCode(strConfidentialityCode);
		this.objSetId = objSetId != null ? objSetId : this.objId;
		this.strVersion = strVersion;

		this.objPatient = objPatient;
		this.objGuardianList = new ArrayList<MedicalPerson>(); 
		this.objAuthorList = objAuthorList;
		this.objAuthoringDeviceList = new ArrayList<Device>(); 
		// Only a non-null device is added, so this constructor never puts a null entry into the
		// authoring device list.
		if(objAuthoringDevice != null){
			objAuthoringDeviceList.add(objAuthoringDevice);
		}
		this.objDataEnterer = objDataEnterer;
		this.objInformantList = new ArrayList<MedicalPerson>(); 
		this.objCustodian = objCustodian;
		this.objInformationRecipientList = objInformationRecipientList;
		this.objLegalAuthenticator = null;
		this.objAuthenticatorList = new ArrayList<MedicalPerson>(); 
		this.objParticipantList = objParticipantList;
		this.objInFulfillmentOfList = objInFulfillmentOfList;
		this.objDocumentationOfList = objDocumentationOfList;
		this.objRelatedDocumentList = new ArrayList<RelatedDocument>(); 
		this.objAuthorizationList = new ArrayList<Authorization>(); 

		this.objEncompassingEncounter = objEncompassingEncounter;
		this.elemOwnerDocument = null;

		validation();
		initDocument();

	}

	/**
	 * There is no objId parameter here, so objId on the right-hand side names the field, which is
	 * still null at this point. A new OID is therefore always generated, and the set id below
	 * takes that same generated id.
	 */
	public CdaHeader(ConceptDescriptor[] objCountryCodeArray,String strTypeCode, String strTitle, String strConfidentialityCode, ConceptDescriptor objLanguageCode, EhrPatientClientDto objPatient, MedicalPerson objAuthor, 
	IOrganization objCustodian,  
	RelatedDocument objRelatedDocument, 
	EncompassingEncounter objEncompassingEncounter) throws CDAException {

		this.objLanguageCode = objLanguageCode;
		setLanguageCode();
		this.objCountryCodeArray = objCountryCodeArray;
		this.objTemplateIdList = new ArrayList<Identifier>(); 
		this.objId = objId != null ? objId : new Identifier(CdaUtilities.generateOID());
		setTypeCode(strTypeCode);
		this.strTitle = strTitle;
		// The effective time is always the construction time, because this constructor takes no
		// date.
		this.datEffectiveTime =  Calendar.getInstance().getTime();
		setConfidentialityCode(strConfidentialityCode);
		this.objSetId = objId;
		this.strVersion = "";

		this.objPatient = objPatient;
		this.objGuardianList = new ArrayList<MedicalPerson>(); 
		this.objAuthorList = new ArrayList<MedicalPerson>(); 
		objAuthorList.add(objAuthor); 
		objAuthoringDeviceList = new ArrayList<Device>(); 
		this.objDataEnterer = null;
		this.objInformantList = new ArrayList<MedicalPerson>(); 
		this.objCustodian = objCustodian;
		this.objInformationRecipientList = new ArrayList<MedicalPerson>(); 
		this.objLegalAuthenticator = null;
		this.objAuthenticatorList = new ArrayList<MedicalPerson>(); 
		this.objParticipantList = new ArrayList<MedicalPerson>(); 
		this.objInFulfillmentOfList = new ArrayList<InFulfillmentOf>(); 

		this.objDocumentationOfList = new ArrayList<DocumentationOf>(); 

		this.objRelatedDocumentList = new ArrayList<RelatedDocument>(); 
		if(objRelatedDocument != null){
			objRelatedDocumentList.add(objRelatedDocument);
		}

		this.objAuthorizationList = new ArrayList<Authorization>(); 
		this.objEncompassingEncounter = objEncompassingEncounter;
		this.elemOwnerDocument = null;

		validation();
		initDocument();

	}

	/**
	 * Builds the single author from a user DTO. The new MedicalPerson gets the construction time,
	 * and the custodian is that user's login organisation. objAuthor must not be null, because
	 * getLoginOrganisation is called on it directly.
	 */
	public CdaHeader(ConceptDescriptor[] objCountryCodeArray, String strTypeCode, String strTitle, String strConfidentialityCode, ConceptDescriptor objLanguageCode, EhrPatientClientDto objPatient, SpiritUserClientDto objAuthor, 
			List<DocumentationOf> objDocumentationOfList) throws CDAException {

		this.objLanguageCode = objLanguageCode;
		setLanguageCode();
		this.objCountryCodeArray = objCountryCodeArray;
		this.objTemplateIdList = new ArrayList<Identifier>(); 
		this.objId = new Identifier(CdaUtilities.generateOID());
		setTypeCode(strTypeCode);
		this.strTitle = strTitle;
		this.datEffectiveTime = Calendar.getInstance().getTime();
		setConfidentialityCode(strConfidentialityCode);
		this.objSetId = null;
		this.strVersion = "";

		this.objPatient = objPatient;
		this.objGuardianList = new ArrayList<MedicalPerson>(); 
		this.objAuthorList = new ArrayList<MedicalPerson>(); 
		// datEffectiveTime is assigned above, so the author's time is the same instant as the
		// document time.
		objAuthorList.add(new MedicalPerson(this.datEffectiveTime, objAuthor));  
		this.objAuthoringDeviceList = new ArrayList<Device>(); 
		this.objDataEnterer = null;
		this.objInformantList = new ArrayList<MedicalPerson>(); 
		this.objCustodian = objAuthor.getLoginOrganisation();
		this.objInformationRecipientList = new ArrayList<MedicalPerson>(); 
		this.objLegalAuthenticator = null;
		this.objAuthenticatorList = new ArrayList<MedicalPerson>(); 
		this.objParticipantList = new ArrayList<MedicalPerson>(); 
		this.objInFulfillmentOfList = new ArrayList<InFulfillmentOf>(); 

		// Stored by reference and may be null. In that case createDocumentationOf writes no
		// documentationOf at all.
		this.objDocumentationOfList = objDocumentationOfList;

		this.objRelatedDocumentList = new ArrayList<RelatedDocument>(); 
		this.objAuthorizationList = new ArrayList<Authorization>(); 
		this.objEncompassingEncounter = null;
		this.elemOwnerDocument = null;

		validation();
		initDocument();

	}

	/**
	 * Like the first constructor, except that it always generates an id and accepts a date, which
	 * falls back to now when null. The encompassing encounter is always null here.
	 */
	public CdaHeader(ConceptDescriptor[] objCountryCodeArray, String strTypeCode, String strTitle, Date datEffectiveTime, String strConfidentialityCode, ConceptDescriptor objLanguageCode, 
			EhrPatientClientDto objPatient, MedicalPerson objAuthor) throws CDAException {

		this.objLanguageCode = objLanguageCode;
		setLanguageCode();
		this.objCountryCodeArray = objCountryCodeArray;
		this.objTemplateIdList = new ArrayList<Identifier>(); 
		this.objId = new Identifier(CdaUtilities.generateOID());
		setTypeCode(strTypeCode);
		this.strTitle = strTitle;
		this.datEffectiveTime = (datEffectiveTime != null) ? datEffectiveTime : Calendar.getInstance().getTime();
		setConfidentialityCode(strConfidentialityCode);
		this.objSetId = null;
		this.strVersion = "";

		this.objPatient = objPatient;
		this.objGuardianList = new ArrayList<MedicalPerson>(); 
		this.objAuthorList = new ArrayList<MedicalPerson>(); 
		objAuthorList.add(objAuthor); 
		this.objAuthoringDeviceList = new ArrayList<Device>(); 
		this.objDataEnterer = null;
		this.objInformantList = new ArrayList<MedicalPerson>(); 
		this.objCustodian = (objAuthor != null && objAuthor.getPerson() != null) ? objAuthor.getPerson().getLoginOrganisation() : null;
		this.objInformationRecipientList = new ArrayList<MedicalPerson>(); 
		this.objLegalAuthenticator = null;
		this.objAuthenticatorList = new ArrayList<MedicalPerson>(); 
		this.objParticipantList = new ArrayList<MedicalPerson>(); 
		this.objInFulfillmentOfList = new ArrayList<InFulfillmentOf>(); 

		this.objDocumentationOfList = new ArrayList<DocumentationOf>(); 

		this.objRelatedDocumentList = new ArrayList<RelatedDocument>(); 
		this.objAuthorizationList = new ArrayList<Authorization>(); 
		this.objEncompassingEncounter = null;
		this.elemOwnerDocument = null;

		validation();
		initDocument();

	}

	/**
	 * Device-authored document: the author list stays empty and the given device is its only
	 * authoring entry. The device is added without a null check, so a null argument leaves a null
	 * entry in the authoring device list.
	 */
	public CdaHeader(ConceptDescriptor[] objCountryCodeArray, String strTypeCode, String strTitle, Date datEffectiveTime, String strConfidentialityCode, ConceptDescriptor objLanguageCode, 
			EhrPatientClientDto objPatient, Device objAuthoringDevice, IOrganization objCustodian, List<InFulfillmentOf> objInFulfillmentOfList, 
			List<DocumentationOf> objDocumentationOfList, EncompassingEncounter objEncompassingEncounter) throws CDAException {

		this.objLanguageCode = objLanguageCode;
		setLanguageCode();
		this.objCountryCodeArray = objCountryCodeArray;
		this.objTemplateIdList = new ArrayList<Identifier>(); 
		this.objId = new Identifier(CdaUtilities.generateOID());
		setTypeCode(strTypeCode);
		this.strTitle = strTitle;
		this.datEffectiveTime = (datEffectiveTime != null) ? datEffectiveTime : Calendar.getInstance().getTime();
		setConfidentialityCode(strConfidentialityCode);
		this.objSetId = null;
		this.strVersion = "";

		this.objPatient = objPatient;
		this.objGuardianList = new ArrayList<MedicalPerson>(); 
		this.objAuthorList = new ArrayList<MedicalPerson>(); 
		this.objAuthoringDeviceList = new ArrayList<Device>(); 
		objAuthoringDeviceList.add(objAuthoringDevice);
		this.objDataEnterer = null;
		this.objInformantList = new ArrayList<MedicalPerson>(); 
		this.objCustodian = objCustodian;
		this.objInformationRecipientList = new ArrayList<MedicalPerson>(); 
		this.objLegalAuthenticator = null;
		this.objAuthenticatorList = new ArrayList<MedicalPerson>(); 
		this.objParticipantList = new ArrayList<MedicalPerson>(); 
		this.objInFulfillmentOfList = objInFulfillmentOfList;

		this.objDocumentationOfList = objDocumentationOfList;

		this.objRelatedDocumentList = new ArrayList<RelatedDocument>(); 
		this.objAuthorizationList = new ArrayList<Authorization>(); 
		this.objEncompassingEncounter = objEncompassingEncounter;
		this.elemOwnerDocument = null;

		validation();
		initDocument();

	}

	/**
	 * Same as the earlier user-based constructor, but it takes one optional DocumentationOf and an
	 * encounter. A null DocumentationOf leaves the documentation list empty.
	 */
	public CdaHeader(ConceptDescriptor[] objCountryCodeArray, String strTypeCode, String strTitle, String strConfidentialityCode, ConceptDescriptor objLanguageCode, EhrPatientClientDto objPatient, SpiritUserClientDto objAuthor, 
			DocumentationOf objDocumentationOf, EncompassingEncounter objEncounter) throws CDAException {

		this.objLanguageCode = objLanguageCode;
		setLanguageCode();
		this.objCountryCodeArray = objCountryCodeArray;
		this.objTemplateIdList = new ArrayList<Identifier>(); 
		this.objId = new Identifier(CdaUtilities.generateOID());
		setTypeCode(strTypeCode);
		this.strTitle = strTitle;
		this.datEffectiveTime = Calendar.getInstance().getTime();
		setConfidentialityCode(strConfidentialityCode);
		this.objSetId = null;
		this.strVersion = "";

		this.objPatient = objPatient;
		this.objGuardianList = new ArrayList<MedicalPerson>(); 
		this.objAuthorList = new ArrayList<MedicalPerson>(); 
		objAuthorList.add(new MedicalPerson(this.datEffectiveTime, objAuthor));  
		this.objAuthoringDeviceList = new ArrayList<Device>(); 
		this.objDataEnterer = null;
		this.objInformantList = new ArrayList<MedicalPerson>(); 
		this.objCustodian = objAuthor.getLoginOrganisation();
		this.objInformationRecipientList = new ArrayList<MedicalPerson>(); 
		this.objLegalAuthenticator = null;
		this.objAuthenticatorList = new ArrayList<MedicalPerson>(); 
		this.objParticipantList = new ArrayList<MedicalPerson>(); 
		this.objInFulfillmentOfList = new ArrayList<InFulfillmentOf>(); 

		this.objDocumentationOfList = new ArrayList<DocumentationOf>();

		if(objDocumentationOf != null){
			this.objDocumentationOfList.add(objDocumentationOf);
		}

		this.objRelatedDocumentList = new ArrayList<RelatedDocument>(); 
		this.objAuthorizationList = new ArrayList<Authorization>(); 
		this.objEncompassingEncounter = objEncounter;
		this.elemOwnerDocument = null;

		validation();
		initDocument();

	}


		/**
		 * Most complete single-device constructor. Template ids are copied into a fresh list, so
		 * later changes to the caller's list do not reach this header. The guardian, author,
		 * recipient, participant, fulfillment and related-document lists are shared by reference
		 * instead. The set id is kept as given, with no fallback to the id.
		 */
		public CdaHeader(ConceptDescriptor[] objCountryCodeArray, List<Identifier> objTemplateIdList, Identifier objId, 
			String strTypeCode, String strTitle, Date datEffectiveTime, String strConfidentialityCode, 
			ConceptDescriptor objLanguageCode, Identifier objSetId, String strVersion, 
			EhrPatientClientDto objPatient, List<MedicalPerson> objGuardianList, Device objAuthoringDevice, List<MedicalPerson> objAuthorList, 
			MedicalPerson objDataEnterer, IOrganization objCustodian, List<MedicalPerson> objInformationRecipientList, MedicalPerson objLegalAuthenticator, 
			List<MedicalPerson> objParticipantList, List<InFulfillmentOf> objInFulfillmentOfList, DocumentationOf objDocumentationOf, 
			List<RelatedDocument> objRelatedDocumentList, EncompassingEncounter objEncounter)throws CDAException { 

		this.objLanguageCode = objLanguageCode;
		setLanguageCode();
		this.objCountryCodeArray = objCountryCodeArray;
		this.objTemplateIdList = new ArrayList<Identifier>(); 
		// addAll copies only the references. Example: a caller list of two ids gives this header
		// its own list holding the same two Identifier objects, and a null argument leaves it
		// empty.
		if(objTemplateIdList != null){
			this.objTemplateIdList.addAll(objTemplateIdList); 
		}
		this.objId = objId != null ? objId : new Identifier(CdaUtilities.generateOID());
		setTypeCode(strTypeCode);
		this.strTitle = strTitle;
		this.datEffectiveTime = (datEffectiveTime != null) ? datEffectiveTime : Calendar.getInstance().getTime();
		setConfidentialityCode(strConfidentialityCode);
		this.objSetId = objSetId;
		this.strVersion = strVersion;

		this.objPatient = objPatient;
		this.objGuardianList = objGuardianList;
		this.objAuthorList = objAuthorList;
		this.objAuthoringDeviceList = new ArrayList<Device>(); 
		if(objAuthoringDevice != null){
			this.objAuthoringDeviceList.add(objAuthoringDevice);
		}
		this.objDataEnterer = objDataEnterer;
		this.objInformantList = new ArrayList<MedicalPerson>(); 
		this.objCustodian = objCustodian;
		this.objInformationRecipientList = objInformationRecipientList;
		this.objLegalAuthenticator = objLegalAuthenticator;
		this.objAuthenticatorList = new ArrayList<MedicalPerson>(); 
		this.objParticipantList = objParticipantList; 
		this.objInFulfillmentOfList = objInFulfillmentOfList;

		// The single optional DocumentationOf is wrapped in a new list. A null argument gives an
		// empty list, so no documentationOf is written.
		this.objDocumentationOfList = new ArrayList<DocumentationOf>();  
		if(objDocumentationOf != null){
			this.objDocumentationOfList.add(objDocumentationOf);
		} 

		this.objRelatedDocumentList = objRelatedDocumentList;
		this.objAuthorizationList = new ArrayList<Authorization>(); 
		this.objEncompassingEncounter = objEncounter;
		this.elemOwnerDocument = null;

		validation();
		initDocument();
	}


	/**
	 * Same as the preceding constructor, but without template ids, set id and version. The
	 * template list stays empty, the set id stays null and the version is empty, so neither setId
	 * nor versionNumber is written.
	 */
	public CdaHeader(ConceptDescriptor[] objCountryCodeArray, Identifier objId, String strTypeCode, String strTitle, 
			Date datEffectiveTime, String strConfidentialityCode, ConceptDescriptor objLanguageCode, 
			EhrPatientClientDto objPatient, List<MedicalPerson> objGuardianList, Device objAuthoringDevice, List<MedicalPerson> objAuthorList, 
			MedicalPerson objDataEnterer, IOrganization objCustodian, List<MedicalPerson> objInformationRecipientList, MedicalPerson objLegalAuthenticator, 
			List<MedicalPerson> objParticipantList, List<InFulfillmentOf> objInFulfillmentOfList, DocumentationOf objDocumentationOf, 
			List<RelatedDocument> objRelatedDocumentList, EncompassingEncounter objEncounter) throws CDAException  {

		this.objLanguageCode = objLanguageCode;
		setLanguageCode();
		this.objCountryCodeArray = objCountryCodeArray;
		this.objTemplateIdList = new ArrayList<Identifier>();  
		this.objId = objId != null ? objId : new Identifier(CdaUtilities.generateOID());
		setTypeCode(strTypeCode);
		this.strTitle = strTitle;
		this.datEffectiveTime = (datEffectiveTime != null) ? datEffectiveTime : Calendar.getInstance().getTime();
		setConfidentialityCode(strConfidentialityCode);
		this.objSetId = null;
		this.strVersion = "";

		this.objPatient = objPatient;
		this.objGuardianList = objGuardianList;
		this.objAuthorList = objAuthorList;
		this.objAuthoringDeviceList = new ArrayList<Device>(); 
		if(objAuthoringDevice != null){
			this.objAuthoringDeviceList.add(objAuthoringDevice);
		}
		this.objDataEnterer = objDataEnterer;
		this.objInformantList = new ArrayList<MedicalPerson>(); 
		this.objCustodian = objCustodian;
		this.objInformationRecipientList = objInformationRecipientList;
		this.objLegalAuthenticator = objLegalAuthenticator;
		this.objAuthenticatorList = new ArrayList<MedicalPerson>(); 
		this.objParticipantList = objParticipantList; 
		this.objInFulfillmentOfList = objInFulfillmentOfList;

		this.objDocumentationOfList = new ArrayList<DocumentationOf>();  
		if(objDocumentationOf != null){
			this.objDocumentationOfList.add(objDocumentationOf);
		} 

		this.objRelatedDocumentList = objRelatedDocumentList;
		this.objAuthorizationList = new ArrayList<Authorization>(); 
		this.objEncompassingEncounter = objEncounter;
		this.elemOwnerDocument = null;

		validation();
		initDocument();
	}

	/**
	 * User-authored document with caller template ids. It generates the id, uses the current time
	 * and has no documentation, encounter or recipients. objAuthor must be non-null, because its
	 * login organisation becomes the custodian.
	 */
	public CdaHeader(ConceptDescriptor[] objCountryCodeArray, List<Identifier> objTemplateIdList, String strTypeCode, String strTitle, String strConfidentialityCode, ConceptDescriptor objLanguageCode, EhrPatientClientDto objPatient, SpiritUserClientDto objAuthor) throws CDAException { 

		this.objLanguageCode = objLanguageCode;
		setLanguageCode();
		this.objCountryCodeArray = objCountryCodeArray;
		this.objTemplateIdList = new ArrayList<Identifier>();   
		this.objId = new Identifier(CdaUtilities.generateOID());
		if(objTemplateIdList != null){
			this.objTemplateIdList.addAll(objTemplateIdList); 
		}
		setTypeCode(strTypeCode);
		this.strTitle = strTitle;
		this.datEffectiveTime = Calendar.getInstance().getTime();
		setConfidentialityCode(strConfidentialityCode);
		this.objSetId = null;
		this.strVersion = "";

		this.objPatient = objPatient;
		this.objGuardianList = new ArrayList<MedicalPerson>(); 
		this.objAuthorList = new ArrayList<MedicalPerson>(); 
		objAuthorList.add(new MedicalPerson(this.datEffectiveTime, objAuthor));  
		this.objAuthoringDeviceList = new ArrayList<Device>(); 
		this.objDataEnterer = null;
		this.objInformantList = new ArrayList<MedicalPerson>(); 
		this.objCustodian = objAuthor.getLoginOrganisation();
		this.objInformationRecipientList = new ArrayList<MedicalPerson>(); 
		this.objLegalAuthenticator = null;
		this.objAuthenticatorList = new ArrayList<MedicalPerson>(); 
		this.objParticipantList = new ArrayList<MedicalPerson>(); 
		this.objInFulfillmentOfList = new ArrayList<InFulfillmentOf>(); 
		this.objDocumentationOfList = new ArrayList<DocumentationOf>();  
		this.objRelatedDocumentList = new ArrayList<RelatedDocument>(); 
		this.objAuthorizationList = new ArrayList<Authorization>(); 
		this.objEncompassingEncounter = null;
		this.elemOwnerDocument = null; 

		validation();
		initDocument(); 
	}

	/**
	 * Takes every list directly and stores each one by reference, including authoring devices,
	 * informants, authenticators and authorizations. Only the guardian and template-id lists are
	 * created fresh and empty. A null list argument makes the matching create method write nothing
	 * for that part.
	 */
	public CdaHeader(ConceptDescriptor[] objCountryCodeArray, Identifier objId, 
			String strTypeCode, String strTitle, Date datEffectiveTime, String strConfidentialityCode, ConceptDescriptor objLanguageCode, 
			Identifier objSetId, String strVersion, EhrPatientClientDto objPatient, List<Device> objAuthoringDeviceList, 
			List<MedicalPerson> objAuthorList, MedicalPerson objDataEnterer, List<MedicalPerson> objInformantList, 
			IOrganization objCustodian, List<MedicalPerson> objInformationRecipientList, MedicalPerson objLegalAuthenticator, 
			List<MedicalPerson> objAuthenticatorList, List<MedicalPerson> objParticipantList, List<InFulfillmentOf> objInFulfillmentOfList, 
			List<DocumentationOf> objDocumentationOfList, List<RelatedDocument> objRelatedDocumentList, List<Authorization> objAuthorizationList, 
			EncompassingEncounter objEncompassingEncounter) throws CDAException  {

		this.objLanguageCode = objLanguageCode;
		setLanguageCode();
		this.objCountryCodeArray = objCountryCodeArray;
		this.objTemplateIdList = new ArrayList<Identifier>();  
		this.objId = objId != null ? objId : new Identifier(CdaUtilities.generateOID());
		setTypeCode(strTypeCode);
		this.strTitle = strTitle;
		this.datEffectiveTime = (datEffectiveTime != null) ? datEffectiveTime : Calendar.getInstance().getTime();
		setConfidentialityCode(strConfidentialityCode);
		this.objSetId = objSetId;
		this.strVersion = strVersion;

		this.objPatient = objPatient;
		this.objGuardianList = new ArrayList<MedicalPerson>(); 
		this.objAuthorList = objAuthorList;
		this.objAuthoringDeviceList = objAuthoringDeviceList;
		this.objDataEnterer = objDataEnterer;
		this.objInformantList = objInformantList;
		this.objCustodian = objCustodian;
		this.objInformationRecipientList = objInformationRecipientList;
		this.objLegalAuthenticator = objLegalAuthenticator;
		this.objAuthenticatorList = objAuthenticatorList;
		this.objParticipantList = objParticipantList;
		this.objInFulfillmentOfList = objInFulfillmentOfList;
		this.objDocumentationOfList = objDocumentationOfList;
		this.objRelatedDocumentList = objRelatedDocumentList;
		this.objAuthorizationList = objAuthorizationList;
		this.objEncompassingEncounter = objEncompassingEncounter;
		this.elemOwnerDocument = null;

		validation();
		initDocument();
	}


	/**
	 * Subclass hook, called at the end of every constructor after validation(). It runs before the
	 * subclass's fields are initialised.
	 */
	protected abstract void initDocument();

	/**
	 * Subclass hook, called at the end of every constructor. A CDAException thrown here aborts
	 * construction of the header.
	 */
	protected abstract void validation() throws CDAException;

	/**
	 * Writing entry point. It stores the root and then appends the header parts in the fixed order
	 * below, which is the order the elements appear under the root. Any exception stops the
	 * sequence, and the parts already appended stay in the tree.
	 */
	public void createHeaderInformation(Element elemOwnerDocument) throws Exception {

		this.elemOwnerDocument = elemOwnerDocument;

		createRealm();
		createTypeId();
		createTemplateIds();
		createId();
		createCode();
		createTitle();
		createEffectiveTime();
		createConfidentialityCode();
		createLanguageCode();
		createSetId();
		createVersion();
		createRecordTarget();

		createAuthor();
		createAuthoringDevice();
		createDataEnterer();
		createInformant();
		createCustodian();
		createInformationRecipient();

		createLegalAuthenticator();
		createAuthenticator();
		createParticipant();

		createInFulfillmentOf();
		createDocumentationOf();

		createParentDocument();
		createAuthorization();

		createEncompassingEncounter();
	}


	protected void createRealm() throws Exception { 
		// Each country descriptor becomes one realmCode element. NoInformation is passed as the
		// null flavor argument for each entry.
		if(objCountryCodeArray != null){
			for(int i = 0; i < objCountryCodeArray.length; i++){
				createConceptDescriptor(elemOwnerDocument, "realmCode", objCountryCodeArray[i], EnumNullFlavor.NoInformation);
			}
		}
	}

	protected void createTypeId() throws Exception { 
		// Writes the shared static typeId, which is why no null flavor argument is given.
		createIdentifier(elemOwnerDocument, "typeId", objTypeId);
	}

	protected void createTemplateIds() throws Exception {
		createTemplateIds(elemOwnerDocument, objTemplateIdList);
	}

	protected void createId() throws Exception{
		// objId can be null only after the first constructor. The NoInformation argument is the
		// null flavor handed to the helper for that case.
		createIdentifier(elemOwnerDocument, "id", objId, EnumNullFlavor.NoInformation);
	}

	protected void createCode() throws Exception{ 
		// objTypeCode was already resolved by setTypeCode during construction, so writing it does
		// no further lookup.
		createConceptDescriptor(elemOwnerDocument, "code", objTypeCode, EnumNullFlavor.NoInformation);
	}

	protected void createTitle() throws Exception{
		appendElementOnlyWithContent(elemOwnerDocument, "title", strTitle);
	}

	protected void createEffectiveTime() throws Exception { 
		// The document time is formatted by DateTimeUtilities.getDateTime. It is null only after
		// the first constructor, and NoInformation is the null flavor passed for that case.
		appendRequiredElement(elemOwnerDocument, "effectiveTime", "value", DateTimeUtilities.getDateTime(datEffectiveTime), EnumNullFlavor.NoInformation);
	}

	protected void createConfidentialityCode() throws Exception { 
		createConceptDescriptor(elemOwnerDocument, "confidentialityCode", objConfidentialityCode, EnumNullFlavor.NoInformation);
	}

	protected void createLanguageCode() throws Exception{
		// Unlike the other coded header fields, the language code is written without a null flavor
		// argument.
		createConceptDescriptor(elemOwnerDocument, "languageCode", objLanguageCode);
	}

	protected void createSetId() throws Exception { 
		// Written only when a set id exists and reports a value. Otherwise no setId element
		// appears at all, which is the result for every constructor that leaves it null.
		if(objSetId != null && objSetId.hasValue()){
			createIdentifier(elemOwnerDocument, "setId", objSetId);
		}
	}

	protected void createVersion() throws Exception { 
		// Example: every constructor that sets the version to an empty string produces no
		// versionNumber element.
		if(strVersion != null && !strVersion.equals("")){
			appendElement(elemOwnerDocument, "versionNumber", "value", strVersion);
		}
	}

	protected void createRecordTarget() throws Exception {
		// Passes null for all four arguments, so the record target carries no template ids and no
		// type or class codes unless a subclass overrides this method.
		createRecordTarget(null, null, null, null);
	}

	/**
	 * Writes the recordTarget/patientRole/patient chain. The codes and template ids come from the
	 * arguments, so a subclass can call this with its own values. Without a patient, patientRole
	 * receives only an empty id with the NoInformation null flavor.
	 */
	protected void createRecordTarget(List<Identifier> objTemplateIdList, String strRecordTargetTypeCode, String strPatientRoleClassCode, String strPatientClassCode) throws Exception {
		Element elemRecordTarget = (Element) appendElement(elemOwnerDocument, "recordTarget");
		addAttribute(elemRecordTarget, "typeCode", strRecordTargetTypeCode);
		// These template ids are added to elemRecordTarget.
		createTemplateIds(elemRecordTarget, objTemplateIdList);
		Element elemPatientRole = (Element) appendElement(elemRecordTarget, "patientRole");
		addAttribute(elemPatientRole, "classCode", strPatientRoleClassCode);
		// For a patient, writes the ids, the address and the telecoms, then the patient element.
		// Each demographic code is looked up in the PatientDemographics code system using
		// strLanguageCode.
		if(objPatient != null){   
			createPID(elemPatientRole);  
			createAddr(elemPatientRole, objPatient, strLanguageCode);
			String strHomePhone = objPatient.getHomePhone();
			String strBusinessPhone = objPatient.getBusinessPhone();
			String strEmailHome = objPatient.getEmailHome(); 
			String strEmailBusiness = objPatient.getEmailBusiness();
			// If at least one of the four contacts is non-empty, all four setTelecom calls run,
			// with HP for the home values and WP for the business ones. Only when all four are
			// null or empty is a single telecom with the Unknown null flavor written. Example:
			// with only a business email set, all four calls run, and three of them receive null
			// or empty values.
			if((strHomePhone != null && !strHomePhone.equals("")) ||
					(strBusinessPhone != null && !strBusinessPhone.equals("")) ||
					(strEmailHome != null && !strEmailHome.equals(""))  ||
					(strEmailBusiness != null && !strEmailBusiness.equals(""))
					){
				setTelecom(elemPatientRole, "tel:", strHomePhone, "HP");
				setTelecom(elemPatientRole, "tel:", strBusinessPhone, "WP");
				setTelecom(elemPatientRole, "mailto:", strEmailHome, "HP"); 
				setTelecom(elemPatientRole, "mailto:", strEmailBusiness, "WP");
			}
			else{
				setTelecomNullFlavor(elemPatientRole, EnumNullFlavor.Unknown);
			}
			Element elemPatient = (Element) appendElement(elemPatientRole, "patient");
			addAttribute(elemPatient, "classCode", strPatientClassCode);
			createName(elemPatient, objPatient); 
			// Gender, marital status and religion are passed with Unknown as their null flavor.
			// Race is passed without one.
			createConceptDescriptor(elemPatient, "administrativeGenderCode", CodeSystemDef.PatientDemographics, SchemeSetDefinition.Gender, strLanguageCode, objPatient.getSex(), EnumNullFlavor.Unknown);
			appendRequiredElement(elemPatient, "birthTime", "value", objPatient.getBirthdate(), EnumNullFlavor.Unknown);
			createConceptDescriptor(elemPatient, "maritalStatusCode", CodeSystemDef.PatientDemographics, SchemeSetDefinition.MaritalStatus, strLanguageCode, objPatient.getMaritalStatus(), EnumNullFlavor.Unknown);
			createConceptDescriptor(elemPatient, "religiousAffiliationCode", CodeSystemDef.PatientDemographics, SchemeSetDefinition.Religion, strLanguageCode, objPatient.getReligion(), EnumNullFlavor.Unknown);
			createConceptDescriptor(elemPatient, "raceCode", CodeSystemDef.PatientDemographics, SchemeSetDefinition.Race, strLanguageCode, objPatient.getRace());
			// Guardians are nested inside the patient element, one per list entry. createGuardian
			// ignores null entries.
			if(objGuardianList != null){ 
				for(MedicalPerson objGuardian : objGuardianList){
					createGuardian(elemPatient, objGuardian);
				}
			}
		}
		else {
			// With no patient, an Identifier without a value is written as the id, carrying the
			// NoInformation null flavor.
			createIdentifier(elemPatientRole, "id", new Identifier(), EnumNullFlavor.NoInformation);
		}
	}

	/**
	 * Writes the patient's ids in this order: the local PID first, then the XDS PID unless it
	 * equals the local one, then each HC PID that matches neither. If a PID, its domain id or its
	 * patient id is null or empty, a plain Exception is thrown. Example: local (1.2.3, 42), XDS
	 * (1.2.3, 42) and HC PIDs [(1.2.3, 42), (4.5.6, 7)] write two ids: (1.2.3, 42) and (4.5.6, 7).
	 */
	protected void createPID(Element elemPatientRole) throws Exception { 
		EhrPIDClientDto objLocalPID = objPatient.getPIPIDForSubmit();
		if (objLocalPID == null) {
			throw new Exception("No XDS PID for Submit is available for Patient '" + objPatient.getFamilyName() + "'.");
		}
		else {
			// getDomain() is dereferenced without a check, so the local PID, and likewise the XDS
			// PID below, must carry a domain.
			if (objLocalPID.getDomain().getAuthUniversalID() == null || objLocalPID.getDomain().getAuthUniversalID().equals("")) {
				throw new Exception("Local AuthUniversalID and AuthNamespaceID are NOT available.");
			}
			else if (objLocalPID.getPatientID() == null || objLocalPID.getPatientID().equals("")) {
				throw new Exception("Local PatientId is NOT available.");
			}
			else {//valid local PID

				String strLocalDomain = objLocalPID.getDomain().getAuthUniversalID();
				String strLocalPatientId = objLocalPID.getPatientID();
				// The local id is appended before the XDS PID is checked, so a later XDS failure
				// leaves this id already in the tree.
				createIdentifier(elemPatientRole, "id", new Identifier(strLocalDomain, strLocalPatientId), EnumNullFlavor.Unknown);

				EhrPIDClientDto objXDSPID = objPatient.getXDSPIDForSubmit();
				if (objXDSPID == null) {
					throw new Exception("No XDS PID for Submit is available for Patient '" + objPatient.getFamilyName() + "'.");
				}
				else {
					if (objXDSPID.getDomain().getAuthUniversalID() == null || objXDSPID.getDomain().getAuthUniversalID().equals("")) {
						throw new Exception("XDS AuthUniversalID and AuthNamespaceID are NOT available.");
					}
					else if (objXDSPID.getPatientID() == null || objXDSPID.getPatientID().equals("")) {
						throw new Exception("XDS PatientId is NOT available.");
					}
					else {//valid XDS PID

						String strXDSDomain = objXDSPID.getDomain().getAuthUniversalID();
						String strXDSPatientId = objXDSPID.getPatientID();
						// the XDS PID is only written when it is not identical to the local PID
						if (!(strLocalDomain.equals(strXDSDomain) && strLocalPatientId.equals(strXDSPatientId))) {
							createIdentifier(elemPatientRole, "id", new Identifier(strXDSDomain, strXDSPatientId), EnumNullFlavor.Unknown);
						}

						for(EhrPIDClientDto objPid : objPatient.getHCPIDs()){
							// An HC PID with no domain gets an empty domain string and is still
							// written if its patient id is set. One with a null domain id or a
							// null patient id is skipped. getHCPIDs() is iterated without a null
							// check.
							String strDomain = objPid.getDomain() != null ? objPid.getDomain().getAuthUniversalID() : "";
							String strPatientId = objPid.getPatientID();
							if(strDomain != null && strPatientId != null){
								// An entry counts as a duplicate only when both the domain and the
								// patient id match. Example: (1.2.3, 43) against local (1.2.3, 42)
								// is not a duplicate and is written.
								boolean bolIsLocalPID = (strDomain.equals(strLocalDomain) && strPatientId.equals(strLocalPatientId));
								boolean bolIsXDSPID = (strDomain.equals(strXDSDomain) && strPatientId.equals(strXDSPatientId));
								if( !bolIsLocalPID && !bolIsXDSPID){
									createIdentifier(elemPatientRole, "id", new Identifier(strDomain, strPatientId), EnumNullFlavor.Unknown);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The guardian's classCode comes from the MedicalPerson. The organization element name is
	 * passed only when the guardian's person has a login organisation, and null is passed
	 * otherwise. getPerson() must be non-null for any guardian entry.
	 */
	protected void createGuardian(Element elemParent, MedicalPerson objGuardian) throws Exception{
		// for each element in the guardian list, call this function
		if(objGuardian != null){
			Element elemGuardian = appendElement(elemParent, "guardian", "classCode", objGuardian.getClassCode());
			createTemplateIds(elemGuardian, objGuardian.getTemplateIdList());
			String strElemNameOrganization = null;
			if(objGuardian.getPerson().getLoginOrganisation() != null){ 
				strElemNameOrganization = "guardianOrganization";
			}
			createAssignedEntity(elemGuardian, "guardianPerson", strElemNameOrganization, objGuardian, strLanguageCode);
		}
	}

	protected void createAuthor() throws Exception{
		if(objAuthorList != null){
			for(MedicalPerson objAuthor : objAuthorList){
				// A missing author time is filled with the document time by changing the
				// MedicalPerson itself. Because the list may be shared with the caller, that
				// change is visible outside and stays for later calls. A null entry is not touched
				// but is still passed to the helper.
				if(objAuthor != null && objAuthor.getEffectiveTime() == null){
					objAuthor.setEffectiveTime(datEffectiveTime); 
				}
				createAuthor(elemOwnerDocument, objAuthor, strLanguageCode);
			}
		}
	}

	protected void createAuthoringDevice() throws Exception{
		if(objAuthoringDeviceList != null){
			for(Device objAuthoringDevice : objAuthoringDeviceList){
				createAuthoringDevice(elemOwnerDocument, objAuthoringDevice);
			}
		}
	}

	protected void createDataEnterer() throws Exception{
		if(objDataEnterer != null){ 
			// typeCode and classCode come from the MedicalPerson. The time goes through the
			// attribute-only helper with no null flavor argument, unlike the legal authenticator's
			// time.
			Element elemDataEnterer = appendElement(elemOwnerDocument, "dataEnterer", "typeCode", objDataEnterer.getTypeCode());
			createTemplateIds(elemDataEnterer, objDataEnterer.getTemplateIdList());
			appendElementOnlyWithAttribute(elemDataEnterer, "time", "value", DateTimeUtilities.getDateTime(objDataEnterer.getEffectiveTime())); 
			Element elemAssignedEntity = appendElement(elemDataEnterer, "assignedEntity", "classCode", objDataEnterer.getClassCode());
			String strElemOrganizationName = null;
			// The organization element name is set to representedOrganization only when the person
			// has a login organisation, and createAssignedEntity receives null otherwise.
			IOrganization objOrganization =  (objDataEnterer != null && objDataEnterer.getPerson() != null) ? objDataEnterer.getPerson().getLoginOrganisation() : null;
			if(objOrganization != null){ 
				strElemOrganizationName = "representedOrganization";
			}
			createAssignedEntity(elemAssignedEntity, "assignedPerson", strElemOrganizationName, objDataEnterer, strLanguageCode);
		}
	}

	protected void createInformant() throws Exception { 
		if(objInformantList != null){ 
			for(MedicalPerson objInformant : objInformantList){
				createInformant(elemOwnerDocument, objInformant, strLanguageCode);//for each element in the informant list call this function
			}
		}
	}

	protected void createCustodian() throws Exception {
		// custodian, assignedCustodian and representedCustodianOrganization are appended
		// unconditionally, so every header written has a custodian element, even when no custodian
		// was given.
		Element elemCustodian = (Element) appendElement(elemOwnerDocument, "custodian");
		Element elemAssignedCustodian = (Element) appendElement(elemCustodian, "assignedCustodian");
		Element elemRepCustodianOrg = (Element) appendElement(elemAssignedCustodian, "representedCustodianOrganization");
		// The OID is built only from a non-empty oid. Every "urn:oid:" occurrence is removed, and
		// the extension is used when it is non-empty. Example: "urn:oid:1.2.3" with extension
		// "ABC" gives Identifier("1.2.3", "ABC"), and without an extension it gives
		// Identifier("1.2.3"). A null or empty oid leaves objOID null, so the id gets the
		// NoInformation null flavor.
		Identifier objOID = null;

		//OID
		if(objCustodian != null && objCustodian.getOid() != null && !objCustodian.getOid().equals("")){ 
			if(objCustodian.getOidExt() != null && !objCustodian.getOidExt().equals("")){
				objOID = new Identifier(objCustodian.getOid().replace("urn:oid:", ""), objCustodian.getOidExt());
			}
			else{
				objOID = new Identifier(objCustodian.getOid().replace("urn:oid:", ""));
			}
		}
		createIdentifier(elemRepCustodianOrg, "id", objOID, EnumNullFlavor.NoInformation);

		if(objCustodian != null){
			appendElement(elemRepCustodianOrg, "name", objCustodian.getOrganisationName());
			
			// Exactly one telecom is written: the first telephone number if the array is
			// non-empty, otherwise the email, otherwise a NoInformation null flavor. Example: two
			// numbers plus an email write only the first number.
			if(objCustodian.getTelephoneNumber() != null && objCustodian.getTelephoneNumber().length > 0){
				setTelecom(elemRepCustodianOrg, "tel:", objCustodian.getTelephoneNumber()[0], "WP");
			}
			else if(objCustodian.getEmail() != null && !objCustodian.getEmail().equals("")){
				setTelecom(elemRepCustodianOrg, "mailto:", objCustodian.getEmail(), "WP");
			}
			else{
				setTelecomNullFlavor(elemRepCustodianOrg, EnumNullFlavor.NoInformation);
			}

			createAddr(elemRepCustodianOrg, objCustodian);
		}

	} 

	/**
	 * Each recipient gets its own informationRecipient element. Entries are dereferenced without a
	 * null check, so the list must not contain null. The person and organization element names are
	 * fixed as informationRecipient and receivedOrganization.
	 */
	protected void createInformationRecipient() throws Exception { 

		if(objInformationRecipientList != null){
			for(MedicalPerson objInformationRecipient : objInformationRecipientList){
				Element elemInformationRecipient = (Element)appendElement(elemOwnerDocument, "informationRecipient");
				createTemplateIds(elemInformationRecipient, objInformationRecipient.getTemplateIdList());
				Element elemIntendedRecipient = (Element)appendElement(elemInformationRecipient, "intendedRecipient");
				createAssignedEntity(elemIntendedRecipient, "informationRecipient", "receivedOrganization", objInformationRecipient, strLanguageCode);
			}
		}
	}

	protected void createLegalAuthenticator() throws Exception {
		// Written only when a legal authenticator is set. Among the constructors, only those
		// taking an objLegalAuthenticator argument set one.
		if(objLegalAuthenticator != null){
			Element elemLegalAuthenticator = (Element)appendElement(elemOwnerDocument, "legalAuthenticator");
			createTemplateIds(elemLegalAuthenticator, objLegalAuthenticator.getTemplateIdList());
			// A missing time is passed with Unknown as its null flavor, whereas authenticator
			// times below use NoInformation.
			appendRequiredElement(elemLegalAuthenticator, "time", "value", DateTimeUtilities.getDateTime(objLegalAuthenticator.getEffectiveTime()), EnumNullFlavor.Unknown);
			appendElement(elemLegalAuthenticator, "signatureCode", "code", "S"); //"code" attribute contains static value S - meaning signed content
			Element elemAssignedEntity = (Element)appendElement(elemLegalAuthenticator, "assignedEntity");
			createAssignedEntity(elemAssignedEntity, "assignedPerson", "representedOrganization", objLegalAuthenticator, strLanguageCode);

		}
	}

	/**
	 * Writes one authenticator element per list entry. Only the all-lists constructor can fill
	 * this list, and its entries must not be null.
	 */
	protected void createAuthenticator() throws Exception{

		if(objAuthenticatorList != null){
			for(MedicalPerson objAuthenticator : objAuthenticatorList){
				Element elemAuthenticator = (Element)appendElement(elemOwnerDocument, "authenticator");
				createTemplateIds(elemAuthenticator, objAuthenticator.getTemplateIdList());
				appendRequiredElement(elemAuthenticator, "time", "value", DateTimeUtilities.getDateTime(objAuthenticator.getEffectiveTime()), EnumNullFlavor.NoInformation);
				appendElement(elemAuthenticator,"signatureCode", "code", "S"); //"code" attribute contains static value S - meaning signed content
				Element elemAssignedEntity = (Element)appendElement(elemAuthenticator, "assignedEntity");  
				createAssignedEntity(elemAssignedEntity, "assignedPerson", "representedOrganization", objAuthenticator, strLanguageCode);
			}
		}
	}

	protected void createParticipant() throws Exception {
		if(objParticipantList != null){
			for(MedicalPerson objParticipant : objParticipantList){
				createParticipant(elemOwnerDocument, objParticipant);
			}
		}
	}

	/**
	 * Checks the typeCode, then the classCode, and throws before appending anything. A failing
	 * participant therefore adds no partial element, although participants earlier in the list
	 * have already been written. Example: a participant with a typeCode but an empty classCode
	 * throws the classCode message.
	 */
	protected void createParticipant(Element elemParent, MedicalPerson objParticipant) throws Exception{
		if(objParticipant != null){
			String strTypeCode = objParticipant.getTypeCode();
			if(strTypeCode == null || strTypeCode.equals("")){
				throw new Exception("No required typeCode given for participant:\n" + objParticipant.toString());
			}
			else{
				String strClassCode = objParticipant.getClassCode();
				if(strClassCode == null || strClassCode.equals("")){
					throw new Exception("No required classCode given for participant:\n" + objParticipant.toString());
				}
				else{ 
					Element elemParticipant = appendElement(elemParent, "participant", "typeCode", objParticipant.getTypeCode());  
					createTemplateIds(elemParticipant, objParticipant.getTemplateIdList()); 
					// The functionCode has no null flavor argument, and the time goes through the
					// attribute-only helper.
					createConceptDescriptor(elemParticipant, "functionCode", objParticipant.getFunctionCode());
					appendElementOnlyWithAttribute(elemParticipant, "time", "value", DateTimeUtilities.getDateTime(objParticipant.getEffectiveTime())); 
					Element elemAssociatedEntity = appendElement(elemParticipant, "associatedEntity", "classCode", strClassCode);
					createAssignedEntity(elemAssociatedEntity, "associatedPerson", "scopingOrganization", objParticipant, strLanguageCode);
				}
			}

		}
	}

	/**
	 * Each entry becomes inFulfillmentOf/order with its typeCode, classCode and moodCode. Every
	 * order id is passed with the NoInformation null flavor. The order id list is iterated without
	 * a null check, so it must not be null, and an empty list writes an order with no id.
	 */
	protected void createInFulfillmentOf() throws Exception {
		if(objInFulfillmentOfList != null){
			for(InFulfillmentOf objInFulfillmentOf : objInFulfillmentOfList){
				Element elemInFulfillmentOf = appendElement(elemOwnerDocument, "inFulfillmentOf",  "typeCode", objInFulfillmentOf.getTypeCode());
				Element elemOrder = (Element) appendElement(elemInFulfillmentOf, "order"); //Order is at lower level of the inFulfillmentOf
				addAttribute(elemOrder, "classCode", objInFulfillmentOf.getClassCode());
				addAttribute(elemOrder, "moodCode", objInFulfillmentOf.getMoodCode());
				for(Identifier objOrderId : objInFulfillmentOf.getOrderIdList()){
					createIdentifier(elemOrder, "id", objOrderId, EnumNullFlavor.NoInformation);
				}
			}
		}
	}

	/**
	 * For each entry, writes documentationOf/serviceEvent with its codes, template ids, id and
	 * event code, then effectiveTime low/high, then one performer per entry in its performer list.
	 */
	protected void createDocumentationOf() throws Exception {

		if(objDocumentationOfList != null){
			for(DocumentationOf objDocumentationOf : objDocumentationOfList){
				Element elemDocumentationOf = appendElement(elemOwnerDocument, "documentationOf", "typeCode", objDocumentationOf.getTypeCode());
				Element elemServiceEvent = (Element) appendElement(elemDocumentationOf, "serviceEvent"); 
				addAttribute(elemServiceEvent, "classCode", objDocumentationOf.getClassCode());  
				addAttribute(elemServiceEvent, "moodCode", objDocumentationOf.getMoodCode());
				createTemplateIds(elemServiceEvent, objDocumentationOf.getTemplateIdList());
				createIdentifier(elemServiceEvent, "id", objDocumentationOf.getId());
				ConceptDescriptor objServiceEventCode =  objDocumentationOf.getServiceEventCode();
				createConceptDescriptor(elemServiceEvent, "code",objServiceEventCode, EnumNullFlavor.Unknown);
				// A missing start time is replaced by the document time on the DocumentationOf
				// itself, so the caller's object keeps that value afterwards.
				if(objDocumentationOf.getEffectiveTime() == null || objDocumentationOf.getEffectiveTime().equals("")){ 
					objDocumentationOf.setEffectiveTime(datEffectiveTime);
				}
				
				// The check runs after the default start is filled in. A failing pair throws
				// CDAException InvalidTimePeriod with both times in the message, and the
				// documentationOf and serviceEvent elements already appended for this entry stay
				// in the tree.
				if( !DateTimeUtilities.isValidTimePeriod(objDocumentationOf.getEffectiveTime(), objDocumentationOf.getEndTime())){
					throw new CDAException(EnumFaultCode.InvalidTimePeriod, "DateFrom=" + objDocumentationOf.getEffectiveTime() + ", DateTo=" + objDocumentationOf.getEndTime());
				}
				
				Element elemEffectiveTime =(Element)appendElement(elemServiceEvent, "effectiveTime");

				// Both low and high are written through the required-element helper. A null end
				// time is passed with Unknown as its null flavor.
				appendRequiredElement(elemEffectiveTime, "low", "value", DateTimeUtilities.getDateTime(objDocumentationOf.getEffectiveTime()), EnumNullFlavor.Unknown);
				appendRequiredElement(elemEffectiveTime, "high", "value", DateTimeUtilities.getDateTime(objDocumentationOf.getEndTime()), EnumNullFlavor.Unknown);

				if(objDocumentationOf.getPerformerList() != null){
					for(MedicalPerson objPerformer : objDocumentationOf.getPerformerList()){
						createPerformer(elemServiceEvent, objPerformer);
					}
				}
			}
		} 
	}

	/**
	 * Only the typeCode is checked; the classCode is passed as it is, whereas createParticipant
	 * requires both. It throws before appending, so a failing performer leaves no partial element.
	 */
	protected void createPerformer(Element elemParent, MedicalPerson objPerformer) throws Exception{
		if(objPerformer != null){
			String strTypeCode = objPerformer.getTypeCode();
			if(strTypeCode == null || strTypeCode.equals("")){
				throw new Exception("No required typeCode given for performer:\n" + objPerformer.toString());
			}
			else{
				Element elemPerformer = appendElement(elemParent, "performer", "typeCode", objPerformer.getTypeCode());
				createTemplateIds(elemPerformer, objPerformer.getTemplateIdList());
				createConceptDescriptor(elemPerformer, "functionCode", objPerformer.getFunctionCode());
				appendElementOnlyWithAttribute(elemPerformer, "time", "value", DateTimeUtilities.getDateTime(objPerformer.getEffectiveTime()));  
				Element elemAssignedEntity = appendElement(elemPerformer, "assignedEntity", "classCode", objPerformer.getClassCode());
				createAssignedEntity(elemAssignedEntity, "assignedPerson", "representedOrganization", objPerformer, strLanguageCode);
			}
		}
	}

	/**
	 * Entries with a null or empty document id list are skipped before the typeCode check, so a
	 * missing typeCode throws only when ids exist. Example: an entry with no ids and no typeCode
	 * writes nothing and does not throw, while the same entry with one id throws. Entries
	 * themselves must not be null.
	 */
	protected void createParentDocument() throws Exception {

		if (objRelatedDocumentList != null) {
			for (RelatedDocument objRelatedDocument : objRelatedDocumentList) {
				if (objRelatedDocument.getDocumentIdList() != null && !objRelatedDocument.getDocumentIdList().isEmpty()) {
					String strTypeCode = objRelatedDocument.getTypeCode();
					if (strTypeCode == null || strTypeCode.equals("")) {
						throw new Exception("No required typeCode given for related document:\n" + objRelatedDocument.toString());
					}
					else {
						Element elemRelatedDocument = appendElement(elemOwnerDocument, "relatedDocument", "typeCode", objRelatedDocument.getTypeCode());
						Element elemParentDocument = (Element) appendElement(elemRelatedDocument, "parentDocument");
						for (Identifier objDocumentId : objRelatedDocument.getDocumentIdList()) {
							createIdentifier(elemParentDocument, "id", objDocumentId);
						}
					}
				}
			}
		}
	}

	protected void createAuthorization() throws Exception {

		if(objAuthorizationList != null){
			for(Authorization objAuthorization : objAuthorizationList){
				// Every authorization is written with the fixed typeCode AUTH, classCode CONS,
				// moodCode EVN, a fixed template id and statusCode Completed. Only the id and the
				// code come from the Authorization. Only the all-lists constructor can fill this
				// list.
				Element elemAuthorization = appendElement(elemOwnerDocument, "authorization", "typeCode", "AUTH");
				Element elemConsent = (Element) appendElement(elemAuthorization, "consent");
				addAttribute(elemConsent, "classCode", "CONS");
				addAttribute(elemConsent, "moodCode", "EVN");
				createIdentifier(elemConsent, "templateId", new Identifier("1.3.6.1.4.1.19376.1.5.3.1.2.5")); //IHE Consent Template ID
				createIdentifier(elemConsent, "id", objAuthorization.getId());
				createConceptDescriptor(elemConsent, "code", objAuthorization.getCode());  
				appendElement(elemConsent , "statusCode", "code", EnumStatusCode.Completed.toString());
			}
		}
	}

	/**
	 * Writes componentOf/encompassingEncounter only when an encounter is set. Inside it come the
	 * ids, the code, the effective time, the discharge disposition, the participants and then the
	 * facility location.
	 */
	protected void createEncompassingEncounter() throws Exception {

		if(objEncompassingEncounter != null){
			Element elemComponentOf = (Element)appendElement(elemOwnerDocument, "componentOf");
			// With no encounter ids, a single id carrying NoInformation is written, so the element
			// always has at least one id. Each existing id is first passed to
			// CdaUtilities.getValidIdentifier and then written.
			Element elemEncompassingEncounter = (Element)appendElement(elemComponentOf, "encompassingEncounter");

			//Identifier of encounter
			if(objEncompassingEncounter.getEncounterIdList() != null && objEncompassingEncounter.getEncounterIdList().size() > 0){
				for(Identifier objEncounterId : objEncompassingEncounter.getEncounterIdList()){ 
					CdaUtilities.getValidIdentifier(objEncounterId);
					createIdentifier(elemEncompassingEncounter, "id", objEncounterId);
				}
			}
			else{
				createIdentifier(elemEncompassingEncounter, "id", null, EnumNullFlavor.NoInformation);
			}
			 
			createConceptDescriptor(elemEncompassingEncounter, "code", objEncompassingEncounter.getCode());

			//EffectiveTime
			Element elemEffectiveTime = (Element)appendElement(elemEncompassingEncounter, "effectiveTime");
			// A null admit time puts a NoInformation null flavor on effectiveTime itself, and no
			// low or high is written. Otherwise low is written, and high is required, with
			// NoInformation as its null flavor when the discharge time is missing. Both times use
			// the pattern yyyyMMddHHmmssZ: year through seconds, followed by a zone offset such as
			// +0100.
			if (objEncompassingEncounter.getAdmitDateTime() == null) {
				setNullFlavor(elemEffectiveTime, EnumNullFlavor.NoInformation);
			}
			else {
				appendElement(elemEffectiveTime, "low", "value", DateTimeUtilities.getDate(objEncompassingEncounter.getAdmitDateTime(), "yyyyMMddHHmmssZ"));
				appendRequiredElement(elemEffectiveTime, "high", "value", DateTimeUtilities.getDate(objEncompassingEncounter.getDischargeDateTime(), "yyyyMMddHHmmssZ"), EnumNullFlavor.NoInformation);
			}
			createConceptDescriptor(elemEncompassingEncounter, "dischargeDispositionCode",objEncompassingEncounter.getDischargeDispositionCode());

			//participant
			for(MedicalPerson objEncounterParticipant : objEncompassingEncounter.getEncounterParticipantList()){
				// The participant list is iterated without a null check, so an encounter must
				// provide a list, which may be empty. Each participant's start and end times go
				// through createEffectiveTime with NoInformation.
				Element elemEncounterParticipant = appendElement(elemEncompassingEncounter, "encounterParticipant", "typeCode", objEncounterParticipant.getTypeCode());
				createEffectiveTime(elemEncounterParticipant, objEncounterParticipant.getEffectiveTime(), objEncounterParticipant.getEndTime(), EnumNullFlavor.NoInformation);
				Element elemAssignedEntity = (Element)appendElement(elemEncounterParticipant, "assignedEntity");
				createAssignedEntity(elemAssignedEntity, "assignedPerson", "representedOrganization", objEncounterParticipant, strLanguageCode);
			}

			//HealthCare
			if(objEncompassingEncounter.getHealthcareFacility() != null){
				// The facility id and code are always passed. serviceProviderOrganization and
				// location are each written only when present.
				HealthcareFacility objFacility = objEncompassingEncounter.getHealthcareFacility();
				Element elemLocation = (Element)appendElement(elemEncompassingEncounter, "location");
				Element elemHealthCareFacility = (Element)appendElement(elemLocation, "healthCareFacility");
				createIdentifier(elemHealthCareFacility, "id", objFacility.getId());
				createConceptDescriptor(elemHealthCareFacility, "code", objFacility.getCode());
				if(objFacility.getOrganization() != null){
					Element elemOrg = (Element)appendElement(elemHealthCareFacility, "serviceProviderOrganization");
					createOrganization(elemOrg, objFacility.getOrganization());
				}

				if(objFacility.getLocation() != null){
					Element elemFacilityLocation = (Element)appendElement(elemHealthCareFacility, "location");
					appendElementOnlyWithContent(elemFacilityLocation, "name", objFacility.getLocation().getLocationName());
					createAddr(elemFacilityLocation, objFacility.getLocation().getAddr());
				}
			}
		}
	}

	/**
	 * Returns the array itself, not a copy, so changing its entries changes the realmCode elements
	 * written later.
	 */
	public ConceptDescriptor[] getCountryCodeArray() {
		return objCountryCodeArray;
	} 

	/**
	 * This can be null only after the first constructor, and only when it was given a null id.
	 */
	public Identifier getId() {
		return objId;
	}

	/**
	 * Looks the type code up in the XdsCodes code system and the TypeCodes value set using
	 * strLanguageCode, so setLanguageCode must have run first. Any lookup failure is rethrown as
	 * CDAException InvalidTypeCode, carrying the cause and the raw code, and this aborts the
	 * constructor.
	 */
	private void setTypeCode(String strTypeCode) throws CDAException {
		try {
			objTypeCode = CdaUtilities.createConceptDescriptor(CodeSystemDef.XdsCodes, SchemeSetDefinition.TypeCodes, strLanguageCode, strTypeCode);
		}
		catch(Exception e){
			throw new CDAException(EnumFaultCode.InvalidTypeCode, e, "TypeCode=" + strTypeCode);
		}
	}

	public ConceptDescriptor getTypeCode() {
		return objTypeCode;
	}

	public String getTitle() {
		return strTitle;
	}

	/**
	 * Returns null only after the first constructor. In every other case it is the given date or
	 * the construction time.
	 */
	public Date getEffectiveTime() {
		return datEffectiveTime;
	}

	/**
	 * Same lookup pattern as setTypeCode, but with the ConfidentialityCode value set. A failure
	 * becomes CDAException InvalidConfidentialityCode carrying the raw code.
	 */
	private void setConfidentialityCode(String strConfidentialityCode) throws CDAException {
		try {
			objConfidentialityCode = CdaUtilities.createConceptDescriptor(CodeSystemDef.XdsCodes, SchemeSetDefinition.ConfidentialityCode, strLanguageCode, strConfidentialityCode);
		}
		catch(Exception e){
			throw new CDAException(EnumFaultCode.InvalidConfidentialityCode, e, "ConfidentialityCode=" + strConfidentialityCode);
		}
	}

	public ConceptDescriptor getConfidentialityCode() {
		return objConfidentialityCode;
	}

	/**
	 * Returns the language descriptor given to the constructor. getLanguageCode returns the string
	 * derived from it.
	 */
	public ConceptDescriptor getLocale() {
		return objLanguageCode;
	}

	/**
	 * Takes the code of objLanguageCode, or null when no descriptor was given, and asks
	 * Translation for the language. Any exception becomes CDAException InvalidLanguageCode and
	 * aborts construction.
	 */
	private void setLanguageCode() throws CDAException {
		String strLocale = (objLanguageCode != null) ? objLanguageCode.getCode() : null;
		try{
			strLanguageCode = Translation.getLanguageFromLocale(strLocale);
		}
		catch(Exception e){
			throw new CDAException(EnumFaultCode.InvalidLanguageCode, e);
		}
	}

	public String getLanguageCode() {
		return strLanguageCode;
	}

	public String getVersion() {
		return strVersion;
	}

	public EhrPatientClientDto getPatient() {
		return objPatient;
	}

	/**
	 * Returns the live list, which may be the caller's own. Changing it changes what createAuthor
	 * writes, and createAuthor may fill in entries' times.
	 */
	public List<MedicalPerson> getAuthorList() {
		return objAuthorList;
	}

	public MedicalPerson getDataEnterer() {
		return objDataEnterer;
	}

	public List<MedicalPerson> getInformantList() {
		return objInformantList;
	}

	public IOrganization getCustodian() {
		return objCustodian;
	}

	public List<MedicalPerson> getInformationRecipientList() {
		return objInformationRecipientList;
	}

	public MedicalPerson getLegalAuthenticator() {
		return objLegalAuthenticator;
	}

	public List<MedicalPerson> getAuthenticatorList() {
		return objAuthenticatorList;
	}

	public List<MedicalPerson> getPatricipantList() {
		return objParticipantList;
	}

	public List<InFulfillmentOf> getInFulfillmentOfList() {
		return objInFulfillmentOfList;
	}

	/**
	 * Returns the list that createDocumentationOf changes by filling in default start times, and
	 * it may be the caller's own list.
	 */
	public List<DocumentationOf> getDocumentationOfList() {
		return objDocumentationOfList;
	}

	public List<RelatedDocument> getRelatedDocumentList() {
		return objRelatedDocumentList;
	}

	public List<Authorization> getAuthorizationList() {
		return objAuthorizationList;
	}

	public EncompassingEncounter getEncompassingEncounter() {
		return objEncompassingEncounter;
	}


}
