package com.lanbelor.cda.utilities;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.ValueInterval;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.configuration.xds.metadata.IHEClassification;
import com.lanbelor.constant.EnumStatusCode;
import com.lanbelor.soap.util.UUIDFactory;
import com.lanbelor.translation.Translation;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.codes.mapping.CodeItem;
import com.lanbelor.xds.codes.mapping.CodeMap;
import com.lanbelor.xds.codes.mapping.GlobalCodeMapper;
import com.lanbelor.xds.util.OIDFactory;
import com.lanbelor.xml.inspection.XmlInspector;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CdaUtilities {
	private static final Logger sysLog = Logger.getLogger("CdaUtilities");

	/**
	 * copyArrayList: creates a copy of an ArrayList with type Node.
	 *
	 * @param objNodeList ArrayList<Node>
	 * @return ArrayList<Node>
	 * @throws Exception
	 */
	public static ArrayList<Node> copyArrayList(ArrayList<Node> objNodeList) throws Exception {
		// The new list holds the same Node objects, so DOM changes show through both lists.
		ArrayList<Node> objCopiedNodeList = new ArrayList<Node>();

		for (int j = 0; j < objNodeList.size(); j++) {
			objCopiedNodeList.add(objNodeList.get(j));
		}

		return objCopiedNodeList;
	}

	/**
	 * list2Array: converts an ArrayList to a String array.
	 *
	 * @param objList ArrayList
	 * @return String[]
	 * @throws Exception
	 */
	public static String[] list2Array(ArrayList<String> objList) throws Exception {
		String[] strArray = null;

		// A null or empty list yields null, not an empty array.
		if (objList != null && objList.size() > 0) {
			strArray = new String[objList.size()];

			for (int i = 0; i < objList.size(); i++) {
				strArray[i] = objList.get(i);
			}
		}

		return strArray;
	}

	/**
	 * generateOID: creates a OID.
	 * @return OID
	 */
	public static String generateOID() {
		return OIDFactory.getInstance().newOID();
	}

	/**
	 * generateUUID: creates a UUID.
	 * @return UUID
	 * @throws Exception
	 */
	public static String generateUUID() throws Exception {
		// The concatenation turns the factory result into a String.
		return UUIDFactory.getInstance().newUUID() + "";
	}

	/**
	 * generateUUID_URN: creates a UUID that starts with urn:uuid:.
	 * @return UUID
	 * @throws Exception
	 */
	public static String generateUUID_URN() throws Exception {
		return "urn:uuid:" + UUIDFactory.getInstance().newUUID();
	}

	/**
	 * appendText: append text block to another. It adds the delimiter only if both text blocks are filled.
	 * @param strTextBlock
	 * @param strTextToAppend
	 * @param strDelimiter
	 * @return
	 */
	public static String appendText(String strTextBlock, String strTextToAppend, String strDelimiter) {
		// The delimiter is added only when both texts are non-empty. "a", "b" and ", " give "a,
		// b", while "" and "b" give "b". Null on both sides gives "".
		if (strTextBlock == null || strTextBlock.equals("")) {
			if (strTextToAppend != null) {
				return strTextToAppend;
			} else {
				return "";
			}
		} else {

			if (strTextToAppend == null || strTextToAppend.equals("")) {
				return strTextBlock;
			} else {
				return strTextBlock + strDelimiter + strTextToAppend;
			}
		}
	}


	public static Code getCode(CodeSystemDef objCodeSystemDef, SchemeSetDefinition objSchemeSetDefinition, String strLanguage, String strCode) throws Exception {
		// An empty code returns null without building a SchemeSetAccess.
		if (strCode != null && !strCode.equals("")) {
			SchemeSetAccess objSchemeSetAccess = new SchemeSetAccess(objCodeSystemDef, strLanguage);
			SchemeSet objSchemeSet = objSchemeSetAccess.cs().schemeSetNN(objSchemeSetDefinition);
			return objSchemeSet.getCode(strCode);
		} else {
			return null;
		}
	}

	/**
	 * getCodeItem: returns the whole CodeItem.
	 *
	 * @param strCodeMap = name/type of the CodeMap [e.g. Country, Language]
	 * @param strCode = code to find the CodeItem
	 * @param bolMapNotNull = indication if map must be available (e.g. false for optional map)
	 * @return CodeItem
	 * @throws Exception if the map must be available but is not
	 */
	@Deprecated
	public static CodeItem getCodeItem(String strCodeMap, String strCode, boolean bolMapNotNull) throws Exception {

		// Any null or empty argument returns null before the map is looked up, so bolMapNotNull is
		// not checked in that case.
		if (strCode == null || strCode.equals("") || strCodeMap == null || strCodeMap.equals("")) {
			return null;
		}

		CodeItem objCodeItem = null;
		CodeMap objMap = GlobalCodeMapper.getCodeMapper().getCodeMap(strCodeMap);

		if (objMap != null) {
			objCodeItem = objMap.get(strCode);

			if (objCodeItem != null) {
				// The item's own code system and name win over the map's, which serve as defaults.
				// The result is written back onto the item object the map returned.
				objCodeItem.setCodeSystem(getCodeSystem(objMap, objCodeItem));
				objCodeItem.setCodeSystemName(getCodeSystemName(objMap, objCodeItem));
			}

			return objCodeItem;
		} else {

			if (bolMapNotNull) {
				throw new Exception("No CodeMap '" + strCodeMap + "' available.");
			} else {
				sysLog.warn("No CodeMap '" + strCodeMap + "' available.");
				return null;
			}
		}
	}

	@Deprecated
	public static Set<String> getCodeMapKeys(String strCodeMap, boolean bolMapNotNull) throws Exception {
		CodeMap objMap = GlobalCodeMapper.getCodeMapper().getCodeMap(strCodeMap);

		if (objMap != null) {
			return objMap.keySet();
		} else {
			if (bolMapNotNull) {
				throw new Exception("No CodeMap '" + strCodeMap + "' available.");
			} else {
				sysLog.warn("No CodeMap '" + strCodeMap + "' available.");
				return null;
			}
		}
	}

	/**
	 * getMappedValue: returns the value of the CodeItem. If the CodeItem is null, an empty string is returned.
	 *
	 * @param strMappingCodeMap = name of the code map = mapper name
	 * @param strCode = code for mapping
	 * @return String
	 * @throws Exception
	 */
	@Deprecated
	public static String getMappedValue(String strMappingCodeMap, String strCode) throws Exception {
		CodeItem objCodeItem = getCodeItem(strMappingCodeMap, strCode);
		String strValue = "";

		if (objCodeItem != null) {
			strValue = objCodeItem.getValue();
		}

		return strValue;
	}

	/**
	 * getCodeItem: gibt das CodeItem zurueck
	 *
	 * @param strCodeMap
	 * @param strCode
	 * @return CodeItem
	 * @throws Exception
	 */
	@Deprecated
	public static CodeItem getCodeItem(String strCodeMap, String strCode) throws Exception {
		return getCodeItem(strCodeMap, strCode, false);
	}

	/**
	 * getCodeSystem: returns the code system of the code map. If the map or its code system is not set, an empty
	 * string is returned.
	 *
	 * @param strCodeMapType - key identification of the code map
	 * @return String
	 */
	@Deprecated
	public static String getCodeSystem(String strCodeMapType) throws Exception {
		String strCS = "";
		CodeMap objMap = GlobalCodeMapper.getCodeMapper().getCodeMap(strCodeMapType);

		if (objMap != null && objMap.getCodeSystem() != null && !objMap.getCodeSystem().equals("")) {
			strCS = objMap.getCodeSystem();
		}

		return strCS;
	}

	/**
	 * getCodeSystem: returns the value for the codeSystem entry.
	 *
	 * @param objMap - CodeMap
	 * @param objCodeItem - CodeItem
	 * @return String
	 */
	@Deprecated
	private static String getCodeSystem(CodeMap objMap, CodeItem objCodeItem) throws Exception {
		String strCS = "";

		if (objCodeItem != null && objCodeItem.getCodeSystem() != null && !objCodeItem.getCodeSystem().equals("")) {
			strCS = objCodeItem.getCodeSystem();
		} else if (objMap != null && objMap.getCodeSystem() != null && !objMap.getCodeSystem().equals("")) {
			strCS = objMap.getCodeSystem();
		}

		return strCS;
	}

	/**
	 * getCodeSystemName: returns the value of the codeSystemName entry.
	 *
	 * @param objMap - CodeMap
	 * @param objCodeItem - CodeItem
	 * @return String
	 */
	@Deprecated
	private static String getCodeSystemName(CodeMap objMap, CodeItem objCodeItem) throws Exception {
		String strCS = "";

		if (objCodeItem != null && objCodeItem.getCodeSystemName() != null && !objCodeItem.getCodeSystemName().equals("")) {
			strCS = objCodeItem.getCodeSystemName();
		} else if (objMap != null && objMap.getCodeSystemName() != null && !objMap.getCodeSystemName().equals("")) {
			strCS = objMap.getCodeSystemName();
		}

		return strCS;
	}

	@Deprecated
	public static String getDisplayFromValueSet(CodeSystemDef objCSDef, SchemeSetDefinition objSchemeSet, String strLanguage, String strKey) throws Exception {
		if (strKey != null && !strKey.equals("")) {

			SchemeSetAccess objCSAccess = new SchemeSetAccess(objCSDef, strLanguage);
			Code objCode = objCSAccess.cs().code(objSchemeSet, strKey);

			String strValue;

			// An unknown key falls back to the key itself, and a null or empty key is returned
			// unchanged.
			if (objCode == null) {
				strValue = strKey;
			} else {
				strValue = objCode.getDisplay();
			}

			return strValue;
		} else {
			return strKey;
		}
	}

	/**
	 * createIdentifer: creates a identifier object.
	 *
	 * @param elemIdentifier Element
	 * @return Identifier
	 * @throws Exception
	 */
	public static Identifier createIdentifer(Element elemIdentifier) throws Exception {
		Identifier objId = null;

		String strRoot = XmlInspector.getAttributeValue(elemIdentifier, "root");
		String strExtension = XmlInspector.getAttributeValue(elemIdentifier, "extension");
		String strAssigningAuthorityName = XmlInspector.getAttributeValue(elemIdentifier, "assigningAuthorityName");

		objId = new Identifier(strRoot, strExtension, strAssigningAuthorityName);

		// An identifier without any value is reported as null, so callers need not test hasValue
		// themselves.
		if (objId.hasValue()) {
			return objId;
		} else {
			return null;
		}
	}

	/**
	 * createIdentifer: create an identifier object, or null if it has no value.
	 * @param strRoot
	 * @param strExtension
	 * @return
	 * @throws Exception
	 */
	public static Identifier createIdentifer(String strRoot, String strExtension) throws Exception {
		Identifier objId = null;
		objId = new Identifier(strRoot, strExtension);

		if (objId.hasValue()) {
			return objId;
		} else {
			return null;
		}
	}

	/**
	 * createIHEClassification: create an IHEClassification.
	 * @param strCodeMapType
	 * @param strCode
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	public static IHEClassification createIHEClassification(String strCodeMapType, String strCode) throws Exception {
		IHEClassification objIHEClassification = null;
		// The map must exist. A code not found gives null, and a missing display or coding scheme
		// becomes "".
		CodeItem objCodeItem = getCodeItem(strCodeMapType, strCode, true);

		if (objCodeItem != null) {
			String strDisplay = objCodeItem.getDisplay() != null ? objCodeItem.getDisplay() : "";
			String strCodingScheme = objCodeItem.getCodingScheme() != null ? objCodeItem.getCodingScheme() : "";
			objIHEClassification = new IHEClassification(strCode, strDisplay, strCodingScheme);
		}

		return objIHEClassification;
	}

	public static ConceptDescriptor createConceptDescriptor(Element elemConceptDescriptor) throws Exception {
		ConceptDescriptor objConceptDescriptor = null;

		if (elemConceptDescriptor != null) {
			objConceptDescriptor = new ConceptDescriptor();
			objConceptDescriptor.setCode(XmlInspector.getAttributeValue(elemConceptDescriptor, "code"));
			objConceptDescriptor.setDisplay(XmlInspector.getAttributeValue(elemConceptDescriptor, "displayName"));
			objConceptDescriptor.setCodeSystem(XmlInspector.getAttributeValue(elemConceptDescriptor, "codeSystem"));
			objConceptDescriptor.setCodeSystemName(XmlInspector.getAttributeValue(elemConceptDescriptor, "codeSystemName"));
		}

		return objConceptDescriptor;
	}

	/**
	 * createConceptDescriptor: create a concept descriptor for a code and get display, codeSystem and codeSystemName from the value set. If the code cannot be found, only the code is set.
	 *
	 * @param objCodeSystemDef
	 * @param objSchemeSetDefinition
	 * @param strLanguage
	 * @param strCode
	 * @return ConceptDescriptor
	 * @throws Exception
	 */
	public static ConceptDescriptor createConceptDescriptor(CodeSystemDef objCodeSystemDef, SchemeSetDefinition objSchemeSetDefinition, String strLanguage, String strCode) throws Exception {

		// The code is always set. Display, code system and name are added only when the value set
		// knows the code.
		ConceptDescriptor objConceptDescriptor = new ConceptDescriptor(strCode);
		Code objCode = getCode(objCodeSystemDef, objSchemeSetDefinition, strLanguage, strCode);

		if (objCode != null) {
			objConceptDescriptor.setDisplay(objCode.getDisplay() != null ? objCode.getDisplay() : "");
			objConceptDescriptor.setCodeSystem(objCode.codeSystem().code());
			objConceptDescriptor.setCodeSystemName(objCode.codeSystem().name());
		}

		return objConceptDescriptor;
	}

	@Deprecated
	public static ConceptDescriptor createConceptDescriptor(String strCodeMapType, String strCode) throws Exception {
		ConceptDescriptor objConceptDescriptor = new ConceptDescriptor(strCode);
		// A missing map throws, while a missing code leaves only the code set.
		CodeItem objCodeItem = getCodeItem(strCodeMapType, strCode, true);

		if (objCodeItem != null) {
			objConceptDescriptor.setDisplay(objCodeItem.getDisplay() != null ? objCodeItem.getDisplay() : "");
			objConceptDescriptor.setCodeSystem(objCodeItem.getCodeSystem());
			objConceptDescriptor.setCodeSystemName(objCodeItem.getCodeSystemName());
		}

		return objConceptDescriptor;
	}

	/**
	 * createConceptDescriptor: create a concept descriptor for a code and display.
	 *
	 * @param strCode
	 * @param strDisplay
	 * @param strHL7CodeSystemName
	 * @return ConceptDescriptor
	 * @throws Exception
	 */
	@Deprecated
	public static ConceptDescriptor createConceptDescriptor(String strCode, String strDisplay, String strHL7CodeSystemName) throws Exception {

		// null only when both code and display are empty. A missing display takes the code.
		if (!((strCode == null || strCode.equals("")) && (strDisplay == null || strDisplay.equals("")))) {
			strDisplay = strDisplay == null || strDisplay.equals("") ? strCode : strDisplay;

			ConceptDescriptor objConceptDescriptor = new ConceptDescriptor(strCode, strDisplay);
			objConceptDescriptor.setCodeSystemName(strHL7CodeSystemName);

			if (strHL7CodeSystemName != null && !strHL7CodeSystemName.equals("")) {
				// The HL7CodeSystem map must exist, or an exception is thrown. Its code system
				// name replaces the passed name only when non-empty.
				CodeItem objCodeItem = getCodeItem("HL7CodeSystem", strHL7CodeSystemName, true);
				if (objCodeItem != null) {
					objConceptDescriptor.setCodeSystem(objCodeItem.getCodeSystem());
					if (objCodeItem.getCodeSystemName() != null && !objCodeItem.getCodeSystemName().equals("")) {
						objConceptDescriptor.setCodeSystemName(objCodeItem.getCodeSystemName());
					}
				}
			}

			return objConceptDescriptor;
		} else {
			return null;
		}
	}

	/**
	 * containsSpecificConceptDescriptor: check if an ConceptDescriptor array contains a specific ConceptDescriptor.
	 *
	 * @param objCodeArray ConceptDescriptor[]
	 * @param objCode ConceptDescriptor
	 * @return boolean
	 */
	public static boolean containsSpecificConceptDescriptor(ConceptDescriptor[] objCodeArray, ConceptDescriptor objCode) {

		if (objCodeArray != null) {
			for (ConceptDescriptor objEmbeddedCode : objCodeArray) {
				// Array elements must not be null. Whatever compareTo reports as 0 counts as
				// contained.
				if (objEmbeddedCode.compareTo(objCode) == 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * createValueInterval: create an interval explain in between a lower and a higher value with specific unit and dataType.
	 *
	 * @param strLowValue
	 * @param strHighValue
	 * @param objUnit
	 * @param strDataType
	 * @return ValueInterval
	 * @throws Exception
	 */
	public static ValueInterval createValueInterval(String strLowValue, String strHighValue, ConceptDescriptor objUnit, String strDataType) throws Exception {
		ValueInterval objValueInterval = null;

		Value objLowValue = null;

		if (strLowValue != null && !strLowValue.equals("")) {
			objLowValue = new Value();
			objLowValue.setDataType(strDataType);
			// Code and display both carry the raw value, and low and high share the same unit
			// object.
			objLowValue.setValue(new ConceptDescriptor(strLowValue, strLowValue));
			objLowValue.setUnit(objUnit);
		}

		Value objHighValue = null;

		if (strHighValue != null && !strHighValue.equals("")) {
			objHighValue = new Value();
			objHighValue.setDataType(strDataType);
			objHighValue.setValue(new ConceptDescriptor(strHighValue, strHighValue));
			objHighValue.setUnit(objUnit);
		}

		// Either bound may be missing, giving an open interval; with neither, the result is null.
		if (objLowValue != null || objHighValue != null) {
			objValueInterval = new ValueInterval(objLowValue, objHighValue);
		}

		return objValueInterval;
	}

	/**
	 * setPolicyCodeSystem: set policy code system and name if not set
	 *
	 * @param objBPPCPolicy
	 * @param strDefaultCodeSystem
	 * @param strDefaultCodeSystemName
	 */
	public static void setPolicyCodeSystem(BPPCPolicy objBPPCPolicy, String strDefaultCodeSystem, String strDefaultCodeSystemName) {
		// If either the code system or its name is missing, both are overwritten with the
		// defaults, so the pair always comes from one source.
		if (objBPPCPolicy.getCodeSystem() == null || objBPPCPolicy.getCodeSystem().equals("") || objBPPCPolicy.getCodeSystemName() == null || objBPPCPolicy.getCodeSystemName().equals("")) {
			objBPPCPolicy.setCodeSystem(strDefaultCodeSystem);
			objBPPCPolicy.setCodeSystemName(strDefaultCodeSystemName);
		}
	}

	/**
	 * getStatusCode: get CDA section statusCode from HL7 order statusCode.
	 *
	 * @param strHL7OrderStatusCode String
	 * @param enumDefaultStatusCode EnumStatusCode
	 * @return EnumStatusCode
	 * @throws Exception
	 */
	public static EnumStatusCode getStatusCode(String strHL7OrderStatusCode, EnumStatusCode enumDefaultStatusCode) throws Exception {

		if (strHL7OrderStatusCode == null || strHL7OrderStatusCode.equals("")) {
			sysLog.warn("getStatusCode: No HL7 statusCode is given. Set default CDA statusCode '" + enumDefaultStatusCode + "'.");
			return enumDefaultStatusCode;
		}

		// CA, X and D become Aborted, RP becomes Obsolete, and CM, F and C become Completed.
		// Matching is case-sensitive, and any other code is logged and yields the default.
		if (strHL7OrderStatusCode.equals("CA") || strHL7OrderStatusCode.equals("X") || strHL7OrderStatusCode.equals("D")) {
			return EnumStatusCode.Aborted;
		}

		if (strHL7OrderStatusCode.equals("RP")) {
			return EnumStatusCode.Obsolete;
		}

		if (strHL7OrderStatusCode.equals("CM") || strHL7OrderStatusCode.equals("F") || strHL7OrderStatusCode.equals("C")) {
			return EnumStatusCode.Completed;
		}

		sysLog.error("getStatusCode: HL7 order statusCode '" + strHL7OrderStatusCode + "' is not defined for CDA statusCode.");

		return enumDefaultStatusCode;
	}

	/**
	 * getCdaDataType: to create an HL7 dataType conform result observation structure, the CDA dataType is part of the CDA entry. The CDA dataType depends on the HL7 dataType.
	 *
	 * @param strHL7DataType - HL7 dataType
	 * @return CDA dataType
	 * @throws Exception
	 */
	public static String getCdaDataType(String strHL7DataType) throws Exception {

		if (strHL7DataType == null || strHL7DataType.equals("")) {
			return "";
		}

		// Matching ignores case. NM maps to PQ and CE to CD, while ST, ED and TS keep their names.
		if (strHL7DataType.equalsIgnoreCase("ST")) {
			return "ST";
		}

		if (strHL7DataType.equalsIgnoreCase("ED")) {
			return "ED";
		}

		if (strHL7DataType.equalsIgnoreCase("NM")) {
			return "PQ";
		}

		if (strHL7DataType.equalsIgnoreCase("CE")) {
			return "CD";
		}

		if (strHL7DataType.equalsIgnoreCase("TS")) {
			return "TS";
		}

		sysLog.warn("getCdaDataType: HL7 dataType '" + strHL7DataType + "' is not defined for CDA dataType.");

		return "";
	}

	/**
	 * getPracticeSettingCode: Identify the XDS Practice Setting Code. The HL7 practice setting code is used to evaluate the XDS practice setting code.
	 * This is done via the following steps:
	 * <p/>
	 * 1. check the HL7 practice setting code against the keys of the HL7PracticeSettingCode map, which are regular expressions.
	 * 2. if there is a match, the value of the matching CodeItem is returned.
	 *
	 * @param strHL7PracticeSettingCode
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	public static String getPracticeSettingCode(String strHL7PracticeSettingCode) throws Exception {
		// A missing code returns null, while a code that matches no key returns an empty string.
		if (strHL7PracticeSettingCode == null || strHL7PracticeSettingCode.equals("")) {
			return null;
		}

		System.out.println("PracticeSettingCode=" + strHL7PracticeSettingCode);

		// scan the keys of the HL7 PracticeSettingCode map for patterns
		Set<String> objKeySet = getCodeMapKeys("HL7PracticeSettingCode", true);
		String strMatchPattern = null;
		boolean bolMatches;

		Iterator<String> objKeyIterator = objKeySet.iterator();

		while (objKeyIterator.hasNext()) {
			String strKey = objKeyIterator.next();
			System.out.println("check key=" + strKey);

			// Each key of HL7PracticeSettingCode is a regular expression that must match the whole
			// code. The first match in the key set's iteration order wins.
			bolMatches = strHL7PracticeSettingCode.matches(strKey);
			if (bolMatches) {
				System.out.println("Key matches... " + strKey);
				strMatchPattern = strKey;
				break;
			}
		}

		// Without a matching key the pattern stays null, getCodeItem returns null for it, and the
		// result is an empty string.
		CodeItem objCodeItem = getCodeItem("HL7PracticeSettingCode", strMatchPattern, true);

		return objCodeItem != null ? objCodeItem.getValue() : "";
	}

	/**
	 * getDocumentTypeCode: to create a valid XDS typeCode, the HL7 document type code is used.
	 *
	 * @param strHL7DocumentTypeCode - HL7 document type code
	 * @return String
	 * @throws Exception
	 */
	public static String getDocumentTypeCode(String strHL7DocumentTypeCode) throws Exception {
		// This is a two-step mapping. The value found for the HL7 code is itself a key in the
		// typeCode map, and the code of that second item is returned. Both maps must exist, or an
		// exception is thrown.
		CodeItem objHL7CodeItem = getCodeItem("HL7DocumentTypeCode", strHL7DocumentTypeCode, true);
		String strTypeCode = objHL7CodeItem != null ? objHL7CodeItem.getValue() : "";

		if (strTypeCode != null && !strTypeCode.equals("")) {
			CodeItem objXDSCodeItem = getCodeItem("typeCode", strTypeCode, true);
			strTypeCode = objXDSCodeItem != null ? objXDSCodeItem.getCode() : "";
		}

		return strTypeCode;
	}

	/**
	 * getPriorityOrder: get the priority order of a section. The priority order is based on the section typeCode.
	 *
	 * @param objSectionCode     section typeCode
	 * @param intDefaultPriorityOrder
	 * @return priority order
	 * @throws Exception
	 */
	public static int getPriorityOrder(ConceptDescriptor objSectionCode, int intDefaultPriorityOrder) throws Exception {

		if (objSectionCode == null || !objSectionCode.hasValue()) {
			return intDefaultPriorityOrder;
		} else {
			String strPriorityOrder = "";

			// if code is set, check if order number is set for this code
			if (objSectionCode.getCode() != null && !objSectionCode.getCode().equals("")) {
				// As with mapped codes, the code is tried first and the display only as a
				// fallback.
				strPriorityOrder = getMappedValue("SectionPriorityOrder", objSectionCode.getCode());
			}

			// if no priority order is found by code, try to find it with diplay value
			if ((strPriorityOrder == null || strPriorityOrder.equals(""))) {
				if (objSectionCode.getDisplay() != null && !objSectionCode.getDisplay().equals("")) {
					strPriorityOrder = getMappedValue("SectionPriorityOrder", objSectionCode.getDisplay());
				}
			}

			if (strPriorityOrder == null || strPriorityOrder.equals("")) {
				return intDefaultPriorityOrder;
			} else {
				try {
					return Integer.parseInt(strPriorityOrder);
				} catch (Exception e) {
					// A non-numeric mapped value is logged and replaced by the default rather than
					// thrown.
					sysLog.error("Error when try to parse PriorityOrder '" + strPriorityOrder + "' to integer for the following section=" + objSectionCode + "\n", e);
					return intDefaultPriorityOrder;
				}
			}
		}
	}


	/**
	 * getMappedCode: map HL7 code to code system targeted by map key strMappedCodeMap.
	 *
	 * @param objHL7Code
	 * @param strMappingCodeMap
	 * @param strMappedCodeMap
	 * @return ConceptDescriptor
	 * @throws Exception
	 */
	public static ConceptDescriptor getMappedCode(ConceptDescriptor objHL7Code, String strMappingCodeMap, String strMappedCodeMap) throws Exception {
		return getMappedCode(objHL7Code, strMappingCodeMap, new String[] { strMappedCodeMap });
	}


	/**
	 * getMappedCode: map HL7 code to code system targeted by map keys strMappedCodeMapArray.
	 *
	 * @param objHL7Code
	 * @param strMappingCodeMap
	 * @param strMappedCodeMapArray
	 * @return ConceptDescriptor
	 * @throws Exception
	 */
	public static ConceptDescriptor getMappedCode(ConceptDescriptor objHL7Code, String strMappingCodeMap, String[] strMappedCodeMapArray) throws Exception {
		// check if code is set, but do not check if code is valid

		if (objHL7Code == null || !objHL7Code.hasValue()) {
			// null is returned only for missing input; an unmapped code comes back as it was
			// passed.
			return null;
		}

		String strMappedCode = "";

		if (objHL7Code.getCode() != null && !objHL7Code.getCode().equals("")) {
			// The code is looked up first. Only when that yields nothing is the display text tried
			// as a key in the same map.
			strMappedCode = getMappedValue(strMappingCodeMap, objHL7Code.getCode());
		}

		if (strMappedCode == null || strMappedCode.equals("")) {
			if (objHL7Code.getDisplay() != null && !objHL7Code.getDisplay().equals("")) {
				strMappedCode = getMappedValue(strMappingCodeMap, objHL7Code.getDisplay());
			}
		}

		if (strMappedCode == null || strMappedCode.equals("")) {
			// Without a mapping the same input object is returned, so changes made by the caller
			// affect the original.
			return objHL7Code;
		} else {

			// Target maps are tried in array order, and the first that holds the mapped code
			// wins. Each map reached must exist, since a missing map throws.
			for (String strMappedCodeMap : strMappedCodeMapArray) {
				ConceptDescriptor objMappedCode = createConceptDescriptor(strMappedCodeMap, strMappedCode);

				if (objMappedCode != null && objMappedCode.hasValue() && getCodeItem(strMappedCodeMap, strMappedCode, true) != null) {
					return objMappedCode;
				}
			}

			return objHL7Code;
		}
	}

	/**
	 * getDocumentUniqueId: to create a valid XDS document unique ID, the document root and extension are used.
	 *
	 * @param objDocumentId - document identifier
	 * @return UID
	 * @throws Exception
	 */
	public static String getDocumentUniqueId(Identifier objDocumentId) throws Exception {
		if (objDocumentId == null || objDocumentId.getRoot() == null || objDocumentId.getRoot().equals("")) {
			return null;
		} else {

			if (objDocumentId.getExtension() == null || objDocumentId.getExtension().equals("")) {
				return objDocumentId.getRoot();
			} else {
				// This joined form is the one isValidUID splits again. A root "1.2.3" with
				// extension "12345" yields "1.2.3^12345".
				return objDocumentId.getRoot() + '^' + objDocumentId.getExtension();
			}
		}
	}

	/**
	 * getDocumentIdentifier: create an identifier of strRoot and strExtension if the root is a valid UID.
	 *
	 * @param strRoot - ID root
	 * @param strExtension - ID extension
	 * @param bolNullable - if true, null is returned for an invalid root instead of throwing an exception
	 * @return Identifier
	 * @throws Exception
	 */
	public static Identifier getDocumentIdentifier(String strRoot, String strExtension, boolean bolNullable) throws Exception {
		if (!isValidUID(strRoot)) {

			if (!bolNullable) {
				throw new Exception("getDocumentIdentifier: Cannot create document id, " + "root='" + strRoot + "' and/or extension '" + strExtension + "' are not valid.");
			} else {
				return null;
			}
		} else {
			return new Identifier(strRoot, strExtension);
		}
	}


	/**
	 * getValidIdentifier: create a valid identifier. The passed Identifier is updated with the valid identifier.
	 *
	 * @param objId - identifier
	 * @throws Exception
	 */
	public static void getValidIdentifier(Identifier objId) throws Exception {
		if (objId == null) {
			return;
		}

		String strRoot = objId.getRoot();

		// A valid root is left alone, so the identifier is changed in place only when its root
		// fails isValidUID.
		if (isValidUID(strRoot)) {
			return;
		}

		// An invalid root that still fits the 16-character extension limit is kept as the
		// extension under a new OID root, replacing any extension already present. A longer one is
		// dropped, and only the root is replaced.
		if (isValidIdExtension(strRoot)) {
			objId.setRoot(generateOID());
			objId.setExtension(strRoot);
		} else {
			objId.setRoot(generateOID());
		}
	}

	/**
	 * getDocumentID: get valid document identifier.
	 *
	 * @param strDocumentIdCandidate - document identifier that is candidate for being document identifier
	 * @param strDefaultDocumentId - default document root that is used if the candidate is no valid UID
	 * @return Identifier
	 * @throws Exception
	 */
	public static Identifier getDocumentID(String strDocumentIdCandidate, String strDefaultDocumentId) throws Exception {
		Identifier objId = null;

		// A valid candidate becomes the root on its own, and the default root is not used.
		if (isValidUID(strDocumentIdCandidate)) {
			objId = new Identifier(strDocumentIdCandidate);
		} else {

			if (isValidIdExtension(strDocumentIdCandidate)) {
				objId = new Identifier(strDefaultDocumentId, strDocumentIdCandidate);
			} else {
				// With no usable candidate, the current time in milliseconds becomes the
				// extension. Its 13 digits stay inside the 16-character extension limit.
				objId = new Identifier(strDefaultDocumentId, System.currentTimeMillis() + "");
			}
		}

		return objId;
	}


	/**
	 * isValidUID: check if UID fits length restrictions and is valid UUID or OID.
	 *
	 * @param strUID UID
	 * @return true id UID is valid
	 */
	public static boolean isValidUID(String strUID) {
		// The 128-character limit applies to the whole string, including any "^extension" part.
		if (strUID == null || strUID.equals("") || strUID.length() > 128) {
			return false;
		}

		String strRoot = strUID;
		String strExtension = "";
		// Only the first '^' splits root from extension. With it, the root may hold at most 64
		// characters and the extension at most 16. This matches the root^extension form built by
		// getDocumentUniqueId.
		int intDeliminiter = strUID.indexOf("^");

		if (intDeliminiter > -1) {
			strRoot = strUID.substring(0, intDeliminiter);
			strExtension = strUID.substring(intDeliminiter + 1, strUID.length());

			if (strRoot.length() > 64) {
				return false;
			}

			if (strExtension.length() > 16) {
				return false;
			}
		}

		boolean isValid_UID = false;
		// The root is tried as a UUID first. Only if that fails is it checked as an OID, so a UUID
		// root never meets the root-arc check below.
		isValid_UID = UUIDFactory.getInstance().isValidUUID(strRoot);

		if (!isValid_UID) {
			isValid_UID = OIDFactory.getInstance().isValidOID(strRoot);

			// an OID must start with one of the root arcs 0, 1 or 2
			if (isValid_UID) {
				if (!strRoot.startsWith("0.")) {
					if (!strRoot.startsWith("1.")) {
						if (!strRoot.startsWith("2.")) {
							isValid_UID = false;
						}
					}
				}
			}
		}

		// Rejections after the length checks are logged at error level, so every failed probe of a
		// candidate value leaves an error entry.
		if (!isValid_UID) {
			sysLog.error("UID '" + strUID + "' is not valid.");
		}

		return isValid_UID;
	}

	/**
	 * isValidIdExtension: check if id extension fits length restrictions.
	 *
	 * @param strExtension ID extension
	 * @return true id extension is valid
	 * @throws Exception
	 */
	public static boolean isValidIdExtension(String strExtension) throws Exception {
		// Every rejection, including an empty value, is logged at error level.
		if (strExtension == null || strExtension.equals("") || strExtension.length() > 16) {
			sysLog.error("ID extension '" + strExtension + "' is not valid.");

			return false;
		}

		return true;
	}

	/**
	 * replaceFormatting: get the replaced string. If the HL7Formatting code map is available, the formatting will be done with its entries.
	 *
	 * @param strText - text with formatting.
	 * @return String
	 * @throws Exception
	 */
	public static String replaceFormatting(String strText) throws Exception {
		if (strText == null || strText.equals("")) {
			return strText;
		}

		CodeMap objMap = GlobalCodeMapper.getCodeMapper().getCodeMap("HL7Formatting");

		// Without an HL7Formatting map the text is returned unchanged.
		if (objMap != null) {
			// get entry set of map - in case of formatting: key=regular pattern / value=replacement string
			Collection<CodeItem> objItemCollection = objMap.values();
			CodeItem objItem;
			Iterator<CodeItem> objIterator = objItemCollection.iterator();

			while (objIterator.hasNext()) {
				objItem = objIterator.next();
				// Each key is a regular expression and each value a replaceAll replacement, so '$'
				// and '\' in values are special. Items run in the map's iteration order, each on
				// the output of the previous one.
				strText = strText.replaceAll(objItem.getKey(), objItem.getValue());
			}
		}

		return strText;
	}

	/**
	 * getFormattedFrequency: get a formatted frequency. The frequency is formatted according the CDA rules and returned as a string.
	 *
	 * @param objFrequencyNode - Node with the frequency informaion
	 * @param strLanguageCode - language code used for translation
	 * @param strDateFormat - date format
	 * @param strTimeFormat - time format
	 * @param strDelimiter - delimiter used in case of composite frequency
	 * @return String with formatted frequency
	 * @throws Exception
	 */
	public static String getFormattedFrequency(Node objFrequencyNode, String strLanguageCode, String strDateFormat, String strTimeFormat, String strDelimiter) throws Exception {
		// The xsi:type attribute selects the formatting. A missing type and an unknown type both
		// log an error and give an empty string.
		String strDataType = XmlInspector.getAttributeValue(objFrequencyNode, "xsi:type");

		if (strDataType == null || strDataType.equals("")) {
			sysLog.error("Cannot format frequency for node '" + objFrequencyNode.getNodeName() + "'. No xsi:type set.");

			return "";
		}

		// A TS frequency is a single point in time and is formatted as a date and time, not as an
		// interval.
		if (strDataType.equals("TS")) {
			String strDate = XmlInspector.getAttributeValue(objFrequencyNode, "value");

			return DateTimeUtilities.getFormattedDateTime(strDateFormat, strTimeFormat, strDate);
		}

		if (strDataType.equals("PIVL_TS")) {
			String strPeriod = "";
			Node objPeriodNode = XmlInspector.getSpecificElementByName((Element) objFrequencyNode, "period");

			if (objPeriodNode != null) {
				String strEvery = Translation.translateLabel("cda.Every", strLanguageCode);
				String strValue = getFormattedUnit(objPeriodNode, "PQ", strLanguageCode, strDateFormat, strTimeFormat);
				strValue = strValue == null || strValue.equals("") ? "" : strEvery + " " + strValue;
				strPeriod = strValue;
			}

			String strPhase = "";
			Node objPhaseNode = XmlInspector.getSpecificElementByName((Element) objFrequencyNode, "phase");

			if (objPhaseNode != null) {
				String strWidth = "";
				Node objWidthNode = XmlInspector.getSpecificElementByName((Element) objPhaseNode, "width");

				if (objWidthNode != null) {
					String strFor = Translation.translateLabel("cda.For", strLanguageCode);
					String strValue = getFormattedUnit(objWidthNode, "PQ", strLanguageCode, strDateFormat, strTimeFormat);
					strValue = strValue == null || strValue.equals("") ? "" : strFor + " " + strValue;
					strWidth = strValue;
				}

				String strLow = "";
				Node objLowNode = XmlInspector.getSpecificElementByName((Element) objPhaseNode, "low");

				if (objLowNode != null) {
					String strAt = Translation.translateLabel("cda.At", strLanguageCode);
					String strValue = getFormattedUnit(objLowNode, "PQ", strLanguageCode, strDateFormat, strTimeFormat);
					strValue = strValue == null || strValue.equals("") ? "" : strAt + " " + strValue;
					strLow = strValue;
				}

				// Within the phase, the width text comes before the low text, with one space only
				// when both are present.
				strPhase = !strLow.equals("") && !strWidth.equals("") ? strWidth + " " + strLow : strLow + strWidth;
			}

			// The period text comes first and the phase text follows, and either may be empty
			// without leaving a stray space.
			return !strPhase.equals("") && !strPeriod.equals("") ? strPeriod + " " + strPhase : strPeriod + strPhase;
		}

		if (strDataType.equals("EIVL_TS")) {
			String strFrequency = "";
			String strLow = "";
			String strWidth = "";
			Node objOffsetNode = XmlInspector.getSpecificElementByName((Element) objFrequencyNode, "offset");

			if (objOffsetNode != null) {
				// offset/low
				Node objLowNode = XmlInspector.getSpecificElementByName((Element) objOffsetNode, "low");

				if (objLowNode != null) {
					String strEvery = Translation.translateLabel("cda.Every", strLanguageCode);
					strLow = getFormattedUnit(objLowNode, "PQ", strLanguageCode, strDateFormat, strTimeFormat);
					strLow = strLow == null || strLow.equals("") ? "" : strEvery + " " + strLow;
				}

				// offset/width
				Node objWidthNode = XmlInspector.getSpecificElementByName((Element) objOffsetNode, "width");

				if (objWidthNode != null) {
					String strFor = Translation.translateLabel("cda.For", strLanguageCode);
					String strValue = getFormattedUnit(objWidthNode, "PQ", strLanguageCode, strDateFormat, strTimeFormat);
					strValue = strValue == null || strValue.equals("") ? "" : strFor + " " + strValue;
					strWidth = strValue;
				}
			}

			// event
			String strTimingEvent = XmlInspector.getAttributeValueFromChildByNameAndAttribute((Element) objFrequencyNode, "event", "displayName");

			// The order is offset low, then the event display name, then the offset width, with
			// single spaces only between non-empty parts.
			strFrequency = !strTimingEvent.equals("") && !strLow.equals("") ? strLow + " " + strTimingEvent : strLow + strTimingEvent;
			strFrequency = !strWidth.equals("") && !strFrequency.equals("") ? strFrequency + " " + strWidth : strFrequency + strWidth;

			return strFrequency;
		}

		if (strDataType.equals("PIVL_PPD_TS")) {
			String strEvery = Translation.translateLabel("cda.Every", strLanguageCode);
			String strTo = Translation.translateLabel("cda.To", strLanguageCode);
			String strUnit = "";
			float fltPeriod = 0.0F;
			float fltDeviation = 0.0F;

			Node objPeriodNode = XmlInspector.getSpecificElementByName((Element) objFrequencyNode, "period");
			if (objPeriodNode != null) {
				String strValue = XmlInspector.getAttributeValue(objPeriodNode, "value");
				if (strValue == null || strValue.equals("")) {
					// A period or standardDeviation element without a value aborts the whole
					// formatting instead of falling back to an empty string.
					throw new Exception("No value included in period.");
				}
				try {
					fltPeriod = parseStringToFloat(strValue);
				} catch (Exception e) {
					throw new Exception("Parsing value '" + strValue + "'  to integer wasn't successful. " + e.getMessage());
				}
				strUnit = XmlInspector.getAttributeValue(objPeriodNode, "unit");
			}

			Node objDeviationNode = XmlInspector.getSpecificElementByName((Element) objFrequencyNode, "standardDeviation");
			if (objDeviationNode != null) {
				String strValue = XmlInspector.getAttributeValue(objDeviationNode, "value");
				if (strValue == null || strValue.equals("")) {
					throw new Exception("No value included in deviation.");
				}
				try {
					fltDeviation = parseStringToFloat(strValue);
				} catch (Exception e) {
					throw new Exception("Parsing value '" + strValue + "'  to integer wasn't successful. " + e.getMessage());
				}
			}

			String strLowValue = "";
			String strHighValue = "";

			try {
				// The range is period minus and plus deviation. Period 8 with deviation 2 yields
				// "6" and "10", joined by the cda.Every and cda.To labels and followed by the
				// period's unit. A missing period or deviation element counts as 0.
				strLowValue = new DecimalFormat().format(fltPeriod - fltDeviation);
				strHighValue = new DecimalFormat().format(fltPeriod + fltDeviation);
			} catch (Exception e) {
				throw new Exception("Calculating low and high values with period '" + fltPeriod + "' and deviation '" + fltDeviation + "' weren't successful. " + e.getMessage());
			}

			return strEvery + " " + strLowValue + " " + strTo + " " + strHighValue + " " + strUnit;
		}

		if (strDataType.equals("SXPR_TS")) {
			ArrayList<Node> objCompositeNodeList = new ArrayList<Node>();
			XmlInspector.getSpecificElementsByName(objCompositeNodeList, (Element) objFrequencyNode, "comp");

			String strValue = "";

			// Each comp is formatted recursively by its own xsi:type. The delimiter goes between
			// results and never after the last, and an empty result still gets its delimiter.
			for (int intIndex = 0; intIndex < objCompositeNodeList.size(); intIndex++) {
				Node objCompositeNode = objCompositeNodeList.get(intIndex);
				strValue = strValue + getFormattedFrequency(objCompositeNode, strLanguageCode, strDateFormat, strTimeFormat, strDelimiter);

				if (intIndex < objCompositeNodeList.size() - 1) {
					strValue = strValue + strDelimiter;
				}
			}

			return strValue;
		} else {
			sysLog.error("Unknown xsi:type '" + strDataType + "' in frequency. Cannot format frequency.");
			return "";
		}
	}

	/**
	 * parseStringToFloat: parse given string to float. Set the correct decimal point character as expected.
	 *
	 * @param strFloat String
	 * @return float
	 * @throws Exception
	 */
	public static float parseStringToFloat(String strFloat) throws Exception {
		// Null or empty input yields 0 rather than an exception, so an empty value looks the same
		// as a real zero.
		if (strFloat == null || strFloat.equals("")) {
			return 0.0F;
		}

		// Commas become points first, so both decimal separators are accepted. A doubled point
		// after this step, as from "1,.5", is rejected.
		strFloat = strFloat.trim().replace(",", ".");

		if (strFloat.contains("..")) {
			throw new Exception(strFloat + " is no valid number.");
		}

		String strNewFloat = "";

		// Every point before the last one counts as a grouping mark and is dropped. "1.234,5"
		// becomes "1.234.5" and then 1234.5, while "1,5" becomes 1.5. A leading point, as in ".5",
		// is passed through unchanged.
		int intIndex = strFloat.lastIndexOf(".");

		if (intIndex > 0 && intIndex < strFloat.length()) {
			// keep only the last point as decimal separator
			for (int i = 0; i < intIndex; i++) {
				char c = strFloat.charAt(i);
				if (c != '.') {
					strNewFloat = strNewFloat + c;
				}
			}

			strNewFloat = strNewFloat + strFloat.substring(intIndex);
		} else {
			strNewFloat = strFloat;
		}

		return Float.parseFloat(strNewFloat);
	}

	/**
	 * getFormattedUnit: get a formatted unit. The unit value is formatted according the CDA rules and returned as a string. The dataType is taken from the unit and unit's parent node.
	 *
	 * @param objValueNode - Node with the value information
	 * @param strLanguageCode - language code used for translation
	 * @param strDateFormat - date format
	 * @param strTimeFormat - time format
	 * @return String with formatted unit
	 * @throws Exception
	 */
	public static String getFormattedUnit(Node objValueNode, String strLanguageCode, String strDateFormat, String strTimeFormat) throws Exception {
		String strDataType = XmlInspector.getAttributeValue(objValueNode, "xsi:type");

		if (strDataType == null || strDataType.equals("")) {
			// A node without its own xsi:type takes its parent's, as the low and high children of
			// an interval do.
			Node objParentNode = objValueNode.getParentNode();

			if (objParentNode != null) {
				String strParentDataType = XmlInspector.getAttributeValue(objParentNode, "xsi:type");

				if (strParentDataType != null && !strParentDataType.equals("")) {
					strDataType = strParentDataType;
				} else {
					strDataType = "";
				}
			}
		}

		return getFormattedUnit(objValueNode, strDataType, strLanguageCode, strDateFormat, strTimeFormat);
	}

	/**
	 * getFormattedUnit: get a formatted unit. The unit value is formatted according the CDA rules and returned as a string. The dataType must be set.
	 *
	 * @param objValueNode - Node with the value information
	 * @param strDataType
	 * @param strLanguageCode - language code used for translation
	 * @param strDateFormat - date format
	 * @param strTimeFormat - time format
	 * @return String with formatted unit
	 * @throws Exception
	 */
	public static String getFormattedUnit(Node objValueNode, String strDataType, String strLanguageCode, String strDateFormat, String strTimeFormat) throws Exception {

		// Data types are matched exactly and case-sensitively, including the epsos-prefixed forms.
		if (strDataType.equals("ST") || strDataType.equals("IVL_ST") || strDataType.equals("epsos:ST")) {
			return objValueNode.getTextContent();

		} else if (strDataType.equals("PQ") || strDataType.equals("IVL_PQ") || strDataType.equals("epsos:PQ")) {
			String strValue = XmlInspector.getAttributeValue(objValueNode, "value");
			if (strValue != null && !strValue.equals("")) {
				String strUnit = XmlInspector.getAttributeValue(objValueNode, "unit");
				// A unit of "1" is the UCUM unity and is replaced by the translated cda.Unit
				// label. Any other unit follows after one space, and a missing unit adds nothing.
				if (strUnit != null && strUnit.equals("1")) {
					strUnit = " " + Translation.translateLabel("cda.Unit", strLanguageCode);
				} else {
					strUnit = strUnit == null ? "" : " " + strUnit;

				}
				return strValue + strUnit;
			} else {
				return "";
			}

		} else if (strDataType.equals("CD") || strDataType.equals("IVL_CD") || strDataType.equals("CE") || strDataType.equals("epsos:CD")) {
			String strDisplay = XmlInspector.getAttributeValue(objValueNode, "displayName");
			if (strDisplay == null || strDisplay.equals("")) {
				return XmlInspector.getAttributeValue(objValueNode, "code");
			} else {
				return strDisplay;
			}

		} else if (strDataType.equals("TS") || strDataType.equals("IVL_TS") || strDataType.equals("epsos:TS")) {
			String strDateTime = XmlInspector.getAttributeValue(objValueNode, "value");

			// A TS node without a value falls through to the empty string at the end.
			if (strDateTime != null && !strDateTime.equals("")) {
				try {
					return DateTimeUtilities.getFormattedDateTime(strDateFormat, strTimeFormat, strDateTime);
				} catch (Exception e) {
					sysLog.warn("getFormattedUnit: Formatting the datetime value '" + strDateTime + "' wasn't successful.", e);

					// A datetime that cannot be formatted is returned raw rather than failing the
					// whole text.
					return strDateTime;
				}
			}
		} else {

			sysLog.warn("getFormattedUnit: Cannot format the value of node '" + objValueNode.getNodeName() + "' because of not supported dataType=" + strDataType);

			// For unsupported types, a value with a unit is still shown. Only when that fails is a
			// nullFlavor used, and its code serves as a translation label key.
			String strValue = XmlInspector.getAttributeValue(objValueNode, "value");
			String strUnit = XmlInspector.getAttributeValue(objValueNode, "unit");
			if (strValue != null && !strValue.equals("") && strUnit != null && !strUnit.equals("")) {
				sysLog.warn("getFormattedUnit: Try to format value '" + strValue + "' and unit '" + strUnit + "' with default 'numeric' datatype.");
				if (strUnit.equals("1")) {
					strUnit = " " + Translation.translateLabel("cda.Unit", strLanguageCode);
				}
				return strValue + strUnit;
			}

			String strNullFlavor = XmlInspector.getAttributeValue(objValueNode, "nullFlavor");
			if (strNullFlavor != null && !strNullFlavor.equals("")) {
				return Translation.translateLabel(strNullFlavor, strLanguageCode);
			}
		}

		return "";
	}

	/**
	 * getDecimalFormat: convert decimal to format by adding times-zero per decimal. Returns only the decimal format. For example decimal is 0.25 than the returned string is 0.00. Usage in the method java.text.DecimalFormat.
	 *
	 * @param strDecimal String
	 * @return String result - decimal format
	 * @throws Exception
	 */
	public static String getDecimalFormat(String strDecimal) throws Exception {
		final String cnstMethod = "getDecimalFormat: ";

		// Empty input throws here, unlike most helpers in this class, which return a default.
		if (strDecimal == null || !(strDecimal.length() > 0)) {
			throw new Exception("No valid decimal '" + strDecimal + "'.");
		}

		String strFormat = "0";

		// check for existence of decimal places
		int intCommaIndex = 0;
		intCommaIndex = strDecimal.indexOf('.');

		// Only digits after a point that is neither first nor last count. "0.25" gives "0.00",
		// while ".5", "5." and "12" all give "0".
		if (intCommaIndex > 0 && intCommaIndex < strDecimal.length() - 1) {

			// Zero character (0) = digit
			// Period ('.') as decimal separator
			// Comma (',') as grouping separator

			int intDecimalPlaces = strDecimal.length() - (intCommaIndex + 1);
			strFormat += ".";

			for (int i = 0; i < intDecimalPlaces; i++) {
				strFormat += "0";
			}
		}

		sysLog.debug(cnstMethod + "Format for decimal '" + strDecimal + "': " + strFormat);

		return strFormat;
	}

	/**
	 * getDecimalFormatForMultiplication: determine decimal format for multiplication of multiplier and multiplicand. Returns only the decimal format, e.g. 0.00.
	 *
	 * @param strMultiplier String
	 * @param strMultiplicand String
	 * @return String result - decimal format
	 * @throws Exception
	 */
	public static String getDecimalFormatForMultiplication(String strMultiplier, String strMultiplicand) throws Exception {
		final String cnstMethod = "getDecimalFormatForMultiplication: ";

		if (strMultiplier == null || !(strMultiplier.length() > 0) || strMultiplicand == null || !(strMultiplicand.length() > 0)) {
			throw new Exception("No valid decimals: \n" + " - multiplier: " + strMultiplier + "\n" + "- multiplicand: " + strMultiplicand);
		}

		String strFormat = "0";

		// check for decimal places of multiplier
		int intCommaIndex = 0;
		int intMultiplierDecimalPlaces = 0;
		int intMultiplicandDecimalPlaces = 0;

		intCommaIndex = strMultiplier.indexOf('.');

		if (intCommaIndex > 0 && intCommaIndex < strMultiplier.length() - 1) {
			intMultiplierDecimalPlaces = strMultiplier.length() - (intCommaIndex + 1);
		}

		// check for decimal places of multiplicand
		intCommaIndex = strMultiplicand.indexOf('.');

		if (intCommaIndex > 0 && intCommaIndex < strMultiplicand.length() - 1) {
			intMultiplicandDecimalPlaces = strMultiplicand.length() - (intCommaIndex + 1);
		}

		// A product carries as many decimal places as both factors together. "1.5" times "0.25"
		// gives 1 + 2 = 3 places, so the format is "0.000".
		int intDecimalPlaces = intMultiplierDecimalPlaces + intMultiplicandDecimalPlaces;

		if (intDecimalPlaces > 0) {
			strFormat += ".";

			for (int i = 0; i < intDecimalPlaces; i++) {
				strFormat += "0";
			}
		}

		sysLog.debug(cnstMethod + "Format for product of multiplier '" + strMultiplier + "' and multiplicand '" + strMultiplicand + "': " + strFormat);

		return strFormat;
	}

	/**
	 * getPrescriptionItemAttributeValue: get the attribute value of a specific element for a prescription item. If no value is given, an exception is thrown.
	 *
	 * @param elemElement Element
	 * @param strAttributeName name of attribute
	 * @param strPrescItemRoot prescription item root
	 * @param strPrescItemExtension prescription item extension
	 * @return String
	 * @throws Exception
	 */
	public static String getPrescriptionItemAttributeValue(Element elemElement, String strAttributeName, String strPrescItemRoot, String strPrescItemExtension) throws Exception {
		// get value of the attribute
		String strValue = XmlInspector.getAttributeValue(elemElement, strAttributeName);

		// throw an exception if the value is null or empty
		if (strValue == null || strValue.equals("")) {
			throw new Exception("No " + elemElement.getNodeName() + " " + strAttributeName + " is given for PrescriptionItem (root '" + strPrescItemRoot + "' and extension '" + strPrescItemExtension + "').");
		} else {
			return strValue.trim();
		}
	}

	/**
	 * removePrescriptionItem: remove the given prescription item entry from the CDA document. If it is the only prescription item, only its id node is removed from the list.
	 *
	 * @param elemEPrescItemEntry prescription item
	 * @param objPrescItemIdNodeList prescription item identifiers nodes
	 * @param intItemPosition position of the prescription item in the identifiers list
	 * @throws Exception
	 */
	public static void removePrescriptionItem(	Element elemEPrescItemEntry, ArrayList<Node> objPrescItemIdNodeList, int intItemPosition) throws Exception {
		// intItemPosition must be a valid index in objPrescItemIdNodeList and refer to the same
		// item as elemEPrescItemEntry. The list is changed in place in both branches.
		final String cnstMethod = "removePrescriptionItem: ";

		// check existing prescription item id nodes to see if the prescription item is the only one or if there are more to keep
		if (objPrescItemIdNodeList.size() > 1) {
			sysLog.info(cnstMethod + "ePrescription Item has been dispensed. Remove Item from ePrescription.");
			// there are more prescription item ID nodes - only remove the one item that has been dispensed
			// => remove the prescription item entry [prescDoc -> Section -> entry -> supply -> entryRelation -> SBADM -> id]

			// get the section/entry of the prescription item to remove
			Element elemSection = (Element) elemEPrescItemEntry.getParentNode();

			// in case of multiple prescription items in section/text/list, remove the reference
			Element elemReferenceOfPrescriptionItem = XmlInspector.getSpecificElementByNameAndParent(elemEPrescItemEntry, "text", "reference", false);
			// The reference value points at an ID inside the section text. The leading '#' marks a
			// local fragment and is stripped before the ID lookup.
			String strEPrescItemReferenceValue = XmlInspector.getAttributeValue(elemReferenceOfPrescriptionItem, "value");

			if (strEPrescItemReferenceValue != null && !strEPrescItemReferenceValue.equals("")) {
				// adapt reference in the prescription item entry
				if (strEPrescItemReferenceValue.startsWith("#")) {
					strEPrescItemReferenceValue = strEPrescItemReferenceValue.substring(1);
				}

				sysLog.info(cnstMethod + "Reference of ePrescriptionItem: " + strEPrescItemReferenceValue);

				Element elemText = XmlInspector.getSpecificElementByName(elemSection, "text");
				Element elemReference = XmlInspector.getSpecificElementByAttribute(elemText, "ID", strEPrescItemReferenceValue, false);

				if (elemReference != null) {
					sysLog.info(cnstMethod + "Reference '" + strEPrescItemReferenceValue + "' found for ePrescriptionItem. Remove the Node '" + elemReference.getNodeName() + "' and its children.");
					elemReference.getParentNode().removeChild(elemReference);
				}
			}

			// The entry is detached from its parent, which is the element taken as the section
			// above.
			elemSection.removeChild(elemEPrescItemEntry);

			// also remove the prescription item from the list
			objPrescItemIdNodeList.remove(intItemPosition);

			sysLog.info(cnstMethod + "There are still " + objPrescItemIdNodeList.size() + " ePrescriptionItems available.");
		} else {
			// the prescription item is the only one available - do storno for the whole prescription (will be done - not here)
			sysLog.info(cnstMethod + "There is only " + objPrescItemIdNodeList.size() + " ePrescriptionItem available. Do storno for the whole ePrescription.");

			// With a single item the document is left untouched, and only the list entry is
			// removed. Cancelling the whole prescription is up to the caller.
			objPrescItemIdNodeList.remove(intItemPosition);
		}
	}

	public static MedicalPerson convertPatientToMedicalPerson(EhrPatientClientDto objPatient) throws Exception {
		if (objPatient != null) {
			MedicalPerson objMedicalPerson = new MedicalPerson();
			SpiritUserClientDto objPerson = new SpiritUserClientDto();
			objMedicalPerson.setPerson(objPerson);

			// Each field becomes a one-element array, and a null field becomes an array holding
			// one null.
			objPerson.setSurname(new String[] { objPatient.getFamilyName() });
			objPerson.setGivenName(new String[] { objPatient.getGivenName() });
			objPerson.setTitle(new String[] { objPatient.getDegree() });
			objPerson.setPostalCode(new String[] { objPatient.getZip() });
			objPerson.setState(new String[] { objPatient.getState() });
			objPerson.setStreet(new String[] { objPatient.getStreetAddress() });
			objPerson.setLocality(new String[] { objPatient.getCity() });

			return objMedicalPerson;
		} else {
			return null;
		}
	}

	/**
	 * isClinicalDocument:
	 *
	 * @param xmlDocument Document
	 * @return boolean (true if it is a valid CDA Document)
	 * @throws Exception
	 */
	public static boolean isClinicalDocument(Document xmlDocument) throws Exception {

		// Check node <ClinicalDocument>
		Element elemCda = XmlInspector.getSpecificElementByName(xmlDocument.getDocumentElement(), "ClinicalDocument");
		if(elemCda != null){
			// Check namespace hl7-org::v3
			String strNamespaceURI = xmlDocument.getDocumentElement().getNamespaceURI();
			// Both the ClinicalDocument element and the urn:hl7-org:v3 namespace on the document
			// element are required.
			if(strNamespaceURI != null && strNamespaceURI.equals("urn:hl7-org:v3") ){
				return true;
			}
		}
		return false;
	}

	public static void main(String[] args) throws Exception {
		ConceptDescriptor dsc = createConceptDescriptor(CodeSystemDef.CDA, SchemeSetDefinition.SectionTypeCodes, "EN", "48765-2");
		System.out.println(dsc.getCode());
		System.out.println(dsc.getCodeSystem());
		System.out.println(dsc.getCodeSystemName());
	}

}
