package com.lanbelor.ehr.base.plugin.pap.utilities;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.ehr.base.plugin.pap.data.EFAPermission;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRsp;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;
import com.lanbelor.ehr.base.plugin.pap.data.template.Environment;
import com.lanbelor.ehr.base.plugin.pap.data.template.Policy;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
import com.lanbelor.ehr.base.plugin.pap.data.template.Resource;
import com.lanbelor.ehr.base.plugin.pap.data.template.Subject;
import com.lanbelor.soap.util.UUID;
import com.lanbelor.soap.util.UUIDFactory;
import com.lanbelor.xds.codes.mapping.CodeItem;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EFAUtilities {

	private final static Logger sysLog = Logger.getLogger("EFAUtilities");

	/**
	 * sets the EFA permission values into the respective values of the policy set
	 * @param objTrans Transaction Log Object
	 * @param objPolicySet PolicySet
	 * @param objFolderCodeList Folder Code List to use as resource parameter
	 * @param objStakeholderList List of Stakeholder Permission Values
	 * @param objHealthRecordManagement Health Record Management Permission Values
	 * @param objPatientID Patient Identifier
	 * @param intValidityPeriodInDays Default Validity in Days from Current Date
	 * @param strHealthRecordManagementRole Designation of the Health Record Management Role
	 * @throws Exception
	 */
	public static void setPermissionValues(Transaction objTrans, PolicySet objPolicySet, List<IHEClassificationClientDto> objFolderCodeList, List<EFAPermission> objStakeholderList, EFAPermission objHealthRecordManagement, Identifier objPatientID, int intValidityPeriodInDays, String strHealthRecordManagementRole) throws Exception {
		
		//1) Set Patient ID and the Folder Code to use as Resource
		ArrayList<ConceptDescriptor> objCodedFolderCodeList = new ArrayList<ConceptDescriptor>();
		for (IHEClassificationClientDto objFolderCode : objFolderCodeList) {
			// Only the first schema entry is used, in two constructor arguments. An empty schema
			// array throws ArrayIndexOutOfBoundsException.
			objCodedFolderCodeList.add(new ConceptDescriptor(objFolderCode.getNodeRepresentation(), objFolderCode.getValue(), objFolderCode.getSchema()[0], objFolderCode.getSchema()[0]));
		}
		ArrayList<Resource> objResourceList = objPolicySet.getTarget().getResourceList();
		for (Resource objResource : objResourceList) {
			for (Attribute objAttr : objResource.getAttributeList()) {
				if (objAttr.getId().equals("code")) {
					// All "code" attributes receive the same list instance. Attributes with other
					// ids keep their template values.
					objAttr.setCodedValueList(objCodedFolderCodeList);
				} else if (objAttr.getId().equals("patient-id")) {
					objAttr.setInstanceIdentifier(objPatientID);
				}
			}
		}
		
		//2) Set Stakeholder Permissions
		Policy objPolicy = objPolicySet.getPolicyList().get(0);
		// If the list is null or empty, no clone is made and only the template policy is filled.
		if (objStakeholderList != null && objStakeholderList.size() > 0) {
			for (EFAPermission objPermission : objStakeholderList) {
				objTrans.addFinest("=== EFA Permission=" + objPermission + "\n");
				//Add new policy to be cloned from the first
				Policy objStakeholderPolicy = objPolicy.clone(); 
				// Each clone goes in at index 0 while objPolicy still points at the template, so
				// every clone copies the template and the template ends up last. For stakeholders
				// A, B, the resulting order is B, A, template.
				objPolicySet.getPolicyList().add(0, objStakeholderPolicy);
				//Cloned policy set as subject
				Subject objStakeholderSubject = objStakeholderPolicy.getTarget().getSubjectList().get(0);
				for (Attribute objAttr : objStakeholderSubject.getAttributeList()) {
					AuthorMetadataClientDto objStakeholder = objPermission.getPerson();
					if (objAttr.getId().equals("subject-id")) {
						objAttr.setValueList(objStakeholder.getPerson());
					} else if (objAttr.getId().equals("organization-id")) {
						objAttr.setValueList(objStakeholder.getInstitution());
					} else if (objAttr.getId().equals("role")) {
						// Only the first role is used. With no roles, the role attribute keeps the
						// value cloned from the template.
						if (objStakeholder.getRole().size() > 0) {
							String strRole = objStakeholder.getRole().get(0); //Currently getting only one role
							CodeItem objItem = CdaUtilities.getCodeItem("EFARoleMapping", strRole);
							if (objItem != null) {
								String strMappedRole = objItem.getValue();
								objTrans.addInfo("setPermissionValues: Mapping role '" + strRole + "' to '" + strMappedRole + "'.");
								// The mapped value replaces the role only when it is non-null and
								// non-empty.
								strRole = (strMappedRole != null && !strMappedRole.equals(""))?strMappedRole:strRole;	
							}
							objAttr.setValueList(strRole);
						}
					}
				}
				
				//Set Environment
				Environment objCurrentTimeEnvironment = objStakeholderPolicy.getTarget().getEnvironmentList().get(0);
				// The validity date is always written into the first attribute of the first
				// environment. A template without an environment or attribute throws
				// IndexOutOfBoundsException.
				Attribute objCurrentTimeAttr = objCurrentTimeEnvironment.getAttributeList().get(0); 
				objTrans.addFinest("Validity To=" + objPermission.getValidityTo());
				if (objPermission.getValidityTo() == null) {
					Calendar objCal = Calendar.getInstance();
					// The default expiry is the current time plus intValidityPeriodInDays calendar
					// days. For example, 30 gives an expiry 30 days from now, written as 14 digits
					// followed by "+0000" because the formatter uses UTC.
					objCal.add(Calendar.DATE, intValidityPeriodInDays);
					SimpleDateFormat objDateFormatter = new SimpleDateFormat("yyyyMMddHHmmssZ");
					objDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
					objCurrentTimeAttr.setValueList(objDateFormatter.format(objCal.getTime()));
				} else {
					objCurrentTimeAttr.setValueList(DateTimeUtilities.getDate(objPermission.getValidityTo(), "yyyyMMddHHmmssZ"));
				}
			}
		}

		//3) Set Healthrecord Management Permissions
		Subject objHealthMangementSubmitSubject = objPolicy.getTarget().getSubjectList().get(0);
		// This runs only after the stakeholder loop, because each clone copied the template before
		// the template's subject, resources and validity are changed below. Moving step 3 earlier
		// would carry health record management values into every stakeholder policy.
		objPolicySet.getTarget().getSubjectList().clear(); //Clear Subjects in policy set
		// This empties the template policy's own resources, so its resource matching rests on the
		// policy set target filled in step 1.
		objPolicy.getTarget().getResourceList().clear(); //Clear Resource in Policy and use only the one from policy set (this reads the folder code)
		objTrans.addFinest("=== Health Record Management=" + objHealthRecordManagement + "\n");
		// The template subject gets no subject-id value, only organization and role.
		for (Attribute objAttr : objHealthMangementSubmitSubject.getAttributeList()) {
			if (objAttr.getId().equals("organization-id")) {
				objAttr.setValueList(objHealthRecordManagement.getPerson().getInstitution());
			} else if (objAttr.getId().equals("role")) {
				objAttr.setValueList(strHealthRecordManagementRole);
			} 				
		}

		//Set Environment
		Environment objCurrentTimeEnvironment = objPolicy.getTarget().getEnvironmentList().get(0);
		Attribute objCurrentTimeAttr = objCurrentTimeEnvironment.getAttributeList().get(0); 
		objTrans.addFinest("Validity To=" + objHealthRecordManagement.getValidityTo());
		if (objHealthRecordManagement.getValidityTo() == null) {
			Calendar objCal = Calendar.getInstance();
			objCal.add(Calendar.DATE, intValidityPeriodInDays);
			SimpleDateFormat objDateFormatter = new SimpleDateFormat("yyyyMMddHHmmssZ");
			objDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			objCurrentTimeAttr.setValueList(objDateFormatter.format(objCal.getTime()));
		} else {
			objCurrentTimeAttr.setValueList(DateTimeUtilities.getDate(objHealthRecordManagement.getValidityTo(), "yyyyMMddHHmmssZ"));
		}
	}


	/**
	 * reads the EFA permission values from the policy set
	 * @param objTrans Transaction Log Object
	 * @param objPolicySet PolicySet
	 * @param strHealthRecordManagementRole Designation of the Role of the Health Record Management
	 * @return EFA Query Response Object which contains a list of stakeholders and a health record management person
	 * @throws Exception
	 */
	public static EFAQueryRsp readEFAPermissionValues(Transaction objTrans, PolicySet objPolicySet, String strHealthRecordManagementRole) throws Exception {
		//Create EFA Query Response Object
		EFAQueryRsp objEFAQueryRsp = new EFAQueryRsp(); 
		
		objTrans.addInfo("readEFAPermissionValues: Size of Policies=" + objPolicySet.getPolicyList().size());
		ArrayList<EFAPermission> objPermissionList = new ArrayList<EFAPermission>();
		// The list is set on the response before the loop fills it, so the response sees every
		// later addition.
		objEFAQueryRsp.setStakeholderList(objPermissionList);
		// Every policy becomes a permission. A policy whose mapped role equals
		// strHealthRecordManagementRole replaces the health record management entry, so the last
		// match wins, and no match leaves it unset. All other policies are added to the
		// stakeholder list.
		for (Policy objPolicy : objPolicySet.getPolicyList()) {
	
			// Each policy needs at least one subject, and only the first is read.
			Subject objSubject = objPolicy.getTarget().getSubjectList().get(0);
	
			EFAPermission objPermission = new EFAPermission();
			objPermission.setPerson(new AuthorMetadataClientDto());
			String strRole = null;
			for (Attribute objAttr : objSubject.getAttributeList()) {
				if (objAttr.getId().equals("organization-id")) {
					// The value list is passed as is, so a null list leaves the institution null.
					objPermission.getPerson().setInstitution(objAttr.getValueList() != null?objAttr.getValueList():null);
				} else if (objAttr.getId().equals("subject-id")) {
					if (objAttr.getValueList() != null && objAttr.getValueList().size() > 0)
						objPermission.getPerson().setPerson(objAttr.getValueList().get(0)); //Currently getting only one person
				} else if (objAttr.getId().equals("role")) {
					if (objAttr.getValueList() != null && objAttr.getValueList().size() > 0) {
						objPermission.getPerson().setRole(new ArrayList<String>());
						strRole = objAttr.getValueList().get(0); //Currently getting only one role
						//Map role via the EFA role mapping
						CodeItem objItem = CdaUtilities.getCodeItem("EFARoleMapping", strRole);
						if (objItem != null) {
							String strMappedRole = objItem.getValue();
							objTrans.addInfo("readEFAPermissionValues: Mapping role '" + strRole + "' to '" + strMappedRole + "'.");
							strRole = (strMappedRole != null && !strMappedRole.equals(""))?strMappedRole:strRole;	
						}
						// The role is mapped the same way as in setPermissionValues, so the
						// comparison with strHealthRecordManagementRole uses the mapped value.
						objPermission.getPerson().getRole().add(strRole);
					}
				}
			}
			
			//Check if the role of the person is match to the set role to identify if the person is the healthrecord management
			if (strRole != null && strRole.equals(strHealthRecordManagementRole)) 
				objEFAQueryRsp.setHealthRecordManagement(objPermission);
			else 
				objPermissionList.add(objPermission);
							
				//Get Environmental attribute to be used as Validto
			Environment objCurrentTimeEnvironment = objPolicy.getTarget().getEnvironmentList().get(0);
			Attribute objCurrentTimeAttr = objCurrentTimeEnvironment.getAttributeList().get(0);
			if (objCurrentTimeAttr.getValueList() != null && objCurrentTimeAttr.getValueList().size() > 0) {
				String strCurrentTime = objCurrentTimeAttr.getValueList().get(0);
				objTrans.addInfo("readEFAPermissionValues: Current Time=" + strCurrentTime);
				// Only the first value is parsed as the expiry. If there is none, validityTo stays
				// unset.
				objPermission.setValidityTo(DateTimeUtilities.getDate(strCurrentTime));
			}
			
	
		}
		
		objTrans.addFine("readEFAPermissionValues: StakeholderList=" + objEFAQueryRsp.getStakeholderList());
		objTrans.addFine("readEFAPermissionValues: Health Record Management=" + objEFAQueryRsp.getHealthRecordManagement());
		
		return objEFAQueryRsp;
	}
	

	/**
	 * extracts the policy from a parsed (XML) EPPC Document
	 * @param xmlEPPCDocument XML EPPC Document
	 * @return XML PolicySet
	 * @throws Exception
	 */
	public static Document extractPolicyFromEPPC(Document xmlEPPCDocument) throws Exception {
		if (xmlEPPCDocument == null)
			throw new Exception("EPPC Document is NULL. Cannot exract policy from EPPC.");
		
		//Check every "structuredBody/section/entry/observation/value" if it contains the PolicySet of EFA
		Element elemStructuredBody = XmlInspector.getSpecificElementByName(xmlEPPCDocument.getDocumentElement(), "structuredBody", "urn:hl7-org:v3", false);
		// Only entries under sections that carry both template ids are searched, across all
		// nesting levels.
		ArrayList<Element> objEntryList = getParentChild(elemStructuredBody, "section", "entry", "2.16.840.1.113883.3.445.17", "2.16.840.1.113883.3.445.4", false);
		for (Element elemEntry : objEntryList) {
			Element elemValue = XmlInspector.getSpecificElementByNameAndParent(elemEntry, "observation", "value", "urn:hl7-org:v3");
			if (elemValue != null) {
				// The first entry that has an observation value decides the result. Later entries
				// are never checked.
				String strPolicy = elemValue.getTextContent();
				//Remove cdata in text
				strPolicy = strPolicy.replace("<![CDATA[", "");
				strPolicy = strPolicy.replace("]]>", "");
				//Return policyset
				return new XmlReader().read(strPolicy);
			}				 			
		}
		// This is reached when no matching entry has an observation value, including when there
		// are no matching entries.
		throw new Exception("Unable to extract policy from EPPC.");
	}


	/**
	 * extracts the Consent Description from a parsed (XML) EPPC Document
	 * @param xmlEPPCDocument XML EPPC Document
	 * @return Consent Description
	 * @throws Exception
	 */
	public static String extractConsentDescriptionFromEPPC(Document xmlEPPCDocument) throws Exception {
		if (xmlEPPCDocument == null)
			throw new Exception("EPPC Document is NULL. Cannot exract policy from EPPC.");
		
		Element elemStructuredBody = XmlInspector.getSpecificElementByName(xmlEPPCDocument.getDocumentElement(), "structuredBody", "urn:hl7-org:v3", false);
		// Only the text of the first section is returned. Null means the document has none.
		Element elemText = XmlInspector.getSpecificElementByNameAndParent(elemStructuredBody, "section", "text", "urn:hl7-org:v3", true);
		if (elemText != null) {
			return elemText.getTextContent();
		}
	 		
		//If no result return null
		return null;
	}

	
	/**
	 * utility method to use to return an list of Child for a matched Parent-Child relationship based on 
	 * the Template Id that should be also contained within the Parent-Child tags 
	 * @param elemGrandParent Grand Parent
	 * @param strParentName Parent Name
	 * @param strChildName Child Name
	 * @param strParentTemplateId Parent Template ID
	 * @param strChildTemplateId Child Template ID
	 * @param bolOnlyFirstHierachy Indicates whether the search of the parent is only at the first level from grand parent or to all the children of grand parent
	 * @return List of Childs that is under the Parent 
	 * @throws Exception
	 */
	private static ArrayList<Element> getParentChild(Element elemGrandParent, String strParentName, String strChildName, String strParentTemplateId, String strChildTemplateId, boolean bolOnlyFirstHierachy) throws Exception {
		ArrayList<Element> objChildList = new ArrayList<Element>();
		ArrayList<Element> objParentList = new ArrayList<Element>();

		XmlInspector.getSpecificElementsByName(objParentList, elemGrandParent, strParentName, "urn:hl7-org:v3", bolOnlyFirstHierachy);
		for (int i=0; i<objParentList.size();i++) {
			Element elemParent = objParentList.get(i);
			
			//Check templateId of parent
			if (containsTemplateId(elemParent, strParentTemplateId)) {
				//Check templateId of child
				Element elemChild = XmlInspector.getSpecificElementByName(elemParent, strChildName, "urn:hl7-org:v3");
				// Only the first child with that name under each parent is checked.
				if (containsTemplateId(elemChild, strChildTemplateId))
					objChildList.add(elemChild); //Add Child to result list
			}						
		}		
		
		return objChildList;
	}

	/**
	 * verifies if the TemplateID is contained within the Parent element or not 
	 * @param elemParent Parent Element to search
	 * @param strTemplateId Template ID to find
	 * @return TRUE=contains the Template Id within the Parent Tag; FALSE otherwise
	 * @throws Exception
	 */
	private static boolean containsTemplateId(Element elemParent, String strTemplateId) throws Exception {
		//Skip if templateId to search is empty
		if (strTemplateId == null || strTemplateId.equals(""))
			return true;
		
		//Check if it has the Template Id else skip
		Element elemTemplateId = XmlInspector.getSpecificElementByNameAndAttribute(elemParent, "templateId", "urn:hl7-org:v3", "root", strTemplateId);
		// A null or empty template id above matches any element. Otherwise a templateId child
		// whose root equals the id is required.
		if (elemTemplateId != null)
			return true;
	
		return false;
	}

	/**
	 * creates a UUID
	 * @return String with the UUID informat without URN
	 * @throws Exception
	 */
	public static String createUUID() throws Exception {
		UUID uuid = UUIDFactory.getInstance().newUUID();		
		sysLog.info("** UUID: urn:uuid:" + uuid);
		// The "urn:uuid:" prefix appears only in the log, never in the returned string.
		return "" + uuid;
	}

}
