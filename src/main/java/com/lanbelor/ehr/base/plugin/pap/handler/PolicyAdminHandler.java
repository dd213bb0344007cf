/*
 * Serves the patient-consent operations of a policy administration plugin: querying a patient's
 * consent, submitting it, printing it as a PDF, creating a template instance, loading the PAP
 * configuration and pushing the policy presets to the policy repository. Query and submit each
 * have two storage modes, chosen by the ConsentSubmitOption setting: "BPPC" keeps one BPPC
 * document per policy group in an XDS repository, and any other value keeps a single XACML
 * PolicySet per patient in the policy repository. The group list comes from the PapConfiguration
 * singleton. A query marks presets as selected and attaches found documents to groups; the client
 * sends that group list back, and the submit path reads it. Unknown policy sets found during a
 * PolicySet query are stored in the session so a later submit can reload them. Each operation is
 * an SHandlerExecRspRq field whose exec delegates to a private method of this class.
 */
package com.lanbelor.ehr.base.plugin.pap.handler;

import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.cda.bppc.BPPCDocument;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.cfgmapper.CfgMapper;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.cda.CdaPluginAccess;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.metadata.XdsMetadata;
import com.lanbelor.ehr.base.plugin.cdaTransform.CdaTransformer;
import com.lanbelor.ehr.base.plugin.dataStore.DataStorePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSServletExecStoreObjBase;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.pap.PapConfiguration;
import com.lanbelor.ehr.base.plugin.pap.PapPluginCfg;
import com.lanbelor.ehr.base.plugin.pap.converter.PolicySetToXMLConverter;
import com.lanbelor.ehr.base.plugin.pap.converter.XMLToPolicySetConverter;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapCfgRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapCfgRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapTemplateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapTemplateRsp;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyGroup;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyTemplate;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
import com.lanbelor.ehr.base.plugin.pap.utilities.ConfigUtilities;
import com.lanbelor.ehr.base.plugin.pap.utilities.PapUtilities;
import com.lanbelor.ehr.base.plugin.pap.utilities.PatientConsent;
import com.lanbelor.ehr.base.plugin.pap.utilities.SortingUtilities;
import com.lanbelor.ehr.base.plugin.pap.utilities.XdsUtilities;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsSrc.XdsSrcPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.license.ihe.Profile;
import com.lanbelor.translation.Translation;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Plugin handler bound to PapPluginCfg. Every getCfg() lookup below reads from that configuration,
 * and getSession() supplies the plugin accesses, the user and the session store.
 */
public class PolicyAdminHandler extends EhrBasePluginHandler<PapPluginCfg>
{
	/** The name used for this handler. */
	public static final String HANDLER_NAME = "PolicyAdminHandler";
	
	
	
	//--------------------------------------------------------------------------------------------------------
	//---------LICENSE SPECIFIC---------
	//--------------------------------------------------------------------------------------------------------
	/** @return The name of this Handler	 */
	protected String getHandlerName() { return HANDLER_NAME; }

	/**
	 * @return The license profile required by this handler.
	 */
	protected Profile getLicenseProfile() { return Profile.BPPC; }

	//--------------------------------------------------------------------------------------------------------
	//---------QUERY PATIENT CONSENT---------
	//--------------------------------------------------------------------------------------------------------
	private SHandlerExecRspRq<EhrPapQRsp, EhrPapQRq> queryConsent =
		new SHandlerExecRspRq<EhrPapQRsp, EhrPapQRq>(this, "queryConsent")
	{
		// With no patient the configured groups are returned with no patient data applied and a
		// null description. With a patient, the configured submit option picks the BPPC or the
		// PolicySet query.
		protected EhrPapQRsp exec(EhrPapQRq rq, Transaction objTrans) throws Exception
		{
			// Without a patient there is nothing to select, so the response only lists what can be
			// chosen.
			if(rq.getPatient() == null)
			{
				//---GROUPS---
				Transaction tCloneGroup = objTrans.addChild("clonePolicyGroup");
				ArrayList<PolicyGroup> objGroupList = PapConfiguration.getInstance().getGroupList();
				tCloneGroup.stop();
				
				//---RESPONSE----
				return initializePapQRsp(objGroupList, null);
			}
			else
			{
				// Only the exact value "BPPC" selects the document-based path. A null value, any
				// other text or a different case falls to the PolicySet path, and submitConsent
				// applies the same test, so both paths stay paired.
				String strConsentSubmitOption = 
					getCfg().getStringValueFor(PapPluginCfg.STR_ConsentSubmitOption);
				
				if(strConsentSubmitOption != null && strConsentSubmitOption.equals("BPPC"))
				{
					return queryPatientConsent(rq, objTrans);
				}
				else
				{
					return queryPatientPolicySet(rq, objTrans);
				}
			}
		}
	};

	/**
	 * Returns the pAP's queryConsentExec attribute.
	 *
	 * @return The pAP's queryConsentExec attribute.
	 */
	public SHandlerExecRspRq<EhrPapQRsp, EhrPapQRq> getQueryConsentExec()
	{
		return queryConsent;
	}
	
	/**
	 * Queries the PolicySet of patient from repository and selects the coresponding policies.
	 * 
	 * @param rq The EhrPapQRq including patient.
	 * @param objTrans The transaction for logging.
	 * @return EhrPapQRsp
	 * 		The EhrPapQRsp including the PolicyGroupList with policies.
	 * @throws Exception if error occurs
	 */
	private EhrPapQRsp queryPatientPolicySet(EhrPapQRq rq, Transaction objTrans) throws Exception
	{
		// Prefix for every log line of this method, so transaction entries show where they came
		// from.
		final String cnstMethod = "queryPatientPolicySet: ";
			
		//---GET POLICY GROUPS---
		Transaction tCloneGroup = objTrans.addChild("clonePolicyGroup");
		// Selections made below are set on presets reached through maps built from this list, and
		// the response carries this same list.
		ArrayList<PolicyGroup> objGroupList = PapConfiguration.getInstance().getGroupList();
		tCloneGroup.stop(); 
			
		//---GET PRESETS AND TEMPLATES OF GROUPS---
		HashMap<String, PolicyPreset> objPolicyPresetMap = SortingUtilities.getPolicyPresetMap(objGroupList);
		// Presets are keyed by PolicySetId and templates by template name, matching the lookups in
		// the loop below. Selections only reach the response if the maps hold the same preset
		// objects that objGroupList holds.
		HashMap<String, PolicyTemplate> objPolicySetTemplateMap = SortingUtilities.getPolicyTemplateMap(objGroupList);
			
		//---GET PATIENT POLICYSET---
		String strPatientPolicySetId = PapUtilities.createPolicySetId(
			objTrans, rq.getPatient(), getSession(),
			getCfg().getStringValueFor(PapPluginCfg.STR_Prefix),
			getCfg().getStringValueFor(PapPluginCfg.STR_UsedPatientID),
			getCfg().getStringValueFor(PapPluginCfg.STR_UsedDelimiter),
			getCfg().getBooleanValueFor(PapPluginCfg.BOL_UseOrgID),
			getCfg().getBooleanValueFor(PapPluginCfg.BOL_IsB64Encoded));
		// The id is built from the patient, the session and the prefix, patient-ID, delimiter,
		// organisation-ID and Base64 settings. submitPatientPolicySet makes the same call with the
		// same arguments, so query and submit address the same repository entry.
		objTrans.addInfo(cnstMethod + "PolicySetId for Patient: " + strPatientPolicySetId);
			
		Transaction tRetrievePatientPolicySet = objTrans.addChild("retrievePatientPolicySet");
		// A null result means the patient has no PolicySet yet. The description then stays "" and
		// no preset is selected.
		Element elemPatientPolicySet = PapUtilities.retrievePolicySet(strPatientPolicySetId, objTrans);
		tRetrievePatientPolicySet.stop();

		//---SELECT POLICIES FOR PATIENT---
		String strPolicySetDescription = "";
		if(elemPatientPolicySet != null)
		{
			//---GET DESCRIPTION---
			strPolicySetDescription = 
				XmlInspector.getContentByElementName(elemPatientPolicySet, "Description");
				
			objTrans.addInfo(cnstMethod + "Description of Patient's PolicySet: " 
				+ strPolicySetDescription);
				
			//---GET THE PRESET LEVEL---
			ArrayList<Element> objPolicySetElementList = new ArrayList<Element>();
			try
			{
				// Only direct children are scanned, so nested PolicySets inside a child set are
				// not split further.
				NodeList objPolicySetChildList = elemPatientPolicySet.getChildNodes();
				Node objPolicySetNode = null;
				String strNamespaceURI = null;
				String strLocalName = null;
				for(int i=0, intLen = objPolicySetChildList.getLength(); i<intLen; i++)
				{
					objPolicySetNode = objPolicySetChildList.item(i);
					strNamespaceURI = objPolicySetNode.getNamespaceURI();
					strLocalName = objPolicySetNode.getLocalName();
						
					// A child counts only if it is an element in the XACML 2.0 policy namespace
					// with local name PolicySet. Whitespace text, comments and foreign elements
					// are skipped, and the null checks cover nodes that carry no namespace or
					// local name.
					if(Node.ELEMENT_NODE == objPolicySetNode.getNodeType()
						&& strNamespaceURI != null
						&& strNamespaceURI.equals("urn:oasis:names:tc:xacml:2.0:policy:schema:os")
						&& strLocalName != null
						&& strLocalName.equals("PolicySet")) //Only policySets, no comments !
					{
						objPolicySetElementList.add((Element)objPolicySetNode);
					}
				}
			}
			catch(Exception e)
			{
				// Any DOM failure aborts the whole query. The cause is logged, and the rethrown
				// exception carries only its message, so the caller never gets a partial
				// selection.
				objTrans.addError(cnstMethod + "Cannot split Patient PolicySet in presets and "
					+ "template instances. Check if Patient PolicySet is valid. " + e.getMessage(), e);

				throw new Exception("Cannot split Patient PolicySet in presets and "
					+ "template instances. Check if Patient PolicySet is valid. " + e.getMessage());
			}
				
			objTrans.addInfo(cnstMethod + "Patient PolicySet contains "
				+ (objPolicySetElementList != null ? objPolicySetElementList.size() : "{null}")
				+ " PolicySets.");
				
			//---SELECTED POLICIES FOR PATIENT---
			Transaction tSelectPresetsAndTemplates = 
				objTrans.addChild("selectPolicyPresetsAndTemplates");
			// Each nested PolicySet is handled in one of three ways. A configured preset id is
			// marked selected, a combined id naming a known template is parsed into a template
			// instance, and anything else becomes an unknown preset.
			for(Element elemPolicySet : objPolicySetElementList)
			{
				String strPolicySetId = 
					XmlInspector.getAttributeValue(elemPolicySet, "PolicySetId");
				String strDescription = 
					XmlInspector.getContentByElementName(elemPolicySet, "Description");
				objTrans.addFine(cnstMethod + "PolicySetId=" + strPolicySetId 
					+ ", Description=" + strDescription);
					
				// A match means the patient's stored set contains this configured preset, so its
				// checkbox is preselected.
				PolicyPreset objPolicyPreset = objPolicyPresetMap.get(strPolicySetId);
				if(objPolicyPreset != null)
				{
					objPolicyPreset.setSelected(true);
				}
				else
				{
					// ---PolicySetId not found in the configured presets: possibly a
					// combined PolicySetId (template name contained in Id)---
					String strTemplateName = null;
					try
					{
						// The converter throws for ids that are not combined ids. The catch turns
						// that into "no template", so such ids reach the unknown-set branch
						// instead of failing the query.
						strTemplateName = 
							XMLToPolicySetConverter.readTemplateNameFromCombinedPolicySetId(strPolicySetId);
					}
					catch(Exception e)
					{
						// Not a combined PolicySetId.
						strTemplateName = null;
					}
										
					// Both null and "" lead to the unknown-set handling below.
					if(strTemplateName == null || strTemplateName.equals(""))
					{
						// ---No template name could be read from the PolicySetId---
					}
					else
					{
						//---TEMPLATE FOUND---
						objTrans.addFine(cnstMethod + "Template=" + strTemplateName);
						// A template name that is not configured leaves objPolicySetTemplate null
						// and also falls through to the unknown-set handling.
						PolicyTemplate objPolicySetTemplate = 
							objPolicySetTemplateMap.get(strTemplateName);
						
						if(objPolicySetTemplate != null)
						{
							// A fresh instance of the template is created and then filled from the
							// stored XML element. The continue skips the unknown-set handling for
							// this set.
							PolicySet objPolicySetInstance = 
								objPolicySetTemplate.createInstanceFromTemplate("dummyUUID");
								
							XMLToPolicySetConverter.convertXMLToPolicySet(objPolicySetInstance, elemPolicySet);
							continue; //Nothing more to do for this PolicySet.
						}
					}
					
					//---UNKNOWN POLICYSETS---
					try
					{
						// An unmatched set is still kept, so that re-submitting the consent does
						// not silently drop a policy the patient already had.
						objTrans.addFine("Unknown PolicySetId=" + strPolicySetId);
						
						// The set is added to the group that ConfigUtilities.getUnknownGroup
						// returns, as a preset built from its id and description with both flags
						// true. submitPatientPolicySet checks isUnknown on such presets to decide
						// where to load them from.
						SortingUtilities.addPolicyPresetToSortedList(ConfigUtilities.getUnknownGroup(objGroupList).getPolicyPresetList(),
							new PolicyPreset(strPolicySetId, strDescription, true, true));
						
						// The XML is stored in the session under its PolicySetId. At submit time,
						// a selected unknown preset is read back from the session by that id, and
						// an unselected one is removed.
						PapUtilities.storePolicySetToSession(getSession(), objTrans, strPolicySetId, 
							XmlCreator.convertNodeToXMLDocument(elemPolicySet));
					}
					catch(Exception e)
					{
						// Failing to register an unknown set aborts the query, because a later
						// submit would lose that set.
						objTrans.addError(cnstMethod + "Error when try to add unknown PolicySet '"
							+ strPolicySetId + "' to list and store in session. " + e.getMessage(), e);
						
						throw new Exception("Error when try to add unknown PolicySet '" + strPolicySetId
							+ "' to list and store in session. " + e.getMessage());
					}
				}
			}
			// The timing child covers only the selection loop, not the repository retrieval.
			tSelectPresetsAndTemplates.stop();
		}
			
		//---RESPONSE---
		return initializePapQRsp(objGroupList, strPolicySetDescription);
	}
	
