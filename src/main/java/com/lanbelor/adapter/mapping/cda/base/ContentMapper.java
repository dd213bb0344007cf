/*
 * Keeps two lookup tables loaded from XML files in a configuration directory. application.xml maps
 * identifier keys to Device objects, and organisation.xml maps keys to SpiritOrganisationClientDto
 * objects. The single instance from getInstance loads both files during construction. The
 * from...MapXml readers walk each entry element and build objects through fromApplicationXml,
 * fromOrganizationXml, fromIdentifierXml and fromConceptDescriptorXml. getApplication and
 * getOrganization answer lookups from these maps, reloadContentMapper replaces them by reading the
 * files again, and the to...MapXml methods turn a given map back into a Document with the same
 * entry layout.
 */
package com.lanbelor.adapter.mapping.cda.base;

import com.lanbelor.cda.base.CdaBaseContent;
import com.lanbelor.cda.base.data.Addr;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.xds.codes.mapping.HL7CodeMapper;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Single shared instance: the private constructor and the static field objContentMapperInstance
 * leave getInstance as the only way to create it, and the instance maps below are filled at
 * construction from files in ConfigDirectory.
 */
@SuppressWarnings("deprecation")
public class ContentMapper extends CdaBaseContent {

	
	//Members------------------------------------------------------
		public static final File ConfigDirectory = HL7CodeMapper.instance().getPropDir("contentMapping", "contentMapping", true);

		/**
		 * Field initializers run as part of the private constructor, so both files are read when
		 * the instance is first created; a missing file yields an empty map, while any exception
		 * thrown while reading an existing file escapes the constructor.
		 */
		private HashMap<String, Device> objApplicationMap = fromApplicationMapXml(ConfigDirectory.getAbsolutePath() + File.separator + "application.xml");
		private HashMap<String, SpiritOrganisationClientDto> objOrganizationMap = fromOrganizationMapXml(ConfigDirectory.getAbsolutePath() + File.separator + "organisation.xml");		
	
	//-------------------------------------------------------------
	
	
	//Internal ContentMapper Instance-------------------------------
		
		private static ContentMapper objContentMapperInstance;
		
