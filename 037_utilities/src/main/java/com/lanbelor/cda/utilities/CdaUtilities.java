package com.lanbelor.cda.utilities;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.ValueInterval;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.constant.EnumStatusCode;
import com.lanbelor.soap.util.UUIDFactory;
import com.lanbelor.translation.Translation;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.codes.mapping.CodeItem;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.lanbelor.xds.codes.mapping.GlobalCodeMapper;
import com.lanbelor.xds.util.OIDFactory;
import com.lanbelor.xml.inspection.XmlInspector;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents cda utilities functions
 *  
 * @see Element
 * @see Node
 * 
 */

public class CdaUtilities
{
	private static final Logger sysLog = Logger.getLogger("CdaUtilities");
	
	
	/**
	 * This functions creates an copy from an arraylist. 
	 * @param objNodeList the arraylist to copy
	 * @return objCopiedNodeList the arraylist copy
	 * @see ArrayList
	 * @throws Exception
	 */
	public static ArrayList<Node> copyArrayList(ArrayList<Node> objNodeList) throws Exception
	{
		// The copy is shallow. The same Node references are shared with the source list, and a
		// null list throws.
		ArrayList<Node> objCopiedNodeList = new ArrayList<Node>();
		for(int j=0; j < objNodeList.size(); j++)
		{
			objCopiedNodeList.add(objNodeList.get(j));
		}
		return objCopiedNodeList;
	}
	
	/**
	 * This functions converts an arraylist to an string array
	 * @param objList The arraylist, which is to convert
	 * @return strArray The string array created from the arraylist
	 * @see ArrayList
	 * @throws Exception
	 */
	public static String[] list2Array(ArrayList<String> objList) throws Exception 
	{
		String[] strArray = null;
		// Null and empty lists both return null rather than an empty array.
		if(objList != null && objList.size()> 0)
		{
			strArray = new String[objList.size()];
			for(int i=0; i < objList.size(); i++)
			{
				strArray[i] = objList.get(i);
			}
		}
		return strArray;
	}
	
	/**
	 * This funtion calls the OIDFactory to generate an OID
	 * @return the generated oid
	 * @see OIDFactory
	 */
	public static String generateOID()
	{
		return OIDFactory.getInstance().newOID();
	}

	/**
	 * This function calls the UUIDFactory to generate an UUID
	 * @return the generated UUID
	 * @throws Exception 
	 */
	public static String generateUUID() throws Exception
	{
		return ""+UUIDFactory.getInstance().newUUID();
	}

	/**
	 * This function calls the UUIDFactory to generate an UUID with the prefix "urn:uuid:"
	 * @return the generated UUID as URN
	 * @throws Exception 
	 */
	public static String generateUUID_URN() throws Exception
	{
		return "urn:uuid:"+UUIDFactory.getInstance().newUUID();
	}
	
	/**
	 * This funtion adds/appends a string to a given string
	 * @param strTextBlock String to which to add
	 * @param strTextToAppend String which to add
	 * @param strDelimiter String delimiter between string and string to append
	 * @return strTextBlock appended string
	 */
	public static String appendText(String strTextBlock, String strTextToAppend, String strDelimiter)
	{
		if(strTextBlock != null && !strTextBlock.equals(""))
		{
			if(strTextToAppend != null && !strTextToAppend.equals(""))
			{
				strTextBlock += strDelimiter + strTextToAppend;
			}
		}
		else
		{
			// Example: ("a", "b", ", ") gives "a, b", while ("", "b", ", ") and (null, "b", ", ")
			// both give "b". The delimiter is added only when both sides are non-empty, and a null
			// or empty result becomes "".
			strTextBlock = (strTextToAppend != null)?strTextToAppend:"";
		}
		return strTextBlock;
	}
	
	/**
	 * This function delivers a valueset Code by language and code.
	 * @param strLanguage code for the language
	 * @param strCode code value to search for
	 */
	public static Code getCode(	CodeSystemDef objCodeSystemDef,
								SchemeSetDefinition objSchemeSetDefinition,
								String strLanguage, 
								String strCode) throws CodeSystemException
	{
		Code objCode = null;
		// A null or empty code returns null without touching the scheme set. A missing scheme set
		// throws. A present set without the code returns whatever SchemeSet.getCode gives.
		if(strCode != null && !strCode.equals(""))
		{
			SchemeSetAccess objSchemeSetAccess = new SchemeSetAccess(objCodeSystemDef, strLanguage);
			SchemeSetSystem objSchemeSetSystem = (SchemeSetSystem)objSchemeSetAccess.cs();
			SchemeSet objSchemeSet = objSchemeSetSystem.schemeSetNN(objSchemeSetDefinition);
			if(objSchemeSet != null)
			{
				objCode = objSchemeSet.getCode(strCode);
			}
			else
			{
				throw new CodeSystemException("Code (" + strCode + ") not found in CodeSystem (" + objSchemeSetDefinition.getCSDefinition() + ")");
			}
		}
		return objCode;
	}
	public static Code getCode(	
			SchemeSetDefinition objSchemeSetDefinition,
			String strLanguage, 
			String strCode) throws Exception
	{
		// The CodeSystemDef is resolved from the definition's own getCSDefinition() name.
		return getCode(CodeSystemDef.valueOf(objSchemeSetDefinition.getCSDefinition()), objSchemeSetDefinition, strLanguage, strCode);
	}

	
	/**
	 * This function delivers an CodeItem of a specific CodeMap
	 * @param strCodeMap CodeMap to search in 
	 * @param strCode the code to search for
	 * @throws Exception
	 */
	@Deprecated
	public static CodeItem getCodeItem(String strCodeMap, String strCode, boolean bolMapNotNull) throws Exception
	{
		if(strCode != null && !strCode.equals("") && strCodeMap != null && !strCodeMap.equals(""))
		{
			CodeMap objMap = GlobalCodeMapper.getCodeMapper().getCodeMap(strCodeMap);
			
			if (objMap != null) {
				CodeItem objCodeItem = (CodeItem) objMap.get(strCode);
				// The item's own code system and name take precedence, and the map-level values
				// fill in only when the item's values are empty.
				if (objCodeItem != null) {
				    // Additionally set OID and name of the code system
					objCodeItem.setCodeSystem(getCodeSystem(objMap, objCodeItem));
					objCodeItem.setCodeSystemName(getCodeSystemName(objMap, objCodeItem));
				}
				return objCodeItem;
			} else {
				// bolMapNotNull chooses between a logged warning with a null return and an
				// exception when the map is missing.
				if(!bolMapNotNull)
				{
					sysLog.warn("No CodeMap '" + strCodeMap + "' available.");
					return null;
				}
				else
				{
					throw new Exception("No CodeMap '" + strCodeMap + "' available.");
				}
			}

		}
		else
		{
			return null;
		}
	}

	@Deprecated
	public static Set<String> getCodeMapKeys(String strCodeMap, boolean bolMapNotNull) throws Exception {
		CodeMap objMap = GlobalCodeMapper.getCodeMapper().getCodeMap(strCodeMap);

		if (objMap != null) {
			return objMap.keySet();
		} else {
			if(!bolMapNotNull) {
				sysLog.warn("No CodeMap '" + strCodeMap + "' available.");
				return null;
			} else {
				throw new Exception("No CodeMap '" + strCodeMap + "' available.");
			}
		}
	}

	/**
	 * Get the value of the associated hl7 code item key
	 * @param strMappingCodeMap CodeMap key to search for
	 * @param strCode hl7 code to get the corresponding value for
	 * @return The mapped value or an empty string
	 * @throws Exception 
	 */
	@Deprecated
	public static String getMappedValue(String strMappingCodeMap, String strCode) throws Exception
	{
		CodeItem objCodeItem = getCodeItem(strMappingCodeMap, strCode);
		// A missing map or an unknown code both give "" because the non-throwing lookup is used.
		return (objCodeItem != null)?objCodeItem.getValue():"";
	}