	/**
	 * Queries the BPPCs of patient from repository or supply, if configured, with opt-out policy
	 * (GUI is empty in this case).
	 * 
	 * @param rq The EhrPapQRq including patient.
	 * @param objTrans The transaction for logging.
	 * @return EhrPapQRsp
	 * 		The EhrPapQRsp including the PolicyGroupList with policies or empty GUI.
	 * @throws Exception if error occurs
	 */
	private EhrPapQRsp queryPatientConsent(EhrPapQRq rq, Transaction objTrans) throws Exception
	{
		// Prefix for this method's log lines.
		final String cnstMethod = "queryPatientConsent: ";
		//---GET GROUPS---
		ArrayList<PolicyGroup> objGroupList = null;
		String strHomeCountry = "";
		
		//---GET HEALTHCARE FACILITY TYPE CODE---
		Transaction tGetUser = objTrans.addChild("getUser");
		// The logged-in user is needed for the organisation's business category below and for
		// deprecating duplicate BPPCs.
		JalriRoPluginAccess objAuthPlugin = (JalriRoPluginAccess)
			getSession().getPluginAccess("JalriRoPlugin");
		SpiritUserClientDto objUser = 
			objAuthPlugin.getLoggedInUser().getUser();
		tGetUser.stop();
		
		//---GET LANGUAGE CODE OF USER---
		String strLanguageCode = null;
		try
		{
			// A failure here is logged and the language stays null, so the class, country and
			// facility codes below are looked up with a null language.
			strLanguageCode = getSession().getUsr().getLocale().getLanguage();
			objTrans.addFine(cnstMethod + "Language of user=" + strLanguageCode);
		}
		catch(Exception e)
		{
			objTrans.addError("Error when try to get languageCode of User.", e);
			strLanguageCode = null;
		}
			
		String strHealthcareFacilityTypeCode = null;
		// Only the first business category of the login organisation is used as the facility type
		// code. For example, categories ["A","B"] give "A". No organisation or an empty array
		// leaves the code null.
		SpiritOrganisationClientDto objOrganisation = objUser.getLoginOrganisation();
		String[] strCategoryArray = 
			(objOrganisation != null ? objOrganisation.getBusinessCategory() : null);
		
		if(strCategoryArray != null && strCategoryArray.length > 0)
		{
			strHealthcareFacilityTypeCode = strCategoryArray[0];
		}
				
		objTrans.addInfo(cnstMethod + "HealthcareFacilityTypeCode of organization=" 
			+ strHealthcareFacilityTypeCode);
		
		EhrPatientClientDto objPatient = rq.getPatient();
		// The remote flag decides both which groups are offered and whether the XDS query runs at
		// all.
		boolean bolRemotePatient = objPatient.isPatRemote(); 
		objTrans.addFine(cnstMethod + "remote Patient: " + bolRemotePatient);
		
		// A remote patient gets only the home country's groups unless remote consent is enabled.
		// In every other case the full configured group list is used.
		if(bolRemotePatient && !getCfg().getBooleanValueFor(PapPluginCfg.BOL_epSOS_EnableRemoteConsent))
		{
			// The home country is the value CfgMapper returns for the "$HOME_COUNTRY" placeholder.
			strHomeCountry = CfgMapper.rplc("$HOME_COUNTRY");
			objTrans.addInfo(cnstMethod + "HomeCommunityId of patient '" 
				+ objPatient.getHomeCommunityId() + "' doesn't match with HomeCountry '"
				+ strHomeCountry + "'. " + "Modifying the consent is only allowed for HomeCountry.");

			objGroupList = 
				PapConfiguration.getInstance().getGroupList(strHomeCountry);
		}
		else
		{
			//---GET POLICY GROUPS---
			Transaction tCloneGroup = objTrans.addChild("clonePolicyGroup");
			objGroupList = PapConfiguration.getInstance().getGroupList();
			tCloneGroup.stop(); 
		}
		
		//---GET PRESETS AND TEMPLATES OF GROUPS---
		HashMap<String, PolicyPreset> objPolicyPresetMap = 
			SortingUtilities.getPolicyPresetMap(objGroupList);
		// Groups added later for unmatched BPPCs are not in these maps, so their policies can only
		// become template instances or unknown presets.
		HashMap<String, PolicyTemplate> objPolicySetTemplateMap = 
			SortingUtilities.getPolicyTemplateMap(objGroupList);
	
		//---QUERY FOR BPPC OF PATIENT---
		ArrayList<DocumentClientDto> objBPPCMetadataList = null;
		// Local patients are always queried. Remote patients are queried only when remote query is
		// enabled. Otherwise objBPPCMetadataList stays null and only the opt-out default below can
		// apply.
		if(!bolRemotePatient || getCfg().getBooleanValueFor(PapPluginCfg.BOL_epSOS_EnableRemoteQuery))
		{
			XdsQArgsDocument objXdsArgs = new XdsQArgsDocument();
			
			//---Set ClassCode---
			ArrayList<IHEClassificationClientDto> objClassCodeList = new ArrayList<IHEClassificationClientDto>();
			// The class code is built from the configured class code and the user's language, as
			// the single class filter.
			objClassCodeList.add(
				XdsMetadata.getClassCode(getCfg().getStringValueFor(PapPluginCfg.STR_ClassCode), strLanguageCode));
			
			objXdsArgs.setClassCodes(objClassCodeList);
			
			//---Set DocumentStatus (only approved BPPCs)---
			objXdsArgs.setDocumentStatus(new String[] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});
			// The flag is passed on in the query arguments and logged right after.
			objXdsArgs.setUseAltXdsCons(getCfg().getBooleanValueFor(PapPluginCfg.BOL_UseAlternativeXdsConsumer));

			objTrans.addInfo(cnstMethod + "UseAlternativeXdsConsumer: " + objXdsArgs.isUseAltXdsCons());
			
			// For remote patients the filter is the country code built from the configured home
			// country, read into strHomeCountry here.
			if(bolRemotePatient)
			{
				strHomeCountry = CfgMapper.rplc("$HOME_COUNTRY");
				ArrayList<IHEClassificationClientDto> objHealthcareFacilityTypeCodeList = new ArrayList<IHEClassificationClientDto>();
				IHEClassificationClientDto objCountryCode = 
					XdsMetadata.getCountryCode(strHomeCountry, strLanguageCode);
				objHealthcareFacilityTypeCodeList.add(objCountryCode);
				objXdsArgs.setHealthcareFacilityTypeCodes(objHealthcareFacilityTypeCodeList);
			}
			else if(getCfg().getStringValueFor(PapPluginCfg.STR_FilterOption).equals("HealthcareFacilityTypeCode"))
			{
				//---Use locally defined healthcareTypefacilityCodes---
				ArrayList<IHEClassificationClientDto> objHealthcareFacilityTypeCodeList = PapConfiguration.getInstance().getHealthcareFacilityTypeCodeList();
				// With filter option HealthcareFacilityTypeCode, the configured code list is used
				// if it is non-empty. Otherwise a single code built from the organisation's
				// category is used, which may come from a null code. Any other filter option for a
				// local patient sets no facility filter here.
				if(objHealthcareFacilityTypeCodeList != null && objHealthcareFacilityTypeCodeList.size() > 0)
				{
					objXdsArgs.setHealthcareFacilityTypeCodes(objHealthcareFacilityTypeCodeList);
				}
				else // === If nothing given, then reduce filter to the facilityCode derived from the user's organisation ===
				{
					//---GET DEFAULT DEFINED HEALTHCARE FACILITY TYPE CODE---
					IHEClassificationClientDto objHealthFacilityTypeCode = 
						XdsMetadata.getHealthcareFacilityTypeCode(strHealthcareFacilityTypeCode, strLanguageCode);
					
					objHealthcareFacilityTypeCodeList = new ArrayList<IHEClassificationClientDto>();
					objHealthcareFacilityTypeCodeList.add(objHealthFacilityTypeCode);
					objXdsArgs.setHealthcareFacilityTypeCodes(objHealthcareFacilityTypeCodeList);
				}
			}
			
			Transaction tQueryBPPC = objTrans.addChild("queryBPPCs");
			// The last argument passes the configured XDS patient-ID filter flag to the query
			// helper.
			objBPPCMetadataList = XdsUtilities.queryClinicalDocuments(objPatient, 
				getSession(), objTrans, objXdsArgs, 
				getCfg().getBooleanValueFor(PapPluginCfg.BOL_epSOS_EnableQueryFilterForXDSPIDForSubmit));
			tQueryBPPC.stop();
		}
		