	//----------------------------------------------------------------
	
	
	//Methods--------------------------------------------------------
		public synchronized static ContentMapper getInstance() {
			// Creation is guarded by the synchronized static method. If the constructor throws,
			// the error is printed and null is returned; the field stays null, so the next call
			// tries to load again.
			try {
				if (objContentMapperInstance == null) {
					objContentMapperInstance = new ContentMapper();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return objContentMapperInstance;
		}
	
		/**
		 * throws Exception is needed because the field initializers above run before this empty
		 * body and can throw.
		 */
		private ContentMapper() throws Exception {
			//Hidden constructor used for singleton pattern
		}//end ContentMapper------------------------------
		
		/**
		 * Writes a Device as an application element under elemParent and returns it; a null device
		 * adds nothing and returns null. getAddr() must not return null, because each address part
		 * is read from it. The organisation is written through toOrganizationXml.
		 */
		private Element toApplicationXml(Device objDevice, Element elemParent) throws Exception {
			Element elemDevice = null;
						
			if (objDevice != null) {
				Addr objAddr = objDevice.getAddr();
				
				elemDevice = (Element) appendElement(elemParent, "application");
				addAttribute(elemDevice, "classCode", objDevice.getClassCode());
				addAttribute(elemDevice, "typeCode", objDevice.getTypeCode());
				createIdentifier(elemDevice, "id", objDevice.getIdentifier());
				appendElement(elemDevice, "manufacturerModelName", objDevice.getManufacturerModelName());
				appendElement(elemDevice, "softwareName", objDevice.getSoftwareName());
				appendElement(elemDevice, "country", objAddr.getCountry());
				appendElement(elemDevice, "state", objAddr.getState());
				appendElement(elemDevice, "city", objAddr.getCity());
				appendElement(elemDevice, "postalCode", objAddr.getPostalCode());
				appendElement(elemDevice, "streetAddressLine", objAddr.getStreetAddress());
				appendElement(elemDevice, "telephoneNumber", objDevice.getTelephoneNumber());
				appendElement(elemDevice, "email", objDevice.getMailAddress());
				createConceptDescriptor(elemDevice, "code", objDevice.getCode());
				createConceptDescriptor(elemDevice, "functionCode", objDevice.getFunctionCode());
				toOrganizationXml(objDevice.getOrganization(), elemDevice);
			}
		
			return elemDevice;				
		}//end toApplicationXml-------------------------------------
		
		private Element toOrganizationXml(IOrganization objOrg, Element elemParent) throws Exception {
			Element elemOrganization = null;
			
			if (objOrg != null) {
				// Each organisation field is an array and only its first element is written, with
				// an empty string for a null or empty array: telephone numbers {"111","222"} write
				// "111" only. Locality goes into the state element and state into the city
				// element, and fromOrganizationXml reads them back the same way round, so a round
				// trip returns each value to its own field.
				String strState = (objOrg.getLocality() != null && objOrg.getLocality().length > 0) ? objOrg.getLocality()[0] : "";
				String strCity = (objOrg.getState() != null && objOrg.getState().length > 0) ? objOrg.getState()[0] : "";
				String strCountry = (objOrg.getCountry() != null && objOrg.getCountry().length > 0) ? objOrg.getCountry()[0] : "";
				String strPostalCode = (objOrg.getPostalCode() != null && objOrg.getPostalCode().length > 0) ? objOrg.getPostalCode()[0] : "";
				String strStreetAddress = (objOrg.getStreet() != null && objOrg.getStreet().length > 0) ? objOrg.getStreet()[0] : "";
				String strTelephoneNumber = (objOrg.getTelephoneNumber() != null && objOrg.getTelephoneNumber().length > 0) ? objOrg.getTelephoneNumber()[0] : "";
				
				elemOrganization = (Element) appendElement(elemParent, "organisation");
				// toIdentifierXml writes the oid element only when the identifier has a value, so
				// an organisation without one gets no oid child.
				toIdentifierXml(elemOrganization, "oid", new Identifier(objOrg.getOid(), objOrg.getOidExt()));
				appendElement(elemOrganization, "organisationName", objOrg.getOrganisationName());
				appendElement(elemOrganization, "state", strState);
				appendElement(elemOrganization, "city", strCity);
				appendElement(elemOrganization, "country", strCountry);
				appendElement(elemOrganization, "postalCode", strPostalCode);
				appendElement(elemOrganization, "streetAddressLine", strStreetAddress);
				appendElement(elemOrganization, "telephoneNumber", strTelephoneNumber);
				appendElement(elemOrganization, "email", objOrg.getEmail());
				
			}
			
			return elemOrganization;
		}//end toOrganizationXml---------------------------------------
		
		private void toIdentifierXml(Element elemParent, String strNodeName, Identifier objId)  throws Exception {
			if (objId != null && objId.hasValue()) {
				createIdentifier(elemParent, strNodeName, objId);
			}
		}//end toIdentifierXml-------------------------------------------------
		
		/**
		 * Emits one entry per map key, holding an identifier element with the key and then the
		 * application element; a null device leaves the entry with only its identifier. Entry
		 * order follows HashMap iteration, which is unspecified.
		 */
		public Document toApplicationMapXml(HashMap<String, Device> objApplicationMap) throws Exception {
			Document xmlApplications = createDocument("applications");
			Set<Map.Entry<String, Device>> objEntrySet = objApplicationMap.entrySet();
			Iterator<Map.Entry<String, Device>> objIterator = objEntrySet.iterator();
			
			while (objIterator.hasNext()) {
				Map.Entry<String, Device> objMapEntry = objIterator.next();
				Element elemEntry = (Element) appendElement(xmlApplications.getDocumentElement(), "entry");
				appendElement(elemEntry, "identifier", objMapEntry.getKey());
				toApplicationXml(objMapEntry.getValue(), elemEntry);
			}
			
			return xmlApplications;
		}//end toApplicationMapXml------------------------------
		
		public Document toOrganizationMapXml(HashMap<String,SpiritOrganisationClientDto> objOrganizationMap) throws Exception {
		  Document xmlOrganisations = createDocument ("organisations");
		  Set<Map.Entry<String, SpiritOrganisationClientDto>> objEntrySet = objOrganizationMap.entrySet();
		  Iterator<Map.Entry<String, SpiritOrganisationClientDto>> objIterator = objEntrySet.iterator();

		  while (objIterator.hasNext()) {
		    Map.Entry<String, SpiritOrganisationClientDto> objMapEntry = objIterator.next();
		    // Every key gets its own entry with a full organisation copy, even when several keys
		    // share one DTO as built by fromOrganizationMapXml; reading that output back gives one
		    // DTO per key instead of a shared one.
		    Element elemEntry = (Element) appendElement (xmlOrganisations.getDocumentElement(), "entry");
		    appendElement (elemEntry, "identifier", objMapEntry.getKey());
		    toOrganizationXml(objMapEntry.getValue(), elemEntry);
		  }
		return xmlOrganisations;
		}//end toOrganizationMapXml-------------------------------
		
		/**
		 * A null element gives null; otherwise the attributes are copied as read, and the
		 * assigningAuthorityName attribute fills the assigning authority.
		 */
		public Identifier fromIdentifierXml(Element elemId) throws Exception {
			Identifier objIdentifier = null;
			
			if (elemId != null) {
				objIdentifier = new Identifier();
				objIdentifier.setRoot(XmlInspector.getAttributeValue(elemId, "root"));
				objIdentifier.setExtension(XmlInspector.getAttributeValue(elemId, "extension"));
				objIdentifier.setAssigningAuthority(XmlInspector.getAttributeValue(elemId, "assigningAuthorityName"));
			}
			
			return objIdentifier;
		}//end fromIdentifierXml--------------------------
		
		/**
		 * A null element gives null; the displayName attribute fills the display field and the
		 * other four attributes map by name.
		 */
		public ConceptDescriptor fromConceptDescriptorXml(Element elemCode) throws Exception {
			ConceptDescriptor objConceptDescriptor = null;
			
			if (elemCode != null) {
				objConceptDescriptor = new ConceptDescriptor();
				objConceptDescriptor.setCode(XmlInspector.getAttributeValue(elemCode, "code"));
				objConceptDescriptor.setDisplay(XmlInspector.getAttributeValue(elemCode, "displayName"));
				objConceptDescriptor.setCodeSystem(XmlInspector.getAttributeValue(elemCode, "codeSystem"));
				objConceptDescriptor.setCodeSystemName(XmlInspector.getAttributeValue(elemCode, "codeSystemName"));
				objConceptDescriptor.setCodeSystemVersion(XmlInspector.getAttributeValue(elemCode, "codeSystemVersion"));
			}
			
			return objConceptDescriptor;
		}//end fromConceptDescriptorXml----------------------
		
		/**
		 * Reverse of toApplicationXml: attributes and child text fill a new Device and its Addr in
		 * place. Identifier, code, function code and organisation are set only when their child
		 * element exists, so the Device keeps its own defaults for missing ones.
		 */
		private Device fromApplicationXml(Element elemDevice) throws Exception {			
			Device objDevice = null;
			
			if (elemDevice != null) {
				objDevice = new Device();
				// getAddr() is used straight after new Device(), so the address setters below rely
				// on a new Device already holding an Addr.
				Addr objAddr = objDevice.getAddr();
				Element elemIdentifier, elemCode, elemFunctionCode;
				String strTypeCode, strClassCode;
				Node objOrgNode;
				
				strTypeCode = XmlInspector.getAttributeValue(elemDevice, "typeCode");
				objDevice.setTypeCode(strTypeCode);
				strClassCode = XmlInspector.getAttributeValue(elemDevice, "classCode");
				objDevice.setClassCode(strClassCode);
				elemIdentifier = XmlInspector.getSpecificElementByName(elemDevice, "id");
				if (elemIdentifier != null) {
					objDevice.setIdentifier(fromIdentifierXml(elemIdentifier));
				}
				objDevice.setManufacturerModelName(XmlInspector.getContentByElementName(elemDevice, "manufacturerModelName"));
				objDevice.setSoftwareName(XmlInspector.getContentByElementName(elemDevice, "softwareName"));
				objAddr.setCountry(XmlInspector.getContentByElementName(elemDevice, "country"));
				objAddr.setState(XmlInspector.getContentByElementName(elemDevice, "state"));
				objAddr.setCity(XmlInspector.getContentByElementName(elemDevice, "city"));
				objAddr.setPostalCode(XmlInspector.getContentByElementName(elemDevice, "postalCode"));
				objAddr.setStreetAddress(XmlInspector.getContentByElementName(elemDevice, "streetAddressLine"));
				objDevice.setTelephoneNumber(XmlInspector.getContentByElementName(elemDevice, "telephoneNumber"));
				objDevice.setMailAddress(XmlInspector.getContentByElementName(elemDevice, "email"));
				elemCode = XmlInspector.getSpecificElementByName(elemDevice, "code");
				if (elemCode != null) {
					objDevice.setCode(fromConceptDescriptorXml(elemCode));
				}
				elemFunctionCode = XmlInspector.getSpecificElementByName(elemDevice, "functionCode");
				if (elemFunctionCode != null) {
					objDevice.setFunctionCode(fromConceptDescriptorXml(elemFunctionCode));
				}
				
				objOrgNode = XmlInspector.getSpecificElementByName(elemDevice, "organisation");
				if (objOrgNode != null) {
					objDevice.setOrganization(fromOrganizationXml((Element) objOrgNode));				
				}
			}
					
			return objDevice;			
		}//end fromApplicationXml-----------------------------------------------------
		
		private SpiritOrganisationClientDto fromOrganizationXml(Element elemOrg) throws Exception {
			SpiritOrganisationClientDto objOrg = null;
			
			if (elemOrg != null) {
				// The state element is read into locality and city into state, matching the order
				// used by toOrganizationXml.
				String strLocality = XmlInspector.getContentByElementName(elemOrg, "state");
				String strState = XmlInspector.getContentByElementName(elemOrg, "city");
				String strCountry = XmlInspector.getContentByElementName(elemOrg, "country");
				String strPostalCode = XmlInspector.getContentByElementName(elemOrg, "postalCode");
				String strStreet = XmlInspector.getContentByElementName(elemOrg, "streetAddressLine");
				String strTelephoneNumber = XmlInspector.getContentByElementName(elemOrg, "telephoneNumber");
				
				objOrg = new SpiritOrganisationClientDto();
				setOID(XmlInspector.getSpecificElementByName(elemOrg, "oid"), objOrg);
				objOrg.setOrganisationName(XmlInspector.getContentByElementName(elemOrg, "organisationName"));
				// Missing or empty text becomes a null array, never an empty one, and a value
				// becomes a one-element array; a field that toOrganizationXml wrote as ""
				// therefore comes back null.
				objOrg.setLocality((strLocality != null && !strLocality.equals("")) ? new String[] {strLocality} : null);
				objOrg.setState((strState != null && !strState.equals("")) ? new String[] {strState} : null);
				objOrg.setCountry((strCountry != null && !strCountry.equals("")) ? new String[] {strCountry} : null);
				objOrg.setPostalCode((strPostalCode != null && !strPostalCode.equals("")) ? new String[] {strPostalCode} : null);
				objOrg.setStreet((strStreet != null && !strStreet.equals("")) ? new String[] {strStreet} : null);				
				objOrg.setTelephoneNumber((strTelephoneNumber != null && !strTelephoneNumber.equals("")) ? new String[] {strTelephoneNumber} : null);
				objOrg.setEmail(XmlInspector.getContentByElementName(elemOrg, "email"));
			}
					
			return objOrg;
		}//end fromOrganizationXml----------------------------------------------------
		
		/**
		 * Accepts two forms of oid: attributes parsed by fromIdentifierXml, used when hasValue()
		 * is true, or else the element's trimmed text. For example, text " 1.2.3 " sets oid
		 * "1.2.3" and leaves OidExt unset. A null element changes nothing.
		 */
		private void setOID(Element elemOID, SpiritOrganisationClientDto objOrg) throws Exception {
			if (elemOID != null) {
				Identifier objId = fromIdentifierXml(elemOID);
				if (objId != null && objId.hasValue()) {
					objOrg.setOid(objId.getRoot());
					objOrg.setOidExt(objId.getExtension());
				}
				else {
					String strTextContent = elemOID.getTextContent(); 
					strTextContent = (strTextContent != null) ? strTextContent.trim() : "";
					objOrg.setOid(strTextContent);
				}
			}
		}//end setOID-----------------------------------------------------------------
		
		/**
		 * A missing file is not an error and gives an empty map, so lookups simply return null;
		 * exceptions from reading an existing file propagate.
		 */
		private HashMap<String, Device> fromApplicationMapXml(String strApplicationsPath) throws Exception {
			File objFile = new File(strApplicationsPath);
			
			if (objFile.exists()) {
				Document xmlApplications = (new XmlReader()).read(objFile);
				return fromApplicationMapXml(xmlApplications);
			}
			else {
				//Create empty HashMap
				return new HashMap<String, Device>();
			}
		}//end fromApplicationMapXml------------------------------------------------------------
		
		/**
		 * Entries without an application element, or with a null or empty identifier, are skipped.
		 * Each entry gives one key, and a key repeated later in the file replaces the earlier
		 * device because put overwrites.
		 */
		private HashMap<String, Device> fromApplicationMapXml(Document xmlApplications) throws Exception {
			HashMap<String, Device> objApplicationMap = new HashMap<String, Device>();
			ArrayList<Node> objEntryList = new ArrayList<Node>();
			
			XmlInspector.getSpecificElementsByName(objEntryList, xmlApplications.getDocumentElement(), "entry");
			for(int i = 0; i < objEntryList.size(); i++) {
				Element elemEntry = (Element) objEntryList.get(i);
				
				Device objDevice = null;
				Node objDeviceNode = XmlInspector.getSpecificElementByName(elemEntry, "application");
				String strKey = XmlInspector.getContentByElementName(elemEntry, "identifier");
				
				if (objDeviceNode != null) {
					objDevice = fromApplicationXml((Element) objDeviceNode);
				}
				
				if (strKey != null && !strKey.equals("") && objDevice != null) {
					objApplicationMap.put(strKey, objDevice);
				}
			}
			
			return objApplicationMap;
		}//end fromApplicationMapXml---------------------------------------------------
		
		private HashMap<String, SpiritOrganisationClientDto> fromOrganizationMapXml(String strOrganisationsPath) throws Exception {
			File objFile = new File(strOrganisationsPath);
			
			if (objFile.exists()) {
				Document xmlOrganisations = (new XmlReader()).read(objFile);
				return fromOrganizationMapXml(xmlOrganisations);
			}
			else {
				//Create empty HashMap
				return new HashMap<String, SpiritOrganisationClientDto>();
			}
		}//end fromOrganizationMapXml-------------------------------------------------------------
		
		/**
		 * Unlike applications, an organisation entry may list several identifier elements, and
		 * each non-empty one maps to the same DTO instance, so a change made through one key shows
		 * through all of them. Keys are the raw, untrimmed text, so " X" and "X" are different
		 * keys, and a key repeated in a later entry replaces the earlier one.
		 */
		private HashMap<String, SpiritOrganisationClientDto> fromOrganizationMapXml(Document xmlOrganisations) throws Exception {
			HashMap<String, SpiritOrganisationClientDto> objOrganizationMap = new HashMap<String, SpiritOrganisationClientDto>();
			ArrayList<Node> objEntryList = new ArrayList<Node>();
			
			XmlInspector.getSpecificElementsByName(objEntryList, xmlOrganisations.getDocumentElement(), "entry");
			for(int i = 0; i < objEntryList.size(); i++) {
				Element elemEntry = (Element) objEntryList.get(i);
				
				SpiritOrganisationClientDto objOrg = null;
				Node objOrgNode = XmlInspector.getSpecificElementByName(elemEntry, "organisation");
				ArrayList<Node> objIdentifierList = new ArrayList<Node>();
				
				XmlInspector.getSpecificElementsByName(objIdentifierList, elemEntry, "identifier");
				
				if (objOrgNode != null) {
					objOrg = fromOrganizationXml((Element) objOrgNode);
				}
				
				Iterator<Node> objIdentifierIter = objIdentifierList.iterator();
				while (objIdentifierIter.hasNext()) {
					Node objIdentifier = objIdentifierIter.next();
					String strKey = objIdentifier.getTextContent();
					
					if (strKey != null && !strKey.equals("") && objOrg != null) {
						objOrganizationMap.put(strKey, objOrg);
					}					
				}
			}
			
			return objOrganizationMap;
		}//end fromOrganizationMapXml--------------------------------------------------
		
	//------------------------------------------------------------	
		
	//Updated Mappings!--------------------------------------------------------------
		
		public void reloadContentMapper() throws Exception {
			// The application map is replaced before the organisation file is read, so if that
			// second read throws, the new applications stay in place beside the old organisations.
			objApplicationMap = fromApplicationMapXml(ConfigDirectory.getAbsolutePath() + File.separator + "application.xml");
			objOrganizationMap = fromOrganizationMapXml(ConfigDirectory.getAbsolutePath() + File.separator + "organisation.xml");				
		}//end reloadContentMapper
		
	//-------------------------------------------------------------------------------
	
	//returns an application with a given identifier----------------
		
		public Device getApplication(String strIdentifier) {
			// Returns null for an unknown identifier; a null identifier also gives null because
			// the loaders never store a null or empty key.
			Device objDevice = null;
			
			if (objApplicationMap != null) {
				objDevice = objApplicationMap.get(strIdentifier);
			}
			
			return objDevice;		
		}//end getApplication--------------------------------
		
	//-------------------------------------------------------
	
	//returns an organization with a given identifier---------------
		
		public SpiritOrganisationClientDto getOrganization(String strIdentifier) {
			// Lookup uses the exact key text from organisation.xml; keys from the same entry
			// return the same object.
			SpiritOrganisationClientDto objOrg = null;
			
			if (objOrganizationMap != null) {
				objOrg = objOrganizationMap.get(strIdentifier);
			}
			
			return objOrg;
		}//end getOrganization------------------------------
		
	//-------------------------------------------------------
	
}//end ContentMapper