	@Deprecated
	public static CodeItem getCodeItem(String strCodeMap, String strCode) throws Exception
	{
		return getCodeItem(strCodeMap, strCode, false);
	}

	/**
	 * This function delivers the code system of an code map
	 * @param strCodeMapType CodeMap to search in
	 * @throws Exception
	 */
	@Deprecated
	public static String getCodeSystem(String strCodeMapType) throws Exception
	{
		CodeMap objMap = GlobalCodeMapper.getCodeMapper().getCodeMap(strCodeMapType);
		if(objMap != null && objMap.getCodeSystem() != null && !objMap.getCodeSystem().equals(""))
		{
			return objMap.getCodeSystem();
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * This function delivers the code system value of an code item
	 * @param objMap CodeMap to search in
	 * @param objCodeItem CodeItem to search for
	 * @throws Exception
	 */
	@Deprecated
	private static String getCodeSystem(CodeMap objMap, CodeItem objCodeItem) throws Exception
	{
		if (objCodeItem != null
		&& objCodeItem.getCodeSystem() != null 
		&& !objCodeItem.getCodeSystem().equals("")) {
			return objCodeItem.getCodeSystem();
		} else if (objMap != null 
		&& objMap.getCodeSystem() != null 
		&& !objMap.getCodeSystem().equals("")) {
			return objMap.getCodeSystem();
		} else {
			return "";
		}
	}
	
	/**
	 * This function delivers the code system name of an code item
	 * @param objMap CodeMap to search in
	 * @param objCodeItem CodeItem to search for
	 * @throws Exception
	 */
	@Deprecated
	private static String getCodeSystemName(CodeMap objMap, CodeItem objCodeItem) throws Exception
	{
		if (objCodeItem != null
		&& objCodeItem.getCodeSystemName() != null 
		&& !objCodeItem.getCodeSystemName().equals("")) {
			return objCodeItem.getCodeSystemName();
		} else if (objMap != null 
		&& objMap.getCodeSystemName() != null 
		&& !objMap.getCodeSystemName().equals("")) {
			return objMap.getCodeSystemName();
		} else {
			return "";
		}
	}
	
	/**
	 * Get the display for a given key of the hl7 "ValueSet"
	 * @param objCSDef code system definition to get the data from
	 * @param strLanguage to get the language out 
	 * @param strKey key to search for
	 */
	@Deprecated
	public static String getDisplayFromValueSet(CodeSystemDef objCSDef, SchemeSetDefinition objSchemeSet, String strLanguage, String strKey) throws Exception{
		// The key itself is returned when it is empty or when no code is found for it.
		String strDisplay = strKey;
		if(strKey != null && !strKey.equals(""))
		{
			SchemeSetAccess objCSAccess = new SchemeSetAccess(objCSDef, strLanguage);
			Code objCode = ((SchemeSetSystem)objCSAccess.cs()).code(objSchemeSet, strKey);
			strDisplay = (objCode == null)?strKey:objCode.getDisplay();
		}
		return strDisplay;
	}
	
	
	/** 
	 * This function creates an identifier object
	 * @param elemIdentifier Element to read out
	 * @return the created identifier object
	 */
	public static Identifier createIdentifer(Element elemIdentifier) throws Exception
	{
		String strRoot = XmlInspector.getAttributeValue(elemIdentifier, "root");
		String strExtension = XmlInspector.getAttributeValue(elemIdentifier, "extension");
		String strAssigningAuthorityName = XmlInspector.getAttributeValue(elemIdentifier, "assigningAuthorityName");
		
		Identifier objId = new Identifier(strRoot, strExtension, strAssigningAuthorityName);
		// Null is returned instead of an identifier without a value.
		return (objId.hasValue())? objId : null;
	}
	
	
	/** 
	 * This function creates an identifier object from a given root and extension
	 * @param strRoot root attribute
	 * @param strExtension extension attribute
	 * @return the created identifier object
	 */
	public static Identifier createIdentifer(String strRoot, String strExtension) throws Exception
	{
		Identifier objId = new Identifier(strRoot, strExtension);
		return (objId.hasValue())? objId : null;
	}
	
	/**
	 * This function delivers an conceptDescriptor object from an element
	 * the element must at least contain code, codeSystem or displayName
	 * @param elemConceptDescriptor Element to read out
	 * @return the conceptDescriptopr object created from the element
	 */
	public static ConceptDescriptor createConceptDescriptor(Element elemConceptDescriptor) throws Exception
	{
		ConceptDescriptor objConceptDescriptor = null;
		
		// A null element gives null. Any other element gives a descriptor, even when none of the
		// attributes are present.
		if(elemConceptDescriptor != null)
		{
			objConceptDescriptor = new ConceptDescriptor();

			objConceptDescriptor.setCode(XmlInspector.getAttributeValue(elemConceptDescriptor, "code"));
			objConceptDescriptor.setDisplay(XmlInspector.getAttributeValue(elemConceptDescriptor, "displayName"));
			objConceptDescriptor.setCodeSystem(XmlInspector.getAttributeValue(elemConceptDescriptor, "codeSystem"));
			objConceptDescriptor.setCodeSystemName(XmlInspector.getAttributeValue(elemConceptDescriptor, "codeSystemName"));
		}
		
		return objConceptDescriptor;
	}
	
	public static ConceptDescriptor createConceptDescriptor(SchemeSetDefinition objSchemeSetDefinition, String strLanguage, String strCode) throws Exception
	{
		ConceptDescriptor objConceptDescriptor = new ConceptDescriptor(strCode);
		Code objCode = getCode(objSchemeSetDefinition, strLanguage, strCode);
		if(objCode != null)
		{
			objConceptDescriptor.setDisplay((objCode.getDisplay() != null)?objCode.getDisplay():"");
			objConceptDescriptor.setCodeSystem(objCode.codeSystem().code());
			objConceptDescriptor.setCodeSystemName(objCode.codeSystem().name());
		}
		return objConceptDescriptor;
	}
	
	@Deprecated
	public static ConceptDescriptor createConceptDescriptor(String strCodeMapType, String strCode) throws Exception
	{
		ConceptDescriptor objConceptDescriptor = new ConceptDescriptor(strCode);
		// Passing true makes a missing code map throw, but an unknown code still returns the
		// descriptor with only the code set.
		CodeItem objCodeItem = getCodeItem(strCodeMapType, strCode, true);
		if(objCodeItem != null)
		{
			objConceptDescriptor.setDisplay((objCodeItem.getDisplay() != null)?objCodeItem.getDisplay():"");
			objConceptDescriptor.setCodeSystem(objCodeItem.getCodeSystem());
			objConceptDescriptor.setCodeSystemName(objCodeItem.getCodeSystemName());
		}
		return objConceptDescriptor;
	}

	/**
	 * Creates a ConceptDescriptor consisting of a code and a display.
	 **/	
	@Deprecated
	public static ConceptDescriptor createConceptDescriptor(String strCode, String strDisplay, String strLanguageCode, String strHL7CodeSystemName) throws Exception
	{
		if((strCode != null && !strCode.equals("")) || (strDisplay != null && !strDisplay.equals("")))
		{
			// The display falls back to the code, so at least one of the two is non-empty in the
			// result.
			strDisplay = (strDisplay != null && !strDisplay.equals(""))?strDisplay:strCode;
			ConceptDescriptor objConceptDescriptor = new ConceptDescriptor(strCode, strDisplay);
			objConceptDescriptor.setCodeSystemName(strHL7CodeSystemName);
			if(strHL7CodeSystemName != null && !strHL7CodeSystemName.equals(""))
			{
				// The HL7 code system name is used as a key into HL7CodeSystem to find the code
				// system OID. The passed name is kept unless the lookup supplies a non-empty one.
				Code objCode = getCode(SchemeSetDefinition.HL7CodeSystem, strLanguageCode, strHL7CodeSystemName);
				if(objCode != null)
				{
					objConceptDescriptor.setCodeSystem(objCode.codeSystem().code());
					if(objCode.codeSystem().name() != null && !objCode.codeSystem().name().equals(""))
					{
						objConceptDescriptor.setCodeSystemName(objCode.codeSystem().name());
					}
				}
			}
			return objConceptDescriptor;
		}
		else
		{
			// Null is returned only when both the code and the display are null or empty.
			return null;
		}
	}
	
	/**
	 * This function checks if an ConceptDescriptor object is in an array of ConceptDescriptor objects.
	 * The first match is sufficient.
	 * @param objCodeArray Code into which to search
	 * @param objCode searched Code
	 * @return boolean
	 */
	public static boolean containsSpecificConceptDescriptor(ConceptDescriptor[] objCodeArray, ConceptDescriptor objCode)
	{
		if(objCodeArray != null)
		{
			for(ConceptDescriptor objEmbeddedCode : objCodeArray)
			{
				// The first match by compareTo returning 0 ends the search. A null array returns
				// false.
				if(objEmbeddedCode.compareTo(objCode) == 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This function delivers a ValueInterval 
	 * @param strLowValue content of an Value Low tag (usage not).
	 * @param strHighValue content of an Value High tag (usage mandatory).
	 * @param objUnit content of an Unit tag.
	 * @param strDataType the data type of the low and high values
	 * @return the created valueInterval object
	 */
	public static ValueInterval createValueInterval(String strLowValue, String strHighValue, ConceptDescriptor objUnit, String strDataType) throws Exception
	{
		ValueInterval objValueInterval = null;
		
		Value objLowValue = null;
		if(strLowValue != null && !strLowValue.equals(""))
		{
			objLowValue = new Value();
			objLowValue.setDataType(strDataType);
			// The raw string serves as both the code and the display. Both bounds share the same
			// unit object and data type.
			objLowValue.setValue(new ConceptDescriptor(strLowValue, strLowValue));
			objLowValue.setUnit(objUnit);
		}

		Value objHighValue = null;
		if(strHighValue != null && !strHighValue.equals(""))
		{
			objHighValue = new Value();
			objHighValue.setDataType(strDataType);
			objHighValue.setValue(new ConceptDescriptor(strHighValue, strHighValue));
			objHighValue.setUnit(objUnit);
		}
		
		// The interval is null only when both bounds are empty. Either bound alone is enough.
		if(objLowValue != null || objHighValue != null)
		{
			objValueInterval = new ValueInterval(objLowValue, objHighValue);
		}
		
		return objValueInterval;
	}

	/**
	 * This function sets the code system and code system name if they are not already set
	 * @param objBPPCPolicy the policy object
	 * @param strDefaultCodeSystem the default code system to set, if not set
	 * @param strDefaultCodeSystemName the default code system name to set, if not set
	 */
	public static void setPolicyCodeSystem(BPPCPolicy objBPPCPolicy, String strDefaultCodeSystem, String strDefaultCodeSystemName)
	{
		// If either the code system or its name is missing, both are overwritten. A present code
		// system with a missing name is therefore replaced as well.
		if(objBPPCPolicy.getCodeSystem() == null || objBPPCPolicy.getCodeSystem().equals("") || 
				objBPPCPolicy.getCodeSystemName() == null || objBPPCPolicy.getCodeSystemName().equals(""))
		{
			objBPPCPolicy.setCodeSystem(strDefaultCodeSystem);
			objBPPCPolicy.setCodeSystemName(strDefaultCodeSystemName);
		}
	}
	
	/**
	 * This function translates the HL7 statusCode of an order/prescription to a CDA statusCode. If no CDA statusCode can be found the given default statusCode is retuned.
	 * @param strHL7OrderStatusCode the HL7 statusCode of an order
	 * @param enumDefaultStatusCode the statusCode to return if no mapping exists
	 * @return the CDA statusCode
	 */
	public static EnumStatusCode getStatusCode(String strHL7OrderStatusCode, EnumStatusCode enumDefaultStatusCode) throws Exception
	{
		if(strHL7OrderStatusCode != null && !strHL7OrderStatusCode.equals(""))
		{
			// Matching is case-sensitive, unlike getCdaDataType. An unknown code is logged at
			// error level, and an empty code at warning level. Both return the default.
			if(strHL7OrderStatusCode.equals("CA") || strHL7OrderStatusCode.equals("X") || strHL7OrderStatusCode.equals("D"))
			{
				return EnumStatusCode.Aborted;
			}
			else if(strHL7OrderStatusCode.equals("RP"))
			{
				return EnumStatusCode.Obsolete;
			}
			else if(strHL7OrderStatusCode.equals("CM") || strHL7OrderStatusCode.equals("F") || strHL7OrderStatusCode.equals("C"))
			{
				return EnumStatusCode.Completed;
			}
			else
			{
				sysLog.error("getStatusCode: HL7 order statusCode '"+strHL7OrderStatusCode+"' is not defined for CDA statusCode.");
				return enumDefaultStatusCode;
			}
		}
		else
		{
			sysLog.warn("getStatusCode: No HL7 statusCode is given. Set default CDA statusCode '"+enumDefaultStatusCode+"'.");
			return enumDefaultStatusCode;
		}
	}

	/**
	 * This function returns the corresponding CDA dataType for the HL7 dataType of the Value in the OBX. 
	 * If no CDA dataType can be found an empty string is retuned.
	 * @param strHL7DataType the HL7 dataType
	 * @return the CDA dataType
	 */
	public static String getCdaDataType(String strHL7DataType) throws Exception
	{
		if(strHL7DataType != null && !strHL7DataType.equals(""))
		{
			if(strHL7DataType.equalsIgnoreCase("ST"))
			{
				return "ST";
			}
			else if(strHL7DataType.equalsIgnoreCase("ED"))
			{
				return "ED";
			}
			else if(strHL7DataType.equalsIgnoreCase("NM"))
			{
				// HL7 NM maps to PQ and CE maps to CD. ST, ED and TS keep their names, and
				// anything else gives "".
				return "PQ";
			}
			else if(strHL7DataType.equalsIgnoreCase("CE"))
			{
				return "CD";
			}
			else if(strHL7DataType.equalsIgnoreCase("TS"))
			{
				return "TS";
			}
			else
			{
				sysLog.warn("getCdaDataType: HL7 dataType '"+strHL7DataType+"' is not defined for CDA dataType.");
				return "";
			}
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * This function returns the corresponding CDA practiceSettingCode for the HL7 practiceSettingCode. 
	 * If no CDA practiceSettingCode can be found an empty string is retuned.
	 * @param strHL7PracticeSettingCode the HL7 practiceSettingCode
	 * @return the CDA practiceSettingCode
	 */
	@Deprecated
	public static String getPracticeSettingCode(String strHL7PracticeSettingCode, String strLanguageCode) throws Exception
	{
		if(strHL7PracticeSettingCode != null && !strHL7PracticeSettingCode.equals("")) {
			System.out.println("PracticeSettingCode=" + strHL7PracticeSettingCode);
			SchemeSet objKeySet = GlobalCodeMapper.getSchemeSet(SchemeSetDefinition.HL7PracticeSettingCode);
			String strMatchPattern = null;
			// Each key in the scheme set is a regular expression tested against the whole input,
			// and the first match wins. With no match, the pattern stays null, and the lookup
			// below receives a null code.
			for (Code code : objKeySet.getCodes()) {
				String strKey = code.getCode();
				System.out.println("check key=" + strKey);
				boolean bolMatches = strHL7PracticeSettingCode.matches(strKey);
				if (bolMatches) {
					System.out.println("Key matches... " + strKey);
					strMatchPattern = strKey;
					break;
				}
			}
			Code objCodeItem = getCode(SchemeSetDefinition.HL7PracticeSettingCode, strLanguageCode, strMatchPattern);
			return (objCodeItem != null)?objCodeItem.getValue():"";
		}
		else
		{
			// Null or empty input returns null here, while an unmatched code returns "".
			return null;
		}
	}
	
	/**
	 * This function returns the corresponding CDA typeCode for the HL7 document type code. 
	 * If no CDA typeCode can be found an empty string is retuned.
	 * @param strHL7DocumentTypeCode the HL7 document type code
	 * @return the CDA typeCode
	 */
	public static String getDocumentTypeCode(String strHL7DocumentTypeCode, String strLanguageCode) throws Exception
	{
		// This is a two-stage lookup. The HL7 document type maps to a value, and that value is
		// then looked up as a key in TypeCodes, whose code is returned. A miss at either stage
		// gives "".
		Code objHL7Code = getCode(SchemeSetDefinition.HL7DocumentTypeCode, strLanguageCode, strHL7DocumentTypeCode);
		String strTypeCode = (objHL7Code != null)?objHL7Code.getValue():"";

		if(strTypeCode != null && !strTypeCode.equals(""))
		{
			Code objXDSCode = getCode(SchemeSetDefinition.TypeCodes, strLanguageCode, strTypeCode);
			strTypeCode = (objXDSCode != null)?objXDSCode.getCode():""; 
		}
		
		return strTypeCode;
	}
	
	/**
	 * This function returns the PriorityOrder for a section with a specific sectionCode. 
	 * If no CDA sectionCode can be found the given default value for PriorityOrder is returned.
	 * @param objSectionCode the CDA sectionCode object including a code and/or a display
	 * @param intDefaultPriorityOrder the default value for priority order
	 * @return the PriorityOrder as int
	 */
	@SuppressWarnings("unused")
	public static int getPriorityOrder(ConceptDescriptor objSectionCode, String strLanguageCode, int intDefaultPriorityOrder) throws Exception
	{
		if(objSectionCode != null && objSectionCode.hasValue())
		{
			String strPriorityOrder = "";
			if(objSectionCode.getCode() != null && !objSectionCode.getCode().equals(""))
			{
				// This is the same code-then-display fallback as getMappedCode. A value that does
				// not parse as an integer is logged, and the default is returned.
				Code code = getCode(SchemeSetDefinition.SectionPriorityOrder, strLanguageCode, objSectionCode.getCode());
				strPriorityOrder = (code != null)?code.getValue():"";
			}
			if((strPriorityOrder == null || strPriorityOrder.equals("")) && objSectionCode.getDisplay() != null && !objSectionCode.getDisplay().equals(""))
			{
				Code code = getCode(SchemeSetDefinition.SectionPriorityOrder, strLanguageCode, objSectionCode.getDisplay());
				strPriorityOrder = (code != null)?code.getValue():"";
			}
			
			if(strPriorityOrder != null && !strPriorityOrder.equals(""))
			{
				try
				{
					return Integer.parseInt(strPriorityOrder);
				}
				catch(Exception e)
				{
					sysLog.error("Error when try to parse PriorityOrder '"+strPriorityOrder+"' to integer for the following section="+objSectionCode+"\n", e);
					return intDefaultPriorityOrder;
				}
			}
			else
			{
				return intDefaultPriorityOrder;
			}
		}
		else
		{
			return intDefaultPriorityOrder;
		}
	}
	
	/**
	 * This function returns the for the given HL7 object an corresponging mapped CDA Code for the schemeSet. 
	 * If no CDA Code can be found the given code value will remain unchanged.
	 * @param objHL7Code the HL7 code (object) to be mapped
	 * @param strMappingSchemeSetDefinition The schemeSet that defines the mapping.
	 * @param strMappedSchemeSetDefinition The schemeSet including the mapped CDA code. 
	 * @return the mapped conceptDescriptor
	 */
	public static ConceptDescriptor getMappedCode(ConceptDescriptor objHL7Code, String strLanguage, SchemeSetDefinition strMappingSchemeSetDefinition, SchemeSetDefinition strMappedSchemeSetDefinition) throws Exception
	{
		return getMappedCode(objHL7Code, strLanguage, strMappingSchemeSetDefinition, new SchemeSetDefinition[] {strMappedSchemeSetDefinition});
	}
	
	/**
	 * This function returns the for the given HL7 object an corresponging mapped CDA Code for the schemeSet. 
	 * If no CDA Code can be found the given code value will remain unchanged.
	 * Note:
	 * 	Each schemeSet in the given array of mapped schemeSets is checked until a matching code/concept is found.
	 * 	Be carefull in case there are schemeSets that have the same keys but different mapping values!
	 * 
	 * @param objHL7Code the HL7 code (object) to be mapped
	 * @param strMappingSchemeSetDef The schemeSet that defines the mapping.
	 * @param strMappedSchemeSetDefArray The schemeSet(s) including the mapped CDA code. 
	 * @return the mapped conceptDescriptor
	 */
	public static ConceptDescriptor getMappedCode(ConceptDescriptor objHL7Code, String strLanguage, SchemeSetDefinition strMappingSchemeSetDef, SchemeSetDefinition[] strMappedSchemeSetDefArray) throws Exception
	{
		if(objHL7Code != null && objHL7Code.hasValue())
		{
			Code strMappedCode = null;
			// The code is looked up first, and the display text is tried as the key only when the
			// code gave no result.
			if(objHL7Code.getCode() != null && !objHL7Code.getCode().equals(""))
			{
				strMappedCode = getCode(strMappingSchemeSetDef, strLanguage, objHL7Code.getCode());
			}
			if((strMappedCode == null || strMappedCode.getCode().equals("")) && objHL7Code.getDisplay() != null && !objHL7Code.getDisplay().equals(""))
			{
				strMappedCode = getCode(strMappingSchemeSetDef, strLanguage, objHL7Code.getDisplay());
			}
			
			if(strMappedCode != null && !strMappedCode.equals(""))
			{
				// The target scheme sets are tried in array order, and the first that holds the
				// mapped code wins. Overlapping keys therefore resolve to the earliest set.
				for(SchemeSetDefinition strMappedSchemeSetDefinition : strMappedSchemeSetDefArray)
				{
					ConceptDescriptor objMappedCode = createConceptDescriptor(strMappedSchemeSetDefinition, strLanguage, strMappedCode.getCode());
					if(objMappedCode != null && objMappedCode.hasValue() && getCode(strMappedSchemeSetDefinition, strLanguage, strMappedCode.getCode()) != null)
					{
						return objMappedCode;
					}
				}
			}
			// Should only reached if no mapped code was found. return hl7 code
			return objHL7Code;
		}
		else
		{
			return null;
		}
	}

	/**
	 * This function create a documentUniqueID/setID form an document identifier (root and extension). 
	 * If the extension is null or an empty string ony the <root> is returned
	 * @param objDocumentId the document identifier as Identifier object
	 * @return the document uniqueID/setID
	 */
	public static String getDocumentUniqueId(Identifier objDocumentId) throws Exception
	{
		if(	objDocumentId != null && 
			objDocumentId.getRoot() != null && !objDocumentId.getRoot().equals("")	)
		{
			if(objDocumentId.getExtension() != null && !objDocumentId.getExtension().equals(""))
			{
				// The result uses the same "root^extension" form that isValidUID splits apart.
				// Example: root "1.2.3" and extension "42" give "1.2.3^42".
				return objDocumentId.getRoot() + "^" + objDocumentId.getExtension();
			}
			else
			{
				return objDocumentId.getRoot();
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * This function create a documentID (root and extension). 
	 * If the root is not a valid UID an exception is thrown, or null is returned if nullable.
	 * @param strRoot the root of the requested identifier
	 * @param strExtension the extension of the requested identifier 
	 * @param bolNullable whether null may be returned instead of throwing an exception
	 * @return the identifier, if not null
	 */
	public static Identifier getDocumentIdentifier(String strRoot, String strExtension, boolean bolNullable) throws Exception
	{
		// Only the root is checked here. The extension is passed through unvalidated.
		if( isValidUID(strRoot))
		{
			return new Identifier(strRoot, strExtension);
		}
		else if(!bolNullable)
		{
			throw new Exception("getDocumentIdentifier: Cannot create document id, root='"+strRoot+"' and/or extension '"+strExtension+"' are not valid.");	
		}
    else
		{
    	return null;
    }
  }

  /**
   * Generate an OID as root for an Identifier whose root is not a valid UID
   */
  public static void getValidIdentifier(Identifier objId) throws Exception {
    if (objId != null) {
      String strRoot = objId.getRoot();
      // The identifier is changed in place, and nothing is returned. An invalid root is always
      // replaced by a newly generated OID.
      if (!CdaUtilities.isValidUID(strRoot)) {
        // The old root is kept as the extension only if it is 1 to 16 characters long. Otherwise
        // it is discarded, and any existing extension stays as it was.
        if (CdaUtilities.isValidIdExtension(strRoot)) {
          objId.setRoot(generateOID());
          objId.setExtension(strRoot);
        } else {
          objId.setRoot(generateOID());
        }
      }
    }
  }
	
	/**
	 * This function returns a UID (uniqueID) including root and extension.
	 * If the candidate is only a valid extension, strDefaultDocumentId is used as root.   
	 * @param strDocumentIdCandidate the MessageId from the XDSHeader
	 * @param strDefaultDocumentId the default root of the UID, if strDocumentIdCandidate is no valid UID
	 * @return the created documentId/UID including root and extension
	 */
	public static Identifier getDocumentID(String strDocumentIdCandidate, String strDefaultDocumentId) throws Exception
	{
		Identifier objId = null;
		// There are three outcomes. A valid UID is used whole. A short candidate of 1 to 16
		// characters becomes the extension under the default root. Anything else is replaced by a
		// millisecond timestamp under the default root. The default root itself is never
		// validated.
		if(isValidUID(strDocumentIdCandidate))
		{// Use messageID as it is
			objId = new Identifier(strDocumentIdCandidate);
		}
		else
		{
			if(isValidIdExtension(strDocumentIdCandidate))
			{// messageID is not empty and is not longer than 16 characters
				objId = new Identifier(strDefaultDocumentId, strDocumentIdCandidate);
			}
			else
			{// Use root for messageID (OID) and set extension as current timestamp
				// The timestamp extension has millisecond resolution, so two calls in the same
				// millisecond with the same default root produce equal identifiers.
				objId = new Identifier(strDefaultDocumentId, ""+System.currentTimeMillis());
			}
		}
		return objId;
	}
	
	/**
	 * This function checks if the a string is a valide UID (e.g. OID, UUID)
	 * @param strUID the UID to verify (e.g. different root and extension),
	 * @return boolean
	 */
	public static boolean isValidUID(String strUID)
	{
		// The whole string may be up to 128 characters. When it contains "^", the root is further
		// limited to 64 and the extension to 16. Without "^", the whole string is the root.
		if(strUID != null && !strUID.equals("") && strUID.length() <= 128)
		{
			String strRoot = strUID;
			String strExtension = "";
			// Only the first "^" splits root from extension. Example: "1.2.3^AB^C" gives root
			// "1.2.3" and extension "AB^C".
			int intDeliminiter = strUID.indexOf("^");
			if(intDeliminiter > -1)
			{
				strRoot = strUID.substring(0,intDeliminiter);
				strExtension = strUID.substring(intDeliminiter+1, strUID.length());
				if(strRoot.length() > 64)
				{
					return false; // OID is not longer than 64 characters
				}
				if(strExtension.length() > 16)
				{
					return false; // extension is max 16 characters long
				}
			}
			
			boolean isValid_UID = false;
			// Check if strUID is a Valid UUID
			isValid_UID = UUIDFactory.getInstance().isValidUUID(strRoot);
			if (!isValid_UID) {
				// Check if strUID is a Valid OID
				isValid_UID = OIDFactory.getInstance().isValidOID(strRoot);
				if (isValid_UID && !((strRoot.startsWith("0.")) || (strRoot.startsWith("1.")) || (strRoot.startsWith("2.")))) {
					isValid_UID = false;
				}
			}
			if(!isValid_UID)
			{
				// Every rejected candidate is logged at error level, including ones that callers
				// then handle through a fallback.
				sysLog.error("UID '" + strUID + "' is not valid.");
			}
			return isValid_UID;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * This function checks if the a string is the extension of an UID
	 * @param strExtension the string to check
	 * @return boolean
	 */
	public static boolean isValidIdExtension(String strExtension) throws Exception
	{
		// Only the length is checked (1 to 16 characters), not the characters themselves. A
		// failure is logged at error level.
		if(	strExtension != null && 
			!strExtension.equals("") && 
			strExtension.length() <= 16)
		{
			return true;
		}
		else
		{
			sysLog.error("ID extension '" + strExtension + "' is not valid.");
			return false;
		}
	}
	
	/**
	 * This function replaces all HL7 formatting encodings with their decoded equivalents.  
	 * @param strText the text to replace hl7 formatting.
	 */
	public static String replaceFormatting(String strText) throws Exception
	{
		if(strText != null && !strText.equals(""))
		{
			SchemeSet objKeySet = GlobalCodeMapper.getSchemeSet(SchemeSetDefinition.HL7Formatting);
			if(objKeySet != null)
			{
				for (Code code : objKeySet.getCodes()) {
					Code objCode = code;
					// replaceAll treats each key as a regular expression and each value as a
					// replacement string, in which "$" and "\" are special. Codes are applied in
					// iteration order, so a later pattern also sees text that an earlier one
					// produced.
					strText = strText.replaceAll(objCode.getKey(), objCode.getValue());
				}
			}
		}
		return strText;
	}

	/**
	 * Formats the frequency and prn flag
	 * @param objFrequencyNode node, where frequency is stored
	 * @param strLanguageCode language code
	 * @param strDateFormat format of date
	 * @param strTimeFormat format of time
	 * @param strDelimiter delimiter to separate multiple frequencies
	 * @return formatted frequency
	 */
	public static String getFormattedFrequency(Node objFrequencyNode, String strLanguageCode, String strDateFormat, String strTimeFormat, String strDelimiter) throws Exception
	{
		String strDataType = XmlInspector.getAttributeValue(objFrequencyNode, "xsi:type");
		if(strDataType == null || strDataType.equals(""))
		{
			sysLog.error("Cannot format frequency for node '"+objFrequencyNode.getNodeName()+"'. No xsi:type set.");
			return "";
		}
		else if(strDataType.equals("TS"))
		{// At a given point in time
			String strDate = XmlInspector.getAttributeValue(objFrequencyNode, "value");
			return DateTimeUtilities.getFormattedDateTime(strDateFormat, strTimeFormat, strDate);
		}
		else if(strDataType.equals("PIVL_TS"))
		{// Recurring event
			// Check period
			String strPeriod = "";
			// The casts to Element assume the frequency node and its children are elements. The
			// phase and width nodes are looked up beneath their parent node.
			Node objPeriodNode = XmlInspector.getSpecificElementByName((Element)objFrequencyNode, "period");
			if(objPeriodNode != null)
			{
				String strEvery = Translation.translateLabel("cda.Every", strLanguageCode);
				String strValue = CdaUtilities.getFormattedUnit(objPeriodNode, "PQ", strLanguageCode, strDateFormat, strTimeFormat);
				strPeriod = (strValue != null && !strValue.equals(""))?strEvery +" "+strValue:"";
			}
			// Check phase
			String strPhase = "";
			Node objPhaseNode = XmlInspector.getSpecificElementByName((Element)objFrequencyNode, "phase");
			if(objPhaseNode != null)
			{
				String strWidth = "";
				Node objWidthNode = XmlInspector.getSpecificElementByName((Element)objPhaseNode, "width");
				if(objWidthNode != null)
				{
					String strFor = Translation.translateLabel("cda.For", strLanguageCode);
					String strValue = CdaUtilities.getFormattedUnit(objWidthNode, "PQ", strLanguageCode, strDateFormat, strTimeFormat);
					strWidth = (strValue != null && !strValue.equals(""))?strFor +" "+strValue:"";
				}
				String strLow = "";
				Node objLowNode = XmlInspector.getSpecificElementByName((Element)objPhaseNode, "low");
				if(objLowNode != null)
				{
					String strAt = Translation.translateLabel("cda.At", strLanguageCode);
					String strValue = CdaUtilities.getFormattedUnit(objLowNode, "PQ", strLanguageCode, strDateFormat, strTimeFormat);
					strLow = (strValue != null && !strValue.equals(""))?strAt +" "+strValue:"";
				}
				strPhase = (!strLow.equals("") && !strWidth.equals(""))?strWidth + " " + strLow:strLow + strWidth; 
			}
			// The PIVL_TS result order is period, then width, then phase low, e.g. "Every 8 h For
			// 1 h At 2 h". A single space is placed only between non-empty parts.
			return (!strPhase.equals("") && !strPeriod.equals(""))?strPeriod + " " + strPhase:strPeriod + strPhase; 
		}
		else if(strDataType.equals("EIVL_TS"))
		{// define an event
			String strFrequency = "";
			String strLow = "";
			String strWidth = "";

			// check offset
			Node objOffsetNode = XmlInspector.getSpecificElementByName((Element)objFrequencyNode, "offset");
			if(objOffsetNode != null)
			{
				// Check lower bound
				Node objLowNode = XmlInspector.getSpecificElementByName((Element)objOffsetNode, "low");
				if(objLowNode != null)
				{
					String strEvery = Translation.translateLabel("cda.Every", strLanguageCode);
					strLow = CdaUtilities.getFormattedUnit(objLowNode, "PQ", strLanguageCode, strDateFormat, strTimeFormat);
					strLow = (strLow != null && !strLow.equals(""))?strEvery+" "+strLow:"";
				}
				
				// Check witdh
				Node objWidthNode = XmlInspector.getSpecificElementByName((Element)objOffsetNode, "width");
				if(objWidthNode != null)
				{
					String strFor = Translation.translateLabel("cda.For", strLanguageCode);
					String strValue = CdaUtilities.getFormattedUnit(objWidthNode, "PQ", strLanguageCode, strDateFormat, strTimeFormat);
					strWidth = (strValue != null && !strValue.equals(""))?strFor +" "+strValue:"";
				}
			}

			// check timing event
			String strTimingEvent = XmlInspector.getAttributeValueFromChildByNameAndAttribute((Element)objFrequencyNode, "event", "displayName");
			// The EIVL_TS result order is "Every <low> <event>", followed by "For <width>".
			// Separating spaces are added only between non-empty parts.
			strFrequency = (!strTimingEvent.equals("") && !strLow.equals(""))?strLow+" "+strTimingEvent:strLow+strTimingEvent; 

			return (!strWidth.equals("") && !strFrequency.equals(""))?strFrequency + " "+ strWidth:strFrequency + strWidth;
		}
		else if(strDataType.equals("PIVL_PPD_TS"))
		{// Personalized periodic events(e.g. every 8 hours 30 minutes, +/- 10 minutes)
			String strEvery = Translation.translateLabel("cda.Every", strLanguageCode);
			String strTo = Translation.translateLabel("cda.To", strLanguageCode);

			// Get period tag
			String strUnit = "";
			float fltPeriod = 0;
			float fltDeviation = 0;
			Node objPeriodNode = XmlInspector.getSpecificElementByName((Element)objFrequencyNode, "period");
			if(objPeriodNode != null)
			{
				String strValue = XmlInspector.getAttributeValue(objPeriodNode, "value");
				if(strValue == null || strValue.equals(""))
				{
					throw new Exception("No value included in period.");
				}
				else
				{
					try
					{
						fltPeriod = parseStringToFloat(strValue);
					}
					catch(Exception e)
					{
						throw new Exception("Parsing value '"+strValue+"'  to integer wasn't successful. "+e.getMessage());
					}
				}
				strUnit = XmlInspector.getAttributeValue(objPeriodNode, "unit");
			}

			// Get standardDeviation tag to calculate lower bound and upper bound.
			Node objDeviationNode = XmlInspector.getSpecificElementByName((Element)objFrequencyNode, "standardDeviation");
			// Without a standardDeviation node the deviation stays 0, so the low and high values
			// are both equal to the period.
			if(objDeviationNode != null)
			{
				String strValue = XmlInspector.getAttributeValue(objDeviationNode, "value");
				if(strValue == null || strValue.equals(""))
				{
					throw new Exception("No value included in deviation.");
				}
				else
				{
					try
					{
						fltDeviation = parseStringToFloat(strValue);
					}
					catch(Exception e)
					{
						throw new Exception("Parsing value '"+strValue+"'  to integer wasn't successful. "+e.getMessage());
					}
				}
			}
			
			String strLowValue = ""; 
			String strHighValue = "";
			try
			{
				// The period and deviation are formatted with a default DecimalFormat, so the
				// output follows the default locale's grouping and decimal symbols. Example:
				// period 8 and deviation 0.5 give "7.5" and "8.5".
				strLowValue = new DecimalFormat().format(fltPeriod - fltDeviation);
				strHighValue = new DecimalFormat().format(fltPeriod + fltDeviation);
			}
			catch(Exception e)
			{
				throw new Exception("Calculating low and high values with period '"+fltPeriod+"' and deviation '"+fltDeviation+"' weren't successful. "+e.getMessage());
			}
			
			// Example result with the labels left untranslated: "Every 7.5 To 8.5 h". A missing
			// period node leaves the period at 0 and the unit empty.
			return strEvery + " " + strLowValue + " " + strTo + " " + strHighValue + " " + strUnit;
		}
		else if(strDataType.equals("SXPR_TS"))
		{// Composing timing expression by combining other expressions
			ArrayList<Node> objCompositeNodeList = new ArrayList<Node>();
			// The list is filled by XmlInspector through the argument. Each comp node is formatted
			// recursively, and the delimiter goes between results but not after the last one.
			XmlInspector.getSpecificElementsByName(objCompositeNodeList, (Element)objFrequencyNode, "comp");
			String strValue = "";
			for(int intIndex=0; intIndex < objCompositeNodeList.size(); intIndex++)
			{
				Node objCompositeNode = objCompositeNodeList.get(intIndex);
				strValue += CdaUtilities.getFormattedFrequency(objCompositeNode, strLanguageCode, strDateFormat, strTimeFormat, strDelimiter);
				if(intIndex < objCompositeNodeList.size()-1)
				{
					strValue += strDelimiter;
				}
			}
			return strValue;
		}
		else
		{
			sysLog.error("Unknown xsi:type '"+strDataType+"' in frequency. Cannot format frequency.");
			return "";
		}
	}

	/**
	 * Parse a string to a float value.
	 * Requirements:
	 * 	- no space at start and/or end of string
	 * 	- accepted decimal separator is comma or point, in both cases no thousand separator.
	 * 	- check if value contains one dot or comma as separator. Set all other dots to empty char 
	 *
	 * @param strFloat the string to parse to float
	 * @return the parsed float value
	 */
	public static float parseStringToFloat(String strFloat) throws Exception {
		// A null or empty string yields 0 rather than an exception. Callers cannot tell a missing
		// value from a real zero.
		if(strFloat == null || strFloat.equals(""))
		{
			return 0;
		}
		else
		{
			// No space at start and end allowed
			strFloat = strFloat.trim();
			// Accepted decimal separator is comma or point
			strFloat = strFloat.replace(",", ".");
			
			// This check runs after commas become points, so "1,,2" and "1.,2" are both rejected
			// here as well as "1..2".
			if(strFloat.contains(".."))
			{
				throw new Exception(strFloat+" is no valid number.");
			}
						
			String strNewFloat = "";
			// Only the last point is kept as the decimal separator, and every point before it is
			// dropped. Example: "1.234,5" becomes "1.234.5" after the comma swap, then "1234" plus
			// ".5", which parses to 1234.5.
			int intIndex = strFloat.lastIndexOf(".");
			// A leading point (".5", index 0) or no point at all (index -1) skips the rebuild, and
			// the string goes to Float.parseFloat as it is.
			if(intIndex > 0 && intIndex < strFloat.length())
			{
				for(int i=0; i < intIndex; i++)
				{
					char c = strFloat.charAt(i);
					if(c == '.')
					{
						continue;
					}
					strNewFloat += c;
				}
				strNewFloat += strFloat.substring(intIndex);
			}
			else
			{
				strNewFloat = strFloat;
			}

			return Float.parseFloat(strNewFloat);
		}
 	}


	/**
	 * Formats value with unit
	 * @param objValueNode node, where value is stored
	 * @param strLanguageCode language code
	 * @param strDateFormat format of date
	 * @param strTimeFormat format of time
	 * @return formatted value with unit
	 */
	public static String getFormattedUnit(Node objValueNode, String strLanguageCode, String strDateFormat, String strTimeFormat) throws Exception
	{
		String strDataType = XmlInspector.getAttributeValue(objValueNode, "xsi:type");
		if(strDataType == null || strDataType.equals(""))
		{// check datatype of parent node
			// When the node itself has no xsi:type, the parent's type is used. If neither has one,
			// the empty type ends in the unsupported-type branch.
			Node objParentNode = objValueNode.getParentNode();
			if(objParentNode != null)
			{
				String strParentDataType = XmlInspector.getAttributeValue(objParentNode, "xsi:type");
				strDataType = (strParentDataType != null && !strParentDataType.equals(""))?strParentDataType:"";
			}
		}
		return	getFormattedUnit(objValueNode, strDataType, strLanguageCode, strDateFormat, strTimeFormat);
	}

	/**
	 * Formats value with unit
	 * @param objValueNode node, where value is stored
	 * @param strDataType the dataType of the value
	 * @param strLanguageCode language code
	 * @param strDateFormat format of date
	 * @param strTimeFormat format of time
	 * @return formatted value with unit
	 */
	public static String getFormattedUnit(Node objValueNode, String strDataType, String strLanguageCode, String strDateFormat, String strTimeFormat) throws Exception
	{
		// strDataType must not be null, because equals is called on it directly. The four-argument
		// overload passes "" when no xsi:type is found.
		if(strDataType.equals("ST") || strDataType.equals("IVL_ST") || strDataType.equals("epsos:ST"))
		{// String
			return objValueNode.getTextContent();
		}
		else if(strDataType.equals("PQ") || strDataType.equals("IVL_PQ") || strDataType.equals("epsos:PQ"))
		{
			String strValue = XmlInspector.getAttributeValue(objValueNode, "value");
			if(strValue == null || strValue.equals(""))
			{
				return "";
			}
			else
			{
				String strUnit = XmlInspector.getAttributeValue(objValueNode, "unit");
				// The unit "1" marks a dimensionless quantity and is replaced by the translated
				// "cda.Unit" label.
				if(strUnit != null && strUnit.equals("1"))
				{// Unit 1 means dimensionless quantity
					strUnit = " "+Translation.translateLabel("cda.Unit", strLanguageCode);
				}
				else
				{
					strUnit = (strUnit != null)?" "+strUnit:"";
				}
				return strValue + strUnit;
			}
		}
		else if(strDataType.equals("CD") || strDataType.equals("IVL_CD") || strDataType.equals("CE") || strDataType.equals("epsos:CD"))
		{
			String strDisplay = XmlInspector.getAttributeValue(objValueNode, "displayName");
			if(strDisplay == null || strDisplay.equals(""))
			{
				// The display name is preferred, and the raw code is used only when it is empty.
				return XmlInspector.getAttributeValue(objValueNode, "code");
			}
			else
			{
				return strDisplay;
			}
		}
		else if(strDataType.equals("TS") || strDataType.equals("IVL_TS") || strDataType.equals("epsos:TS"))
		{// value is always a timestamp
			String strDateTime = XmlInspector.getAttributeValue(objValueNode, "value");
			if(strDateTime == null || strDateTime.equals(""))
			{
				return "";
			}
			else
			{
				try
				{
					return DateTimeUtilities.getFormattedDateTime(strDateFormat, strTimeFormat, strDateTime);
				}
				catch(Exception e)
				{// Fall back to the unformatted value
					sysLog.warn("getFormattedUnit: Formatting the datetime value '"+strDateTime+"' wasn't successful.", e);
					return strDateTime;
				}
			}
		}
		else
		{
			sysLog.warn("getFormattedUnit: Cannot format the value of node '"+objValueNode.getNodeName()+"' because of not supported dataType="+strDataType);
			// try to format text with default dataType 'numeric'
			String strValue = XmlInspector.getAttributeValue(objValueNode, "value");
			String strUnit = XmlInspector.getAttributeValue(objValueNode, "unit");
			// This fallback applies only when both value and unit are present. Otherwise a
			// nullFlavor is translated as a label key, and if none is present the result is "".
			if(strValue != null && !strValue.equals("") && strUnit != null && !strUnit.equals(""))
			{
				sysLog.warn("getFormattedUnit: Try to format value '"+strValue+"' and unit '"+strUnit+"' with default 'numeric' datatype.");
				if(strUnit.equals("1"))
				{// Unit 1 means dimensionless quantity
					strUnit = " "+Translation.translateLabel("cda.Unit", strLanguageCode);
				}
				return strValue + strUnit;
			}
			
			String strNullFlavor = XmlInspector.getAttributeValue(objValueNode, "nullFlavor");
			if(strNullFlavor != null && !strNullFlavor.equals(""))
			{
				strNullFlavor = Translation.translateLabel(strNullFlavor, strLanguageCode);
				return strNullFlavor;
			}
		}
		return "";
	}
	
	/**
	 * Returns the Format of a given decimal value (e.g. 0.0 for 1.1, 0.00 for 1.11)
	 * @param strDecimal decimal value to format
	 * @return returns the Format of a given decimal value (e.g. 0.0 for 1.1, 0.00 for 1.11)
	 */
	public static String getDecimalFormat(String strDecimal) throws Exception
	{
		String cnstMethod = "getDecimalFormat: ";
		if(strDecimal != null && strDecimal.length() > 0)
		{ 
			String strFormat = "0"; 
		 	int intCommaIndex = 0;
			intCommaIndex = strDecimal.indexOf('.');
			if(intCommaIndex > 0 && intCommaIndex < (strDecimal.length()-1))
			{
				// Only "." counts as the separator. Example: "1.11" has its point at index 1 and
				// length 4, so 4 - 2 = 2 places give "0.00". The inputs "5." and ".5" both give
				// "0".
				int intDecimalPlaces = strDecimal.length()-(intCommaIndex+1);
				strFormat += "."; 
				for(int i=0; i < intDecimalPlaces; i++)
				{
					strFormat += "0";
				}
			}
			sysLog.debug(cnstMethod+"Format for decimal '"+strDecimal+"': "+strFormat); 
			return strFormat;
		}
		else
		{
			// Null or empty input throws, unlike most helpers here, which return a default.
			throw new Exception("No valid decimal '"+strDecimal+"'.");
		}
	}

	/**
	 * Returns the Format for the multiplication of two decimals. The number of decimal places is the sum of the decimal places of both factors (e.g. 1.1 * 3.33 gives 0.000)
	 * @param strMultiplier Multiplier
	 * @param strMultiplicand Multiplicand
	 * @return Returns the Format for the multiplication of two decimals
	 */
	public static String getDecimalFormatForMultiplication(String strMultiplier, String strMultiplicand) throws Exception
	{
		String cnstMethod = "getDecimalFormatForMultiplication: ";
		if(strMultiplier != null && strMultiplier.length() > 0 && strMultiplicand != null && strMultiplicand.length() > 0)
		{ 
			String strFormat = "0"; 
		 	int intCommaIndex = 0;
			int intMultiplierDecimalPlaces = 0;
			int intMultiplicandDecimalPlaces = 0;
			
			// Determine decimal places of multiplier
			intCommaIndex = strMultiplier.indexOf('.');
			if(intCommaIndex > 0 && intCommaIndex < (strMultiplier.length()-1))
			{
				intMultiplierDecimalPlaces = strMultiplier.length()-(intCommaIndex+1);
			}
			
			// Determine decimal places of multiplicand
			intCommaIndex = strMultiplicand.indexOf('.');
			if(intCommaIndex > 0 && intCommaIndex < (strMultiplicand.length()-1))
			{
				intMultiplicandDecimalPlaces = strMultiplicand.length()-(intCommaIndex+1);
			}
			
			// Combine format for multiplier and multiplicand
			int intDecimalPlaces = intMultiplierDecimalPlaces+intMultiplicandDecimalPlaces; 
			if(intDecimalPlaces > 0)
			{
				strFormat += "."; 
				for(int i=0; i < intDecimalPlaces; i++)
				{
					strFormat += "0";
				}
			}
			sysLog.debug(cnstMethod+"Format for product of multiplier '"+strMultiplier+"' and multiplicand '"+strMultiplicand+"': "+strFormat); 
			return strFormat;
		}
		else
		{
			throw new Exception("No valid decimals: \n - multiplier: " + strMultiplier + "\n- multiplicand: " + strMultiplicand);
		}
	}

	/**
	 * Returns the value of a given attribute of a node which have to be not null and  not empty. In case of error throw an exception.
	 */
	public static String getPrescriptionItemAttributeValue(Element elemElement, String strAttributeName, String strPrescItemRoot, String strPrescItemExtension) throws Exception
	{
		String strValue = XmlInspector.getAttributeValue(elemElement, strAttributeName);
		if(strValue == null || strValue.equals(""))
		{
			throw new Exception("No "+elemElement.getNodeName()+" "+strAttributeName + " is given for PrescriptionItem (root '"+strPrescItemRoot+"' and extension '"+strPrescItemExtension+"').");
		}
		else
		{
			return strValue.trim();
		}
	}

	/**
	 * Removes a specific ePrescription Item from the ePrescription. Otherwise, if it is the last item of the ePrescription the whole ePrescription is taken as storno.
	 */
	public static void removePrescriptionItem(Element elemEPrescItemEntry, ArrayList<Node> objPrescItemIdNodeList, int intItemPosition) throws Exception
	{
		String cnstMethod = "removePrescriptionItem: ";
		// Check if prescription was dispensed
		if(objPrescItemIdNodeList.size() > 1)
		{
			sysLog.info(cnstMethod+"ePrescription Item has been dispensed. Remove Item from ePrescription.");
			// The entry's parent must be the section Element, because the entry is removed from it
			// directly below.
			Element elemSection = (Element)elemEPrescItemEntry.getParentNode();
			Element elemReferenceOfPrescriptionItem = XmlInspector.getSpecificElementByNameAndParent(elemEPrescItemEntry, "text", "reference", false);
			String strEPrescItemReferenceValue = XmlInspector.getAttributeValue(elemReferenceOfPrescriptionItem, "value");
			if(strEPrescItemReferenceValue != null && !strEPrescItemReferenceValue.equals(""))
			{
				// The reference value in the entry is a local "#ID" pointer. The "#" is stripped
				// so the value can be matched against the ID attribute in the section text.
				if(strEPrescItemReferenceValue.startsWith("#"))
				{
					strEPrescItemReferenceValue = strEPrescItemReferenceValue.substring(1);
				}
				sysLog.info(cnstMethod+"Reference of ePrescriptionItem: "+strEPrescItemReferenceValue);
				Element elemText = XmlInspector.getSpecificElementByName(elemSection, "text");
				Element elemReference = XmlInspector.getSpecificElementByAttribute(elemText, "ID", strEPrescItemReferenceValue, false);
				if(elemReference != null)
				{// Remove reference that is belonging to ePrescription Item
					sysLog.info(cnstMethod+"Reference '"+strEPrescItemReferenceValue+"' found for ePrescriptionItem." +
							" Remove the Node '"+elemReference.getNodeName()+"' and its children.");
					elemReference.getParentNode().removeChild(elemReference);
				}
			}				
			
			// Remove Node of PrescriptionItem including its reference
			elemSection.removeChild(elemEPrescItemEntry);
			// intItemPosition must index objPrescItemIdNodeList. The list is shared with the
			// caller and shrinks by one on both paths.
			objPrescItemIdNodeList.remove(intItemPosition);
			sysLog.info(cnstMethod+"There are still "+objPrescItemIdNodeList.size()+" ePrescriptionItems available.");
		}
		else
		{
			sysLog.info(cnstMethod+"There is only "+objPrescItemIdNodeList.size()+" ePrescriptionItem available. Do storno for the whole ePrescription.");
			objPrescItemIdNodeList.remove(intItemPosition);
		}
	}

	/**
	 * Convert given Patient object to MedicalPerson object.
	 * 
	 * @param objPatient the patient to convert
	 * @return New MedicalPerson object
	 * @throws Exception
	 */
	public static MedicalPerson convertPatientToMedicalPerson(EhrPatientClientDto objPatient) throws Exception
	{
		MedicalPerson objMedicalPerson = null;
		if(objPatient != null)
		{
			objMedicalPerson = new MedicalPerson();
			SpiritUserClientDto objPerson = new SpiritUserClientDto(); 
			objMedicalPerson.setPerson(objPerson);
			// Each patient field is wrapped in a single-element array, so a null field becomes an
			// array holding null.
			objPerson.setSurname(new String[] { objPatient.getFamilyName() });
			objPerson.setGivenName(new String[] { objPatient.getGivenName() });
			objPerson.setTitle(new String[] { objPatient.getDegree() });
			objPerson.setPostalCode(new String[] { objPatient.getZip() });
			objPerson.setState(new String[] { objPatient.getState() });
			objPerson.setStreet(new String[] { objPatient.getStreetAddress() });
			objPerson.setLocality(new String[] { objPatient.getCity() });
		}
		return objMedicalPerson;
	}

	/**
	 * This function checks if the given document is a clinical document. 
	 * @param xmlDocument the document to validate
	 * @return boolean true for valid documents, false for invalid
	 * @throws Exception
	 */
	public static boolean isClinicalDocument(Document xmlDocument) throws Exception
	{
		Element elemCda = XmlInspector.getSpecificElementByName(xmlDocument.getDocumentElement(), "ClinicalDocument");
		if(	elemCda != null )
		{
			// Both conditions must hold: a ClinicalDocument element is found from the root, and
			// the root element is in the HL7 v3 namespace.
			String strNamespaceURI = xmlDocument.getDocumentElement().getNamespaceURI();
		    if(strNamespaceURI != null && strNamespaceURI.equals("urn:hl7-org:v3"))
		    {
		    	return true;
		    }
		}
		return false;
	}
	
	/**
	 * *** TEST ***
	 * @param args not used
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception
	{
		ConceptDescriptor dsc=CdaUtilities.createConceptDescriptor(SchemeSetDefinition.SectionTypeCodes,"EN","48765-2");
		System.out.println(dsc.getCode());
		System.out.println(dsc.getCodeSystem());
		System.out.println(dsc.getCodeSystemName());
	}

}