		// With no BPPC found, every group keeps its configured state and goes straight to the
		// opt-out step.
		if(objBPPCMetadataList != null && objBPPCMetadataList.size() > 0)
		{
			objTrans.addFine(cnstMethod + "There are " + objBPPCMetadataList.size() 
				+ " BPPC documents for patient available.");
			
			//---SORT BPPCS---
			Transaction tSortBPPCList = objTrans.addChild("sortBPPCList");
			// The boolean given to DtoSorter sets the sort direction on creation time.
			Collections.sort(objBPPCMetadataList, 
				new DtoSorter(DocumentClientDto.F_CREATION_TIME, true));
			tSortBPPCList.stop();
			
			// This decides whether surplus BPPCs for an already covered group are deprecated in
			// the repository or only skipped.
			boolean bolDeprecateBPPCDuplicates = getCfg().getBooleanValueFor(
				PapPluginCfg.BOL_epSOS_DeprecateBPPCDuplicates);
			
			objTrans.addInfo(cnstMethod + "Deprecate BPPC duplicates=" + bolDeprecateBPPCDuplicates);
			
			//---LOAD POLICIES OF BPPCS---
			Transaction tSelectPresetsAndTemplates = 
				objTrans.addChild("selectPolicyPresetsAndTemplates");
			String strGroupCode = null;
			// An instance is needed because retrieveClinicalDocument is called on an object, while
			// the other XdsUtilities calls here are static.
			XdsUtilities objXdsUtilities = new XdsUtilities();
			// Because the list was sorted above, the first BPPC met for a group claims that group.
			// Every later BPPC of the same group lands in the duplicate branch below
			// (objGroup.getDocument() != null) and never contributes policies, so the sort order
			// decides which consent is shown.
			for(DocumentClientDto objBPPCMetadata : objBPPCMetadataList)
			{
				//---GET CORESPONDING GROUP---
				strGroupCode = objBPPCMetadata.getHealthcareFacilityCode().getNodeRepresentation();
				objTrans.addFine(cnstMethod + "GroupCode=" + strGroupCode);
				
				PolicyGroup objGroup = null;
				// A single group with empty code and display takes every BPPC regardless of its
				// facility code. For example, one group with code "" and display "" receives the
				// first BPPC, and all later ones become duplicates. Otherwise the group is looked
				// up by code in the sorted list.
				if(objGroupList.size() == 1 && 
					(objGroupList.get(0).getCode() == null 
					|| objGroupList.get(0).getCode().equals(""))
					&& 
					(objGroupList.get(0).getDisplay() == null 
					|| objGroupList.get(0).getDisplay().equals("")))
				{
					objGroup = objGroupList.get(0);
				}
				else
				{
					objGroup = SortingUtilities.searchGroupInSortedList(objGroupList, strGroupCode);
				}
					
				// If no group has the BPPC's facility code but that code equals the user's
				// organisation category, the BPPC goes to the group with an empty code.
				if(objGroup == null && strHealthcareFacilityTypeCode != null
					&& strHealthcareFacilityTypeCode.equals(strGroupCode))
				{
					objTrans.addInfo(cnstMethod + "HealthcareFacilityTypeCode '" + 
						strHealthcareFacilityTypeCode + "' is set for BPPC. No group is given.");
					
					objGroup = SortingUtilities.searchGroupInSortedList(objGroupList, "");
				}
				else if(objBPPCMetadataList.size() == 1 && objGroupList.size() == 1
					&& (objGroupList.get(0).getCode() == null 
					|| objGroupList.get(0).getCode().equals(""))
					&& 
					(objGroupList.get(0).getDisplay() == null 
					|| objGroupList.get(0).getDisplay().equals("")))
				{
					//---ONLY ONE BPPC AND ONE UNNAMED GROUP AVAILABLE---
					objTrans.addInfo(cnstMethod + "No group is defined and only one BPPC is available." +
						" Activate BPPC in patient consent.");
					objGroup = objGroupList.get(0);
				}
				
				if(objGroup != null)
				{
					// The group already holds an earlier BPPC from this loop, so this one is a
					// duplicate of it.
					if(objGroup.getDocument() != null)
					{
						// Deprecation uses the configured content type code and the logged-in
						// user. The continue then skips reading this document's policies.
						if(bolDeprecateBPPCDuplicates)
						{
							objTrans.addWarn(cnstMethod + "There is already a BPPC submitted for the PolicyGroup '"
								+ objGroup.getCode() + "'. " 
								+ "Storno the following document metadata:" + '\n' 
								+ objBPPCMetadata);
							
							String strContentTypeCode = 
								getCfg().getStringValueFor(PapPluginCfg.STR_ContentTypeCode);
							
							Transaction tDeprecateBPPC = objTrans.addChild("deprecateBPPC");
							// This changes the repository during a query, so a query with the flag
							// set can have side effects.
							XdsUtilities.deprecateClinicalDocument(objPatient, 
							objBPPCMetadata, getSession(), objUser, strContentTypeCode);
							tDeprecateBPPC.stop();
							
							continue;
						}
						else
						{
							objTrans.addWarn(cnstMethod + "There is already a BPPC submitted for the PolicyGroup '"
								+ objGroup.getCode() + "'. " 
								+ "Skip the following document metadata:" + '\n' 
								+ objBPPCMetadata);
							
							// The duplicate is left untouched in the repository. Only the log
							// records that it was ignored.
							continue;
						}
					}
					else
					{
						// The attached document later becomes the parent in submitPatientConsent,
						// which then replaces it rather than submitting a new BPPC, and it also
						// excludes the group from the opt-out default.
						objGroup.setDocument(objBPPCMetadata);
					
						if(objTrans.shouldLogFinest())
						{
							objTrans.addFinest(cnstMethod + "Set following document to group '" 
								+ objGroup.getCode() + "':" + '\n' + objBPPCMetadata);
						}
					}
				}
				else
				{
					//---LAST CHANCE---
					//---(If the BPPCs HealthcareFacilityType is not defined in the list, then 
					//create a new group for this "undefined" BPPC.)---
					objTrans.addWarn(cnstMethod + "There is no group available for BPPC with " +
						"HealthcareFacilityTypeCode '" + strGroupCode + "'.");
					
					// The new group takes the display value and the first coding scheme from the
					// BPPC's facility code, or "" when there is no scheme. For example, scheme
					// ["S1","S2"] gives "S1".
					String strGroupDisplay = objBPPCMetadata.getHealthcareFacilityCode().getValue();
					String strGroupCodingScheme = 
						(objBPPCMetadata.getHealthcareFacilityCode().getSchema() != null 
					    && objBPPCMetadata.getHealthcareFacilityCode().getSchema().length > 0 ? 
					    objBPPCMetadata.getHealthcareFacilityCode().getSchema()[0] : "");
					
					// The group is created already holding this document and is inserted in sorted
					// position, so the search above can match a later BPPC with the same code to
					// it.
					objGroup = new PolicyGroup(strGroupCode, strGroupDisplay, strGroupCodingScheme, objBPPCMetadata);					
					SortingUtilities.addGroupToSortedList(objGroupList, objGroup);
				}
				
				//---RETRIEVE BPPC DOCUMENT---
				Document xmlBPPCDocument = objXdsUtilities.retrieveClinicalDocument(getSession(), objBPPCMetadata);
				
				//---READ POLICIES OF BPPC---
				ArrayList<BPPCPolicy> objBPPCPolicyPresetBaseList = BPPCDocument.getBPPCPolicyListFromBPPCDocument(xmlBPPCDocument);
				
				// Each policy listed in the retrieved BPPC is handled like the nested sets in
				// queryPatientPolicySet, but with repository retrieval and per-group unknown
				// presets.
				PolicyPreset objPolicyPreset;
				String strTemplateName;
				
				for(BPPCPolicy objBPPCPolicy : objBPPCPolicyPresetBaseList)
				{
					if(objTrans.shouldLogFinest())
					{
						objTrans.addFinest(cnstMethod + objBPPCPolicy.toString());
					}
					else
					{
						objTrans.addFine(cnstMethod + "PolicySetId=" + objBPPCPolicy.getPolicySetId() 
							+ ", Description=" + objBPPCPolicy.getDescription());
					}
					// Only configured presets from objGroupList are found here. Policies of a
					// group created in the last-chance branch always miss.
					objPolicyPreset = objPolicyPresetMap.get(objBPPCPolicy.getPolicySetId());
					
					if(objPolicyPreset != null)
					{
						objPolicyPreset.setSelected(true);
						// The validity dates are taken from the BPPC, so the GUI shows the period
						// that was stored, not a newly computed one.
						objPolicyPreset.setEffectiveDateFrom(objBPPCPolicy.getEffectiveDateFrom());
						objPolicyPreset.setEffectiveDateTo(objBPPCPolicy.getEffectiveDateTo());
					}
					else
					{
						strTemplateName = null;
						
						try
						{
							// A non-combined id throws, and the empty catch leaves strTemplateName
							// null, so the policy is treated as unknown.
							strTemplateName = 
								XMLToPolicySetConverter.readTemplateNameFromCombinedPolicySetId(
									objBPPCPolicy.getPolicySetId());
						}
						catch(Exception e)
						{
							// Not a combined PolicySetId.
						}
						
						if(strTemplateName == null || strTemplateName.equals(""))
						{
							//---UNKNOWN POLICY SET---
						}
						else
						{
							objTrans.addFine(cnstMethod + "Template=" + strTemplateName);
							
							PolicyTemplate objPolicySetTemplate = objPolicySetTemplateMap.get(strTemplateName);

							if(objPolicySetTemplate != null)
							{
								PolicySet objCreatedPolicySet =
									objPolicySetTemplate.createInstanceFromTemplate("dummyUUID");
								
								// A BPPC lists only ids and descriptions, so the template
								// instance's XACML is fetched from the policy repository by its
								// id, where submitPatientConsent wrote it.
								Element elemTemplatePolicySet = 
									PapUtilities.retrievePolicySet(objBPPCPolicy.getPolicySetId(), objTrans);
							
								XMLToPolicySetConverter.convertXMLToPolicySet(objCreatedPolicySet, 
									elemTemplatePolicySet);
								
								continue;
							}
						}
							
						//---UNKNOWN POLICY SET---
						try
						{
							objTrans.addFine("Unknown PolicySetId=" + objBPPCPolicy.getPolicySetId());
							
							// Unknown BPPC policies go into this BPPC's own group and are not
							// stored in the session, unlike the PolicySet path.
							SortingUtilities.addPolicyPresetToSortedList(objGroup.getPolicyPresetList(),
								new PolicyPreset(objBPPCPolicy, true, true));
						}
						catch(Exception e)
						{
							// Failing to register an unknown policy aborts the query, as in
							// queryPatientPolicySet.
							objTrans.addError(cnstMethod + "Error when try to add unknown PolicySet '"
								+ objBPPCPolicy.getPolicySetId() + "' to list and store in session. " 
								+ e.getMessage(), e);
							
							throw new Exception("Error when try to add unknown PolicySet '" 
								+ objBPPCPolicy.getPolicySetId()  
								+ "' to list and store in session. " + e.getMessage());
						}
					}
				}
			}
			tSelectPresetsAndTemplates.stop();
		}

		//---OPT-OUT POLICYSET---
		Transaction tSetDefaultOptOut = objTrans.addChild("setDefaultOptOut");
		// The epSOS opt-out id is read here, while the submit paths read STR_OptOutPolicySetId.
		String strOptOutPolicySetId = 
			getCfg().getStringValueFor(PapPluginCfg.STR_epSOS_OptOutPolicySetId);
		
		// Runs only when remote query is enabled and an opt-out id is configured. Groups that got
		// no BPPC then get the opt-out preset preselected, and groups with a BPPC keep the
		// selections read from it.
		if(getCfg().getBooleanValueFor(PapPluginCfg.BOL_epSOS_EnableRemoteQuery) && strOptOutPolicySetId != null && !strOptOutPolicySetId.equals(""))
		{
			//---SET POLICY SET DEFAULT SELECTED---
			PolicyPreset objPolicyPreset = null;
			for(PolicyGroup objGroup : objGroupList)
			{
				//---Only for groups without a BPPC---
				if(objGroup.getDocument() == null)
				{
					// A group without that preset is left unchanged.
					objPolicyPreset = SortingUtilities.searchPolicyPresetInList(
						objGroup.getPolicyPresetList(), strOptOutPolicySetId);
					
					if(objPolicyPreset != null)
					{
						objPolicyPreset.setSelected(true);
					}
				}
			}
		}
		tSetDefaultOptOut.stop();
		
		//---RESPONSE---
		return initializePapQRsp(objGroupList, "");
	}
	
	/**
	 * Initializes the EhrPapQRsp object and sets additional flags.
	 * 
	 * @param objGroupList The ArrayList of PolicyGroup objects.
	 * @param strPolicySetDescription The description of the PolicySet of patient (only PAP).
	 * @return EhrPapQRsp The initialized query response.
	 * @throws Exception if error occurs
	 */
	private EhrPapQRsp initializePapQRsp(ArrayList<PolicyGroup> objGroupList, String strPolicySetDescription) throws Exception
	{
		//---CONFIGURE GUI---
		boolean bolEnablePrintConsent = 
			getCfg().getBooleanValueFor(PapPluginCfg.BOL_EnablePrintConsent);

		// The BPPC path passes "" as description and the group-only path passes null, since only
		// the PolicySet path has a patient-level description.
		EhrPapQRsp objPapQRsp = new EhrPapQRsp(objGroupList, bolEnablePrintConsent,
			strPolicySetDescription);

		String strValidityPeriodInputOption = 
			getCfg().getStringValueFor(PapPluginCfg.STR_ValidityPeriodInputOption);

		// The configured validity option is applied to the response by ConfigUtilities, so query
		// and submit responses present the same period input.
		ConfigUtilities.setValidityPeriodInputOption(
			objPapQRsp, strValidityPeriodInputOption);

		return objPapQRsp;
	}
	
	/**
	 * Sets additional flags on EhrPapSubmitRsp object.
	 * 
	 * @param objPapSubmitRsp The submit response object for initializing.
	 * @throws Exception if error occurs
	 */
	private void setFlags(EhrPapSubmitRsp objPapSubmitRsp) throws Exception
	{
		//---PRINT CONSENT---
		boolean bolEnablePrintConsent = getCfg().getBooleanValueFor(PapPluginCfg.BOL_EnablePrintConsent);
		// setFlags applies the same two settings to submit responses that initializePapQRsp
		// applies to query responses, so the GUI keeps its state after saving.
		objPapSubmitRsp.setEnablePrintConsent(bolEnablePrintConsent);
			
		//---VALIDITY PERIOD ---
		String strValidityPeriodInputOption = getCfg().getStringValueFor(PapPluginCfg.STR_ValidityPeriodInputOption);
		ConfigUtilities.setValidityPeriodInputOption(objPapSubmitRsp, strValidityPeriodInputOption);
	}

	//--------------------------------------------------------------------------------------------------------
	//---------SUBMIT PATIENT CONSENT---------
	//--------------------------------------------------------------------------------------------------------
	private SHandlerExecRspRq<EhrPapSubmitRsp, EhrPapSubmitRq> submitConsent =
		new SHandlerExecRspRq<EhrPapSubmitRsp, EhrPapSubmitRq>(this, "submitConsent")
	{
		protected EhrPapSubmitRsp exec(EhrPapSubmitRq rq, Transaction objTrans) throws Exception
		{
			// A null or empty group list is rejected before any repository or session change.
			if(rq.getGroupList() != null && rq.getGroupList().size() > 0)
			{
				String strConsentSubmitOption = 
					getCfg().getStringValueFor(PapPluginCfg.STR_ConsentSubmitOption);
				
				// Same option test as queryConsent, so data is written in the same mode it is
				// read.
				if(strConsentSubmitOption != null && strConsentSubmitOption.equals("BPPC"))
				{
					return submitPatientConsent(rq, objTrans);
				}
				else
				{
					return submitPatientPolicySet(rq, objTrans);
				}
			}
			else
			{
				throw new Exception("No PolicyGroupList available for saving patient's consent.");
			}
		}
	};

	/**
	 * Returns the pAP's submitConsentExec attribute.
	 *
	 * @return The pAP's submitConsentExec attribute.
	 */
	public SHandlerExecRspRq<EhrPapSubmitRsp, EhrPapSubmitRq> getSubmitConsentExec()
	{
		return submitConsent;
	}
	
	/**
	 * Submits the PolicySet of patient to repository.
	 * 
	 * @param rq The EhrPapSubmitRq including patient.
	 * @param objTrans The transaction for logging.
	 * @return EhrPapSubmitRsp The status response if submit was successful.
	 * @throws Exception if error occurs
	 */
	private EhrPapSubmitRsp submitPatientPolicySet(EhrPapSubmitRq rq, Transaction objTrans) 
		throws Exception
	{
		// Prefix for this method's log lines.
		final String cnstMethod = "submitPatientPolicySet: ";
		
		// One reader is reused for every preset file loaded below.
		XmlReader objXmlReader = new XmlReader();
		ArrayList<Document> objPolicySetList = new ArrayList<Document>();

		//---LOAD XACML POLICY PRESETS + TEMPLATES---
		String strOptOutPolicySetId = getCfg().getStringValueFor(PapPluginCfg.STR_OptOutPolicySetId);
		// The opt-out id is only used if nothing at all ends up selected.
		objTrans.addInfo("submitPatientPolicySet: OptOutPolicySetId=" + strOptOutPolicySetId);
		
		//---GET CREATOR OF POLICIES---
		Transaction tGetUser = objTrans.addChild("getUser");
		JalriRoPluginAccess objAuthPlugin = (JalriRoPluginAccess)
			getSession().getPluginAccess("JalriRoPlugin");
		// The user is passed to PolicySetToXMLConverter when template instances are turned into
		// XACML.
		SpiritUserClientDto objUser = objAuthPlugin.getLoggedInUser().getUser();
		tGetUser.stop();
		
		//---LOAD SELECTED PRESETS AND TEMPLATES FROM RQ---
		Transaction tReadSelectedPolicySets = 
			objTrans.addChild("readSelectedPolicyPresetsAndTemplates");
		// All groups are merged into one list of PolicySet documents. It holds selected known
		// presets read from files, selected unknown presets read from the session, and every
		// created template instance.
		for(PolicyGroup objGroup : rq.getGroupList())
		{
			//---GET POLICY PRESETS---
			for(PolicyPreset objPolicyPreset : objGroup.getPolicyPresetList())
			{
				if(objPolicyPreset.isSelected())
				{
					objTrans.addFine(cnstMethod + "Selected PolicySetId=" 
						+ objPolicyPreset.getPolicySetId());
					
					// The preset file is looked up by the PolicySetId and the group code joined
					// with "<+>". For example, id "P1" in group "G" gives "P1<+>G". A missing file
					// aborts the whole submit before anything is written to the repository.
					if(!objPolicyPreset.isUnknown())
					{
						//Only add known PolicySets
						File objPresetFile = PapConfiguration.getInstance()
							.getPolicyPresetFile(objPolicyPreset.getPolicySetId() 
							+ "<+>" + objGroup.getCode());
						
						if(objPresetFile != null)
						{
							objPolicySetList.add(objXmlReader.read(objPresetFile));
						}
						else
						{
							throw new Exception("No policy for PolicyPreset with Id '" 
								+ objPolicyPreset.getPolicySetId() + "' in group '" 
								+ objGroup.getCode() + "' available.");
						}
					}
					else
					{
						//Load unknown PolicySets from Session
						objPolicySetList.add(PapUtilities.getPolicySetFromSession(getSession(),
							objTrans, objPolicyPreset.getPolicySetId()));
					}
				}
				else
				{
					// Unselected unknown sets are removed from the session and are left out of the
					// new patient PolicySet, so deselecting one drops it for good once saved.
					if(objPolicyPreset.isUnknown())
					{
						//---DELETE UNKNOWN, UNSELECTED PolicySets FROM SESSION---
						objTrans.addInfo(cnstMethod + "Delete unknown, unselected PolicySet '"
							+ objPolicyPreset.getPolicySetId() + "' from session.");
						
						//Remove from Session
						PapUtilities.removePolicySetToSession(getSession(), objTrans, 
							objPolicyPreset.getPolicySetId());
					}
				}
			}
			
			//---GET TEMPLATES AND CREATE POLICYSETS WITH SELECTED OPTIONS---
			PolicySetToXMLConverter objPolicySetToXML = new PolicySetToXMLConverter(
				getCfg().getIntValueFor(PapPluginCfg.INT_ValidityPeriodInDays), objUser);
			
			// The converter is created once per group with the configured validity period in days
			// and the creating user.
			Document xmlPolicySetTemplate;
			// Template instances carry no selection flag. Every created instance of every template
			// is converted and included.
			for(PolicyTemplate objPolicySetTemplate : objGroup.getPolicyTemplateList())
			{
				//---CREATE POLICYSETS WITH CONFIGURED VALUES---
				for(PolicySet objPolicySetInstance : objPolicySetTemplate.getCreatedPolicySetList())
				{
					xmlPolicySetTemplate = objPolicySetToXML.convert(objPolicySetInstance, objTrans);

					objPolicySetList.add(xmlPolicySetTemplate);//Add previous created ones.
				}
			}
		}
		tReadSelectedPolicySets.stop();
		
		//----UPDATE PATIENT-POLICYSET---
		PolicyPreset objOptOutPreset = null;
		PolicyGroup objOptOutGroup = null;
		// Nothing selected in any group: the first group holding the configured opt-out preset
		// supplies it, and it is forced selected. For example, opt-out id "OPTOUT" found in group
		// "G" loads file "OPTOUT<+>G".
		if(objPolicySetList.size() <= 0)
		{
			if(strOptOutPolicySetId != null && !strOptOutPolicySetId.equals(""))
			{
				objTrans.addFine(cnstMethod + "Configured PolicyId for Opt-Out Policy: " + strOptOutPolicySetId);
				//---WE NEED TO FIND THE CONFIGURED OPT-OUT-POLICY---
				for(PolicyGroup objGroup : rq.getGroupList())
				{
					// Groups are searched in list order, and the break keeps the first match.
					PolicyPreset objPreset = SortingUtilities.searchPolicyPresetInList(objGroup.getPolicyPresetList(), strOptOutPolicySetId);
					if(objPreset!=null)
					{
						objOptOutPreset=objPreset;
						objOptOutGroup=objGroup;
						break;
					}
				}
								
				// The preset's selected flag is set on the request's group list, which is returned
				// in the response, so the GUI shows the opt-out as chosen.
				if(objOptOutGroup!=null && objOptOutPreset!=null)
				{
					//...even though maybe disabled in GUI when selected...
					objOptOutPreset.setSelected(true);
								
					//---WE ADD THIS POLICY---
					File objPresetFile = PapConfiguration.getInstance().getPolicyPresetFile(objOptOutPreset.getPolicySetId() 
						+ "<+>" + objOptOutGroup.getCode());
					
					if(objPresetFile != null)
					{
						objPolicySetList.add(objXmlReader.read(objPresetFile));
					}
					else
					{
						throw new Exception("No policy for PolicyPreset with Id '" 
							+ objOptOutPreset.getPolicySetId() + "' in group '" 
							+ objOptOutGroup.getCode() + "' available.");
					}
				}
			}
			
			//---CHECK AGAIN IF WE ADDED THE OPT-OUT-POLICY---
			if(objPolicySetList.size() <= 0)
			{
				// Still empty, because no opt-out is configured or found: a bare response is
				// returned, nothing is written to the repository and no GUI flags are set.
				objTrans.addWarn(cnstMethod + "There are no PolicySets for submitting available.");
				
				return new EhrPapSubmitRsp();
			}
		}	
		
		// The root element of each collected document becomes one child of the combined patient
		// PolicySet.
		Element[] elemPolicySetArray = new Element[objPolicySetList.size()];
		for(int i=0; i<objPolicySetList.size(); i++)
		{
			elemPolicySetArray[i] = objPolicySetList.get(i).getDocumentElement();
		}	
		
		String strPatientPolicySetId = PapUtilities.createPolicySetId(
			objTrans, rq.getPatient(), getSession(), 
			getCfg().getStringValueFor(PapPluginCfg.STR_Prefix),
			getCfg().getStringValueFor(PapPluginCfg.STR_UsedPatientID),
			getCfg().getStringValueFor(PapPluginCfg.STR_UsedDelimiter),
			getCfg().getBooleanValueFor(PapPluginCfg.BOL_UseOrgID),
			getCfg().getBooleanValueFor(PapPluginCfg.BOL_IsB64Encoded));
		// Same id recipe as queryPatientPolicySet, so the submit overwrites exactly the set the
		// query read.
		objTrans.addInfo(cnstMethod + "PolicySetId for Patient: " + strPatientPolicySetId);
			
		Transaction tRetrievePatientPolicySet = objTrans.addChild("retrievePatientPolicySet");
		// The retrieved element is used only to decide between update and submit.
		Element elemPolicySet = PapUtilities.retrievePolicySet(strPatientPolicySetId, objTrans);
		tRetrievePatientPolicySet.stop();
		
		//---DESCRIPTION---
		if(rq.getPolicySetDescription() == null 
			|| rq.getPolicySetDescription().equals(""))
		{
			// The default is written back into the request, so the response and the stored set
			// carry the same text, for example "Description of " followed by the id.
			rq.setPolicySetDescription("Description of " + strPatientPolicySetId);
		}
						
		//---CHECK IF WE CREATE OR UPDATE PolicySet for PATIENT---
		boolean bolUpdatePatientPolicySet = elemPolicySet != null;
		objTrans.addFine(cnstMethod + "Patient has already PolicySet: " + bolUpdatePatientPolicySet);
			
		Transaction tCreatePatientPolicySet = objTrans.addChild("createPatientPolicySet");
		// The combining algorithm URN is the XACML 1.0 prefix plus the configured name. For
		// example, "deny-overrides" gives
		// "urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:deny-overrides".
		Document xmlPatientPolicySet = PapUtilities.createPolicySet(objTrans, elemPolicySetArray,
			strPatientPolicySetId, 
			"urn:oasis:names:tc:xacml:1.0:policy-combining-algorithm:"  
			+ getCfg().getStringValueFor(PapPluginCfg.STR_PolicyCombiningAlgorithm), 
			rq.getPolicySetDescription());
		tCreatePatientPolicySet.stop();
		
		// Serializing the whole set is skipped unless finest logging is on.
		if(objTrans.shouldLogFinest())
		{
			ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
			new XmlSerializer().serialize(xmlPatientPolicySet, objOutStream);

			objTrans.addFinest(cnstMethod + "Patient PolicySet: \n " + objOutStream.toString());
		}
		
		Transaction tSavePatientPolicySet = objTrans.addChild("savePatientPolicySet");
		// An existing set is updated and a new one submitted, both under the user's identity
		// assertion.
		if(bolUpdatePatientPolicySet)
		{
			PapUtilities.updatePolicy(objTrans, getSession().getUsr().getIdentityAssertion(), 
				xmlPatientPolicySet);
		}
		else
		{
			PapUtilities.submitPolicy(objTrans, getSession().getUsr().getIdentityAssertion(), 
				xmlPatientPolicySet);
		}
		tSavePatientPolicySet.stop();
		
		//---RETURN STATUS SUBMIT---
		EhrPapSubmitRsp objPapSubmitRsp = 
			new EhrPapSubmitRsp(rq.getGroupList(), rq.getPolicySetDescription());
		// The response reuses the request's group list, which includes any selection changes made
		// above.
		setFlags(objPapSubmitRsp);
		
		if(xmlPatientPolicySet != null)
		{
			ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
			new XmlSerializer().serialize(xmlPatientPolicySet, objOutStream);
					
			// The consent list gets exactly one entry here, the serialized patient PolicySet.
			objPapSubmitRsp.getConsentList().add(objOutStream.toByteArray());
		}
		
		return objPapSubmitRsp;
	}

	/**
	 * Submits the BPPC of patient to repository or sets, if configured, the opt-out policy
	 * (GUI is empty in this case).
	 * 
	 * @param rq The EhrPapSubmitRq including patient.
	 * @param objTrans The transaction for logging.
	 * @return EhrPapSubmitRsp The status response if submit was successful.
	 * @throws Exception if error occurs
	 */
	private EhrPapSubmitRsp submitPatientConsent(EhrPapSubmitRq rq, Transaction objTrans) 
		throws Exception
	{
		// Prefix for this method's log lines.
		final String cnstMethod = "submitPatientConsent: ";
		
		String strValidityPeriodInputOption = 
			getCfg().getStringValueFor(PapPluginCfg.STR_ValidityPeriodInputOption);
		// Both validity settings are read once and applied to every selected preset and to any
		// opt-out preset of this submit.
		int intValidityPeriodInDays = getCfg().getIntValueFor(PapPluginCfg.INT_ValidityPeriodInDays);
		
		// The response holds the request's group list, so documents attached to groups after
		// submitting show up in it.
		EhrPapSubmitRsp objPapSubmitRsp = new EhrPapSubmitRsp(rq.getGroupList());
		setFlags(objPapSubmitRsp);	
		
		//---PREPARE PATIENT FOR XDS SUBMIT---
		EhrPatientClientDto objPatient = null;
		// The patient is prepared once by the XdsSrcPlugin before any group is processed.
		if(rq != null && rq.getGroupList() != null && rq.getGroupList().size() > 0)
		{
			Transaction tPreparePatient = objTrans.addChild("preparePatientForSubmit");
			EhrPatientRsp objPatientRsp = ((XdsSrcPluginAccess)getSession().getPluginAccess(
				"XdsSrcPlugin")).preparePatForXds(new EhrPatientRq(rq.getPatient()));
			tPreparePatient.stop();
			
			// Exactly one prepared patient is required. Zero or several abort before any BPPC or
			// policy is written.
			if(objPatientRsp.getResponseData() != null 
				&& objPatientRsp.getResponseData().size() == 1)
			{
				objPatient = objPatientRsp.getResponseData().get(0);
			}
			else
			{
				throw new Exception("Preparing Patient for XDS submit was NOT successful.");
			}
		}
	
		//---GET CONFIGURED CODE SYSTEM---
		String strDefaultCodeSystem = 
			getCfg().getStringValueFor(PapPluginCfg.STR_PolicyCodeSystem);
		// The default code system and name are applied by ConfigUtilities to presets and templates
		// before they go into a BPPC.
		String strDefaultCodeSystemName = 
			getCfg().getStringValueFor(PapPluginCfg.STR_PolicyCodeSystemName);
		
		//---GET SUBMITTER OF BPPC---
		Transaction tGetUser = objTrans.addChild("getUser");
		JalriRoPluginAccess objAuthPlugin = (JalriRoPluginAccess)
			getSession().getPluginAccess("JalriRoPlugin");
		// The user is passed to PolicySetToXMLConverter for the template instances.
		SpiritUserClientDto objUser = objAuthPlugin.getLoggedInUser().getUser();

		tGetUser.stop();
		
		Transaction tSubmitBPPC = objTrans.addChild("submitBPPC");
		ArrayList<BPPCPolicy> objBPPCPolicyList = new ArrayList<BPPCPolicy>();
		// Each group with updates enabled produces its own BPPC document and one consent entry.
		// Other groups are only logged.
		for(PolicyGroup objGroup : rq.getGroupList())
		{
			if(objGroup.isEnableUpdate())
			{
				// The list is reused across groups and cleared first, so one group's policies
				// never leak into the next group's BPPC.
				objBPPCPolicyList.clear();
				for(PolicyPreset objPolicyPreset : objGroup.getPolicyPresetList())
				{
					//---SELECTED POLICIES FOR BPPC DOCUMENT---
					if(objPolicyPreset.isSelected())
					{
						// Each selected preset gets the code system and validity period, then is
						// added as a BPPCPolicy, which PolicyPreset must extend for this list to
						// accept it.
						objTrans.addFine(cnstMethod + "Selected PolicySetId=" 
							+ objPolicyPreset.getPolicySetId());
						
						//---CODE SYSTEM FOR BPPC CREATION---
						ConfigUtilities.setPolicyCodeSystem(objPolicyPreset, strDefaultCodeSystem,
							strDefaultCodeSystemName);
						
						//---VALIDITY PERIOD ---
						ConfigUtilities.setValidityPeriod(objPolicyPreset, strValidityPeriodInputOption,
							intValidityPeriodInDays);
						
						//---ADD POLICY TO BPPC---
						objBPPCPolicyList.add(objPolicyPreset);
					}
				}
				
				//---GET TEMPLATES AND CREATE POLICYSETS WITH SELECTED OPTIONS---
				PolicySetToXMLConverter objPolicySetToXML = 
					new PolicySetToXMLConverter(
						getCfg().getIntValueFor(PapPluginCfg.INT_ValidityPeriodInDays), objUser);
				
				Document xmlPolicySetTemplate;
				// Each template instance is written to the policy repository as its own XACML set
				// and referenced in the BPPC only by id, first description value and the
				// template's code system.
				for(PolicyTemplate objPolicyTemplate : objGroup.getPolicyTemplateList())
				{
					//---CODE SYSTEM FOR BPPC CREATION---
					ConfigUtilities.setPolicyCodeSystem(objPolicyTemplate, strDefaultCodeSystem, 
						strDefaultCodeSystemName);
					
					//---CREATE POLICYSETS WITH CONFIGURED VALUES---
					for(PolicySet objPolicySetInstance : objPolicyTemplate.getCreatedPolicySetList())
					{
						// The XACML document is built before the repository check, because both
						// update and submit need it.
						xmlPolicySetTemplate = objPolicySetToXML.convert(objPolicySetInstance, objTrans);
						
						Transaction tRetrievePatientPolicySet = objTrans.addChild("retrievePolicyTemplate");
						Element elemPolicySet = 
							PapUtilities.retrievePolicySet(objPolicySetInstance.getPolicySetId(), 
								objTrans);
						tRetrievePatientPolicySet.stop();
						
						// An instance whose id already exists in the repository is updated, and
						// any other is submitted.
						boolean bolUpdatePolicyTemplate = elemPolicySet != null;
						objTrans.addFine(cnstMethod + "PolicyTemplate available: " 
							+ bolUpdatePolicyTemplate);
						
						if(bolUpdatePolicyTemplate)
						{
							PapUtilities.updatePolicy(objTrans, getSession().getUsr().getIdentityAssertion(), 
								xmlPolicySetTemplate);
						}
						else
						{
							PapUtilities.submitPolicy(objTrans, getSession().getUsr().getIdentityAssertion(), 
								xmlPolicySetTemplate);
						}
						
						//---ADD POLICY---
						objBPPCPolicyList.add(new BPPCPolicy(
							objPolicySetInstance.getPolicySetId(), 
							objPolicySetInstance.getDescription().getFirstValue(), 
							objPolicyTemplate.getCodeSystem(), 
							objPolicyTemplate.getCodeSystemName()));
					}
				}
				
				// A group with nothing selected and no template instances falls back to the
				// opt-out preset of that group alone. If the group has none, it is skipped, so no
				// BPPC is sent and its document stays unchanged.
				if(objBPPCPolicyList.size() <= 0)
				{
					ArrayList<PolicyGroup> objPolGroupList = new ArrayList<PolicyGroup>();
					objPolGroupList.add(objGroup);	
					
					// Only this group's presets are searched, because the list passed in holds
					// just this group.
					PolicyPreset objOptOutPreset = getOptOutPolicyPreset(objPolGroupList, objTrans);
					if(objOptOutPreset == null)
					{
						objTrans.addWarn(cnstMethod + "There are no PolicySets of group '" 
							+ objGroup.getCode() + "' for creating BPPC selected.");
						
						//No opt-out policy available: there is no BPPC to submit for healthcareFacilityTypeCode
						//in this group.
						continue;
					}
					
					//...even though maybe disabled in GUI when selected...
					objOptOutPreset.setSelected(true);
					
					//---CODE SYSTEM FOR BPPC CREATION---
					ConfigUtilities.setPolicyCodeSystem(objOptOutPreset, strDefaultCodeSystem,
						strDefaultCodeSystemName);
					
					//---VALIDITY PERIOD ---
					ConfigUtilities.setValidityPeriod(objOptOutPreset, strValidityPeriodInputOption,
						intValidityPeriodInDays);
					
					//---ADD CONFIGURED POLICYSET TO BPPC---	
					objBPPCPolicyList.add(objOptOutPreset);
				}
			
				//---CREATE CDA OF BPPC---	
				CdaPluginAccess objCdaPlugin = 
					(CdaPluginAccess)getSession().getPluginAccess("CdaPlugin");
				
				// The CDA is built from the prepared patient, the request locale and the collected
				// policies.
				CdaBppcCreationRsp objBppcRsp = objCdaPlugin.createBPPC(new CdaBppcCreationRq(
					objPatient, rq.getLocale(), objBPPCPolicyList));
				
				// The CDA is also parsed here so it can be serialized into the consent list after
				// the submit.
				Document xmlBPPCDocument = XmlCreator.createDocument(objBppcRsp.getCda());	
				
				//---GET METADATA OF BPPC---
				CdaMetadataCreationRq objCdaMetadataRq =
					new CdaMetadataCreationRq();
				
				// Metadata is generated from the same CDA plus the configured practice setting,
				// class and content type codes and the format code the CDA plugin returned.
				objCdaMetadataRq.setCda(objBppcRsp.getCda());
				objCdaMetadataRq.setPracticeSettingCode(
					getCfg().getStringValueFor(PapPluginCfg.STR_PracticeSettingCode));
				objCdaMetadataRq.setClassCode(
					getCfg().getStringValueFor(PapPluginCfg.STR_ClassCode));
				objCdaMetadataRq.setContentTypeCode(
					getCfg().getStringValueFor(PapPluginCfg.STR_ContentTypeCode));
				objCdaMetadataRq.setFormatCode(objBppcRsp.getFormatCode());
				
				// When the group already has a BPPC, normally attached by the query, it becomes
				// the parent with the XDS RPLC relationship. Without one, no relationship is set.
				objCdaMetadataRq.setParentDocument(objGroup.getDocument());
				objCdaMetadataRq.setParentDocumentRelationship(objGroup.getDocument() != null 
					? "RPLC" : null);
				
				SourceSubmissionClientDto objSrcSubmission = 
					objCdaPlugin.createCdaMetadata(objCdaMetadataRq).getSrcSubmission();	
				
				// The group's own code, when ConfigUtilities yields one, overrides the facility
				// code on the first document of the submission. Later query matching then finds
				// this group by that code.
				IHEClassificationClientDto objHealthcareFacilityTypeCode = 
					ConfigUtilities.toIHEClassification(objGroup);
				
				if(objHealthcareFacilityTypeCode != null)
				{
					objSrcSubmission.getDocuments().get(0).setHealthcareFacilityCode(objHealthcareFacilityTypeCode);
				}
				
				//---REPLACE OR SUBMIT ---
				XdsSrcSubmitRsp objSubmitRsp = null;
				
				// A group with a document is replaced and any other is submitted as new.
				// Afterwards the group holds the first returned document, or the submitted
				// metadata if none came back, so a second submit replaces the new BPPC.
				if(objGroup.getDocument() != null)
				{
					objSubmitRsp = XdsUtilities.replaceClinicalDocument(objPatient, 
						objSrcSubmission, objGroup.getDocument(), getSession());
				}
				else
				{
					objSubmitRsp = XdsUtilities.submitClinicalDocument(objPatient, 
						objSrcSubmission, getSession());
				}
				
				//---SET METADATA AFTER SUBMIT---
				objGroup.setDocument((objSubmitRsp != null && objSubmitRsp.getDocumentList() != null 
					&& objSubmitRsp.getDocumentList().size() > 0) ? 
					objSubmitRsp.getDocumentList().get(0) 
					: objSrcSubmission.getDocuments().get(0));
				
				//---RETURN STATUS SUBMIT---
				ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
				new XmlSerializer().serialize(xmlBPPCDocument, objOutStream);
						
				// Each BPPC submitted adds one serialized CDA, in group order.
				objPapSubmitRsp.getConsentList().add(objOutStream.toByteArray());
				
				if(objTrans.shouldLogFinest())
				{
					// The log line labels the group by its display text.
					objTrans.addFinest(cnstMethod + "BPPC for country '" + objGroup.getDisplay() 
						+ "': \n " + objOutStream.toString());
				}
			}
			else
			{
				// Groups without update enabled keep their document and add no consent entry.
				objTrans.addFine(cnstMethod + "Update for group '" + objGroup.getCode() + "' is not enabled.");
			}
		}
		tSubmitBPPC.stop();
		
		return objPapSubmitRsp;
	}
	
	/**
	 * Returns the first preset, in group order, whose id equals the configured
	 * STR_OptOutPolicySetId, or null when that setting is null or empty or no group contains it.
	 */
	private PolicyPreset getOptOutPolicyPreset(ArrayList<PolicyGroup> objGroupList, Transaction objTrans) throws Exception
	{
		String strOptOutPolicySetId = getCfg().getStringValueFor(PapPluginCfg.STR_OptOutPolicySetId);
		objTrans.addInfo("getOptOutPolicyPreset: OptOutPolicySetId=" + strOptOutPolicySetId);
		if(strOptOutPolicySetId != null && !strOptOutPolicySetId.equals(""))
		{
			for(PolicyGroup objGroup : objGroupList)
			{
				PolicyPreset objPreset = SortingUtilities.searchPolicyPresetInList(objGroup.getPolicyPresetList(), strOptOutPolicySetId);
				if(objPreset!=null)
				{
					return objPreset;
				}
			}
		}
		return null;
	}
	
	//--------------------------------------------------------------------------------------------------------
	//---------PRINT PATIENT CONSENT---------
	//--------------------------------------------------------------------------------------------------------
	private SHandlerExecRspRq<EhrPapPrintRsp, EhrPapPrintRq> printConsent =
		new SHandlerExecRspRq<EhrPapPrintRsp, EhrPapPrintRq>(this, "printConsent")
	{
		protected EhrPapPrintRsp exec(EhrPapPrintRq rq, Transaction objTrans) throws Exception
		{
			return printConsent(rq, objTrans);
		}
	};

	/**
	 * Returns the pAP's printConsentExec attribute.
	 *
	 * @return The pAP's printConsentExec attribute.
	 */
	public SHandlerExecRspRq<EhrPapPrintRsp, EhrPapPrintRq> getPrintConsentExec()
	{
		return printConsent;
	}
	
	/**
	 * Prints the patient consent to PDF.
	 * 
	 * @param rq The EhrPapPrintRq including list of PolicyGroups.
	 * @param objTrans The transaction for logging.
	 * @return EhrPapPrintRsp The response with transformed PDF.
	 * @throws Exception if error occurs
	 */
	private EhrPapPrintRsp printConsent(EhrPapPrintRq rq, Transaction objTrans) throws Exception
	{
		final String cnstMethod = "printConsent: ";
		// A null or empty group list and a missing patient are both rejected before any user or
		// configuration access.
		if(rq.getGroupList() == null || rq.getGroupList().size() <= 0)
		{
			throw new Exception(cnstMethod + "No policies are given for printing consent.");
		}
		
		if(rq.getPatient() == null)
		{
			throw new Exception(cnstMethod + "No patient is given for printing consent.");
		}
		
		//---GET USER---
		Transaction tGetUser = objTrans.addChild("getUser");	
		JalriRoPluginAccess objAuthPlugin = (JalriRoPluginAccess)
			getSession().getPluginAccess("JalriRoPlugin");
		// The logged-in user is written into each consent built below.
		SpiritUserClientDto objUser = objAuthPlugin.getLoggedInUser().getUser();
		tGetUser.stop();
		
		// The request's locale wins. Only when it is null or empty is the session user's language
		// tried, and a failure there is logged and leaves the value as it was.
		String strUserLanguageCode = rq.getLocale();
		//---GET LANGUAGE CODE OF USER---
		if(strUserLanguageCode == null || strUserLanguageCode.equals(""))
		{
			try
			{
				strUserLanguageCode = getSession().getUsr().getLocale().getLanguage();
			}
			catch(Exception e)
			{
				objTrans.addError(cnstMethod + "Error when try to get language of user session. " 
					+ e.getMessage(), e);
			}
		}
		
		objTrans.addInfo(cnstMethod + "Language of user: " + strUserLanguageCode);
		
		// Without any language the method fails at the end instead of printing.
		if(strUserLanguageCode != null && !strUserLanguageCode.equals(""))
		{
			//---GET THEME---
			String strEhrPortalTheme = "";
			try 
			{
				// On failure the theme falls back to "Spirit" so that a PDF can still be produced.
				strEhrPortalTheme = getSession().getUsr().getEhrPortalTheme();
			} 
			catch (Exception e) 
			{
				objTrans.addError(cnstMethod + "Error when try to get StyleTheme. Set default Theme. ", e);
				
				strEhrPortalTheme = "Spirit";
			}
			
			// The base style location is the configured URL combined with the theme by
			// CdaTransformer.
			String strPdfBaseStylePath = CdaTransformer.appendPortalThemeToBaseStyleUrl(
				getCfg().getStringValueFor(PapPluginCfg.STR_PdfBaseStyleUrl), strEhrPortalTheme);

			String strEncoding = getCfg().getStringValueFor(PapPluginCfg.STR_Encoding);
			
			// The stylesheet is taken from the PAP configuration by the configured name and passed
			// to the PDF transform as a stream.
			InputStream objPrintConsentStyle = PapConfiguration.getInstance().getStyle(
				getCfg().getStringValueFor(PapPluginCfg.STR_PrintConsentStylesheet));
						
			String strValidityPeriodInputOption = getCfg().getStringValueFor(PapPluginCfg.STR_ValidityPeriodInputOption);
			int intValidityPeriodInDays = getCfg().getIntValueFor(PapPluginCfg.INT_ValidityPeriodInDays);
			
			//---LOAD LEGAL TEXT---
			Transaction tReadLegalText = objTrans.addChild("readConsentLegalText_" + strUserLanguageCode);
			// The legal text is loaded per language, first for the user's language.
			Document xmlConsentLegalText = 
				PapConfiguration.getInstance().getConsentLegalText(strUserLanguageCode);
			tReadLegalText.stop();
			
			//---CONFIGURE CONSENT PRINT---
			PatientConsent objPatientConsent = 
				new PatientConsent(strValidityPeriodInputOption, intValidityPeriodInDays);
			
			Transaction tCreatePrintConsent = objTrans.addChild("createPrintConsent_" + strUserLanguageCode);
			// The first consent is always in the user's language. The returned element is reused
			// if the patient speaks the same language.
			Element elemPatientConsent = objPatientConsent.addPatientConsent(strUserLanguageCode,
				objUser, rq.getPatient(), rq.getGroupList(), xmlConsentLegalText);
			tCreatePrintConsent.stop();
			
			//---MULTI-LANGUAGE---
			//A consent in the patient's language is only added if that language is configured.
			boolean bolEnablePatientLanguagePrint = getCfg().getBooleanValueFor(
				PapPluginCfg.BOL_EnablePatientLanguagePrint);
			
			// A second consent is only considered when patient-language printing is enabled and
			// the patient has a non-empty language.
			if(bolEnablePatientLanguagePrint)
			{
				String strPatientLanguageCode = ConfigUtilities.getPatientLanguage(rq.getPatient());
				objTrans.addInfo(cnstMethod + "Language of patient: " + strPatientLanguageCode);

				if(strPatientLanguageCode != null && !strPatientLanguageCode.equals(""))
				{
					if(strPatientLanguageCode.equals(strUserLanguageCode))
					{
						//---IMPORT COMPONENTS TO ANOTHER DOCUMENT---
						Transaction tImportPrintConsent = 
							objTrans.addChild("importPrintConsent_" + strPatientLanguageCode);
						// Same language as the user: the already built consent is imported again
						// rather than rebuilt with the same legal text.
						objPatientConsent.importPatientConsent(elemPatientConsent);
						tImportPrintConsent.stop();
					}
					else
					{
						//---CREATE NEW CONSENTS WITH PATIENTS LANGUAGECODE---
						boolean bolIsLanguageConfigured = 
							Translation.isLanguageConfigured(strPatientLanguageCode);
						objTrans.addInfo(cnstMethod + "Patient language is configured: " 
							+ bolIsLanguageConfigured);
						
						if(bolIsLanguageConfigured)
						{
							// Different language: the legal text for the patient's language is
							// loaded and a second full consent is built.
							tReadLegalText = 
								objTrans.addChild("readConsentLegalText_" + strPatientLanguageCode);
							xmlConsentLegalText = 
								PapConfiguration.getInstance().getConsentLegalText(strPatientLanguageCode);
							tReadLegalText.stop();

							tCreatePrintConsent = 
								objTrans.addChild("createPrintConsent_" + strPatientLanguageCode);
							objPatientConsent.addPatientConsent(strPatientLanguageCode, objUser, 
								rq.getPatient(), rq.getGroupList(), xmlConsentLegalText);
							tCreatePrintConsent.stop();
						}
					}
				}
			}
			
			// The combined consent XML is serialized only for finest logging.
			if(objTrans.shouldLogFinest())
			{
				//---DEBUG---
				ByteArrayOutputStream objStream = new ByteArrayOutputStream();
				new XmlSerializer().serialize(objPatientConsent.getPatientConsents(), objStream);  
				objTrans.addFinest(cnstMethod + "PrintConsents: \n" + objStream.toString());
			}
			
			//---TRANSFORM TO PDF---
			Transaction tTransformPrintConsentToPDF = objTrans.addChild( "transformPrintConsentToPDF" );
			
			// All consents collected in objPatientConsent go into one PDF, with day.month.year
			// dates and 24-hour times, using the encoding from configuration.
			ByteArrayOutputStream objPdfOutStream = new CdaTransformer().transformXmlToPdf(
				objPatientConsent.getPatientConsents(), strPdfBaseStylePath, objPrintConsentStyle, 
				strEncoding, "dd.MM.yyyy", "HH:mm", null, null);
			
			// The bytes are copied once and used both for the stored file and for the response.
			byte[] bytePdf = objPdfOutStream.toByteArray();
			tTransformPrintConsentToPDF.stop();
			
			//---STORE PDF TO SESSION---
			Transaction tStorePrintConsent = objTrans.addChild("storePrintConsentOnSession");	
		    DataStorePluginAccess objDataStorePlugin = (DataStorePluginAccess)
				getSession().getPluginAccess("DataStorePlugin");
		        
		    // The behaviour values passed here go to the data store unchanged.
		    SDSMemBehavior objBehav = new SDSMemBehavior( 
		    	new int[] { 2, 1 } );
		    
		    // The file is named after the current time in milliseconds plus ".pdf" and stored with
		    // the application/pdf content type.
		    SDSServletExecStoreObjBase  sdsStoreData = new SDSServletExecStoreObjBase( 
		       bytePdf, "application/pdf", System.currentTimeMillis() +".pdf" );
		    
		    SDSStoreRq objStoreRq = new SDSStoreRq( objDataStorePlugin.getSessionArea(), 
		    	sdsStoreData, objBehav, null);
		    
		    // The PDF goes into the session area of the data store, and a loader URI for that area
		    // and extension is built from the store response.
		    SDSStoreRsp objStoreRsp = objDataStorePlugin.storeData(objStoreRq, objTrans);
			
			String strLoaderURI = objStoreRsp.createLoaderUri(objDataStorePlugin.getSessionArea(), 
				sdsStoreData.getFileExt(), false);
			
			tStorePrintConsent.stop();
			
			EhrPapPrintRsp objPrintRsp = new EhrPapPrintRsp();
			objPrintRsp.setPdf(bytePdf);
			// The client receives both the raw PDF and a URI from which the stored copy can be
			// loaded.
			objPrintRsp.setLoaderURI(strLoaderURI);
			
			return objPrintRsp;
		}
		else
		{
			// Reached when neither the request nor the session yields a language.
			throw new Exception("There is no language for user given.");
		}
	}
	
	//--------------------------------------------------------------------------------------------------------
	//---------CREATE TEMPLATE INSTANCE---------
	//--------------------------------------------------------------------------------------------------------
	private SHandlerExecRspRq<EhrPapTemplateRsp, EhrPapTemplateRq> createTemplateInstance =
		new SHandlerExecRspRq<EhrPapTemplateRsp, EhrPapTemplateRq>(this, "createTemplateInstance")
	{
		protected EhrPapTemplateRsp exec(EhrPapTemplateRq rq, Transaction objTrans) throws Exception
		{
			return createTemplateInstance(rq, objTrans);
		}
	};
	
	/**
	 * Returns the pAP's createTemplateInstanceExec attribute.
	 *
	 * @return The pAP's createTemplateInstanceExec attribute.
	 */
	public SHandlerExecRspRq<EhrPapTemplateRsp, EhrPapTemplateRq> getCreateTemplateInstanceExec()
	{
		return createTemplateInstance;
	}
	
	/**
	 * Creates an instance of a PolicyTemplate and returns the PolicySet.
	 * 
	 * @param rq The EhrPapTemplateRq including the PolicyTemplate.
	 * @param objTrans The transaction for logging.
	 * @return EhrPapTemplateRsp The response including the PolicySet instance.
	 * @throws Exception if error occurs
	 */
	private EhrPapTemplateRsp createTemplateInstance(EhrPapTemplateRq rq, Transaction objTrans) throws Exception
	{ 
		// The instance id is the current time in milliseconds as a decimal string, unlike the
		// fixed "dummyUUID" used when rebuilding instances from stored XML.
		Transaction tCreateTemplateInstance = objTrans.addChild("createTemplateInstance");
		PolicySet objTemplateInstance = 
			rq.getPolicyTemplate().createInstanceFromTemplate(System.currentTimeMillis() + "");
		tCreateTemplateInstance.stop();
		
		// Nothing is stored. The instance is only returned, and it reaches the repository later
		// through a submit.
		return new EhrPapTemplateRsp(objTemplateInstance);
	}
	
	//--------------------------------------------------------------------------------------------------------
	//---------LOAD LEGAL TEXT, XACML POLICY PRESETS + TEMPLATES---------
	//--------------------------------------------------------------------------------------------------------
	private SHandlerExecRspRq<EhrPapCfgRsp, EhrPapCfgRq> loadPapConfiguration =
		new SHandlerExecRspRq<EhrPapCfgRsp, EhrPapCfgRq>(this, "loadPapConfiguration")
	{
		protected EhrPapCfgRsp exec(EhrPapCfgRq rq, Transaction objTrans) throws Exception
		{
			return loadPapConfiguration(rq, objTrans);
		}
	};

	/**
	 * Returns the pAP's loadPapConfigurationExec attribute.
	 *
	 * @return The pAP's loadPapConfigurationExec attribute.
	 */
	public SHandlerExecRspRq<EhrPapCfgRsp, EhrPapCfgRq> getLoadPapConfigurationExec()
	{
		return loadPapConfiguration;
	}
	
	/**
	 * Loads the XACML policy presets + templates and the legal text from location defined
	 * in configuration file.
	 * 
	 * @param rq The EhrPapCfgRq
	 * @param objTrans The transaction for logging.
	 * @return EhrPapCfgRsp The response including status.
	 * @throws Exception if error occurs
	 */
	private EhrPapCfgRsp loadPapConfiguration(EhrPapCfgRq rq, Transaction objTrans) throws Exception
	{ 
		//---LOAD TEMPLATES, POLICY PRESETS---
		Transaction tLoadPapConfiguration = objTrans.addChild("loadPapConfiguration");
		// Presets and templates are loaded first. If this throws, the legal text is not reloaded.
		PapConfiguration.getInstance().loadPapConfiguration();
		tLoadPapConfiguration.stop();
		
		//---LOAD LEGAL TEXT---
		Transaction tLoadPapLegalText = objTrans.addChild("loadPapLegalText");
		// The legal text loaded here is what printConsent reads per language.
		PapConfiguration.getInstance().loadLegalText();
		tLoadPapLegalText.stop();
		
		// The response carries no data, so success means no exception was thrown.
		return new EhrPapCfgRsp();
	}
	
	//--------------------------------------------------------------------------------------------------------
	//---------SUBMIT XACML POLICY PRESETS---------
	//--------------------------------------------------------------------------------------------------------
	private SHandlerExecRspRq<EhrPapCfgRsp, EhrPapCfgRq> submitPolicyPresets =
		new SHandlerExecRspRq<EhrPapCfgRsp, EhrPapCfgRq>(this, "submitPolicyPresets")
	{
		protected EhrPapCfgRsp exec(EhrPapCfgRq rq, Transaction objTrans) throws Exception
		{
			return submitPolicyPresets(rq, objTrans);
		}
	};

	/**
	 * Returns the pAP's submitPolicyPresetsExec attribute.
	 *
	 * @return The pAP's submitPolicyPresetsExec attribute.
	 */
	public SHandlerExecRspRq<EhrPapCfgRsp, EhrPapCfgRq> getSubmitPolicyPresetsExec()
	{
		return submitPolicyPresets;
	}
	
	/**
	 * Submits the XACML policy presets to repository.
	 * 
	 * @param rq The EhrPapCfgRq.
	 * @param objTrans The transaction for logging.
	 * @return EhrPapCfgRsp The response including status.
	 * @throws Exception if error occurs
	 */
	private EhrPapCfgRsp submitPolicyPresets(EhrPapCfgRq rq, Transaction objTrans) throws Exception
	{ 
		Transaction tSubmitPolicyPresets = objTrans.addChild("submitPolicyPresets");
		// The presets held by PapConfiguration are submitted to the policy repository under the
		// session user's identity assertion, with the transaction passed in for logging.
		PapConfiguration.getInstance().submitPolicyPresetsInPolRep(
			objTrans, getSession().getUsr().getIdentityAssertion());
		tSubmitPolicyPresets.stop();
		
		// As with loading, an empty response signals success.
		return new EhrPapCfgRsp();
	}
}
