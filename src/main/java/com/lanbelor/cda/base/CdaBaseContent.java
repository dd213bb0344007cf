package com.lanbelor.cda.base;

import com.lanbelor.cda.base.data.Addr;
import com.lanbelor.cda.base.data.AsOrganizationPartOf;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.ValueInterval;
import com.lanbelor.cda.base.data.entry.Frequency;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.constant.ConstQualifier;
import com.lanbelor.constant.EnumNullFlavor;
import com.lanbelor.constant.EnumStatusCode;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xml.creation.XmlCreator;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.pat.EntityNamePartClientDto;
import com.melvitro.cldtouser.IAddr;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.IPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base helper for building CDA XML on top of XmlCreator. Most helpers come in two forms. Overloads
 * that take an EnumNullFlavor always append the element and fall back to the nullFlavor when the
 * input is null or empty. Overloads without one append nothing and return null for such input. The
 * NS variants take the namespace URI of the new element.
 */
public class CdaBaseContent extends XmlCreator {

 /**
   * Creates an element 'text' containing an element 'reference' with nullFlavor='NA'.
   * 
   * @param elemParent
   * @throws Exception
   */
  public Element createTextReference(Element elemParent) throws Exception {
    return createTextReference(elemParent, null);
  }

  /**
   * Creates an element 'text' with the given text value.
   * If no text value is given, the text element gets a child element 'reference' set to nullFlavor='NA'.
   * 
   * @param elemParent
   * @param strText
   * @throws Exception
   */
  public Element createTextReference(Element elemParent, String strText) throws Exception {
    Element elemText = null;
    
    // Null and "" are treated the same: both lead to a text element whose reference is flagged
    // NotApplicable.
    if (strText != null && !strText.equals("")) 
    {
      elemText = XmlCreator.appendElement(elemParent, "text", strText);
    }
    else
    {
      elemText = (Element)XmlCreator.appendElement(elemParent, "text"); // 1
      Element elemReference = (Element)XmlCreator.appendElement(elemText, "reference"); // 1.1
      // set nullFlavor "NA" of element reference
      setNullFlavor(elemReference, EnumNullFlavor.NotApplicable); // [0..1]
    }
    
    return elemText;
  }  
  
  /**
   * Adds an element '<telecom>' with attribute 'use' and value.
   * 
   * @param elemParent
   * @param strValueType
   * @param strValue
   * @param strUse
   * @throws Exception
   */
  public Element setTelecom
    (Element elemParent, String strValueType, String strValue, String strUse)
    throws Exception
  {
    if (strValue != null && !strValue.equals("")) {
      // The scheme prefix is joined directly to the value. Example: "tel:" and "123" give
      // value="tel:123".
      Element elemTelecom = appendElement(elemParent, "telecom", "value", strValueType + strValue);
      elemTelecom.setAttribute("use", strUse);
       return elemTelecom;
    }
    
    // An empty value gives no telecom at all. Callers that need a placeholder use
    // setTelecomNullFlavor.
    return null;
  }
  
  /**
   * Adds an element '<telecom>' with attribute 'use' and value.
   * 
   * @param elemParent
   * @param strNamespaceURI
   * @param strValueType
   * @param strValue
   * @param strUse
   * @throws Exception
   */
  public Element setTelecomNS
    (Element elemParent, String strNamespaceURI, String strValueType, String strValue, String strUse)
    throws Exception
  {
    if (strValue != null && !strValue.equals("")) {
      Element elemTelecom = appendElementNS
        (elemParent, strNamespaceURI, "telecom", "value", strValueType + strValue);
      elemTelecom.setAttribute("use", strUse);
      return elemTelecom;
    }
    
    return null;
  }
  
  /**
   * Adds an empty element '<telecom>' with nullFlavor.
   * 
   * @param elemParent
   * @throws Exception
   */
  public Element setTelecomNullFlavor
    (Element elemParent, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
    // The new element has no attributes or text yet, so the nullFlavor is always applied.
    Element elemTelecom = (Element)appendElement(elemParent, "telecom");
    setNullFlavor(elemTelecom, enumNullFlavor);
    return elemTelecom;
  }
  
  /**
   * Adds an empty element '<telecom>' with nullFlavor.
   * 
   * @param elemParent
   * @param strNamespaceURI
   * @param enumNullFlavor
   * @throws Exception
   */
  public Element setTelecomNullFlavorNS
    (Element elemParent, String strNamespaceURI, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
    Element elemTelecom = appendElementNS(elemParent, strNamespaceURI, "telecom");
    setNullFlavor(elemTelecom, enumNullFlavor);
    return elemTelecom;
  }
  
  /**
   * Set 'nullFlavor' with code for given element if no text content or attribute are available.
   * 
   * @param elemElement
   * @param enumNullFlavor
   * @throws Exception
   */
  public void setNullFlavor(Element elemElement, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
    // Every caller that can reach the fallback branch must pass a flavor. For example,
    // createConceptDescriptor with an empty descriptor and a null flavor throws here.
    if (enumNullFlavor == null) {
      throw new Exception("setNullFlavor: No nullFlavor value for element '" + elemElement.getNodeName() + "' given.");
    }
    
    // A nullFlavor is written only onto a bare element. Any attribute, even xsi:type, or any text
    // content leaves the element unchanged. The null check on the enum comes first, so a missing
    // flavor throws even when nothing would be set.
    if (elemElement != null && 
       !elemElement.hasAttributes() && 
        elemElement.getTextContent().equals("")) 
    {
      elemElement.setAttribute("nullFlavor", enumNullFlavor.getCode());
    }
  }
  
  /**
   * Creates an empty child element with nullFlavor.
   * 
   * @param elemParent
   * @param strElementName
   * @param enumNullFlavor
   * @return
   * @throws Exception
   */
  public Element setElementNullFlavor
    (Element elemParent, String strElementName, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
    // A freshly appended child is empty, so setNullFlavor always marks it.
    Element elemChild = (Element)appendElement(elemParent, strElementName);
    setNullFlavor(elemChild, enumNullFlavor);
    return elemChild;
  }
  
  /**
   * Creates an empty child element with nullFlavor.
   * 
   * @param elemParent
   * @param strNamespaceURI
   * @param strElementName
   * @param enumNullFlavor
   * @return
   * @throws Exception
   */
  public Element setElementNullFlavorNS
    (Element elemParent, String strNamespaceURI, String strElementName, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
    Element elemChild = appendElementNS(elemParent, strNamespaceURI, strElementName);
    setNullFlavor(elemChild, enumNullFlavor);
    return elemChild;
  }
  
  /* ##### APPEND REQUIRED ELEMENT  ##### */
  
  /**
   * Appends an element with required name. The value will be inserted in the given attribute.
   * Should the value be null or empty, the given nullFlavor will be set.
   * 
   * @param elemParent
   * @param strName
   * @param strAttributeName
   * @param strAttributeValue
   * @param enumNullFlavor
   * @return
   * @throws Exception
   */
  public Element appendRequiredElement
    (Element elemParent, String strName, String strAttributeName, String strAttributeValue, EnumNullFlavor enumNullFlavor)
    throws Exception
  { 
    Element elemElement = elemParent.getOwnerDocument().createElement(strName); 
    // Both attribute name and value must be present. An empty name with a value still produces the
    // nullFlavor element.
    if (strAttributeName != null && !strAttributeName.equals("") &&
        strAttributeValue != null && !strAttributeValue.equals(""))
    {
      elemElement.setAttribute(strAttributeName, strAttributeValue);
    } 
    else 
    {
      // The element is still detached and bare here, so the nullFlavor is always written before it
      // is appended.
      setNullFlavor(elemElement, enumNullFlavor);
    }
    Node objChild = elemParent.appendChild(elemElement); 
    return (Element)objChild; 
  }
  
  /**
   * Appends an element with required name.
   * 
   * @param elemParent
   * @param strNamespaceUri
   * @param strName
   * @param strAttributeName
   * @param strAttributeValue
   * @param enumNullFlavor
   * @return
   * @throws Exception
   */
  public Element appendRequiredElementNS
    (Element elemParent, String strNamespaceUri, String strName, String strAttributeName, String strAttributeValue, EnumNullFlavor enumNullFlavor)
    throws Exception
  { 
    Element elemElement = elemParent.getOwnerDocument().createElementNS(strNamespaceUri, strName); 
    if (strAttributeName != null && !strAttributeName.equals("") &&
        strAttributeValue != null && !strAttributeValue.equals(""))
    {
      elemElement.setAttribute(strAttributeName, strAttributeValue);
    } 
    else 
    {
      setNullFlavor(elemElement, enumNullFlavor);
    }
    Node objChild = elemParent.appendChild(elemElement); 
    return (Element)objChild; 
  }

  /**
   * Appends an element with required name. The value will be inserted as element content.
   * Should the value be null or empty, the given nullFlavor will be set.
   * 
   * @param elemParent
   * @param strName
   * @param strContent
   * @param enumNullFlavor is set as element attribute nullFlavor
   * @return
   * @throws Exception
   */
  public Element appendRequiredElement
    (Element elemParent, String strName, String strContent, EnumNullFlavor enumNullFlavor)
    throws Exception
  { 
    Element elemElement = elemParent.getOwnerDocument().createElement(strName); 
    // Content and nullFlavor are mutually exclusive: the element carries exactly one of them.
    if (strContent != null && !strContent.equals(""))
    {
      elemElement.setTextContent(strContent);
    } 
    else 
    {
      setNullFlavor(elemElement, enumNullFlavor);
    }
    Node objChild = elemParent.appendChild(elemElement); 
    return (Element)objChild; 
  }
  
  /**
   * Appends an element with required name. The value will be inserted as element content.
   * 
   * @param elemParent
   * @param strNamespaceUri
   * @param strName
   * @param strContent
   * @param enumNullFlavor
   * @return
   * @throws Exception
   */
  public Element appendRequiredElementNS
    (Element elemParent, String strNamespaceUri, String strName, String strContent, EnumNullFlavor enumNullFlavor)
    throws Exception
  { 
    Element elemElement = elemParent.getOwnerDocument().createElementNS(strNamespaceUri, strName); 
    if (strContent != null && !strContent.equals(""))
    {
      elemElement.setTextContent(strContent);
    } 
    else 
    {
      setNullFlavor(elemElement, enumNullFlavor);
    }
    Node objChild = elemParent.appendChild(elemElement); 
    return (Element)objChild; 
  }
  
  /**
   * Appends an element with required name. The value will be set in given attribute.
   * The default value will be set in the given attribute if there is no value. 
   * 
   * @param elemParent
   * @param strName
   * @param strAttributeName
   * @param strAttributeValue
   * @param strDefaultValue
   * @return
   * @throws Exception
   */
  public Element appendElementAttribute
    (Element elemParent, String strName, String strAttributeName, String strAttributeValue, String strDefaultValue)
    throws Exception
  { 
    Element elemElement = elemParent.getOwnerDocument().createElement(strName); 
    // With an empty attribute name, or with both value and default empty, a bare element is
    // appended without any nullFlavor.
    if (strAttributeName != null && !strAttributeName.equals(""))
    {
      if (strAttributeValue != null && !strAttributeValue.equals(""))
      {
        elemElement.setAttribute(strAttributeName, strAttributeValue);
      } 
      else if (strDefaultValue != null && !strDefaultValue.equals(""))
      {
        elemElement.setAttribute(strAttributeName, strDefaultValue);
      }   
    } 
    Node objChild = elemParent.appendChild(elemElement); 
    return (Element)objChild; 
  }
  
  /* ##### APPEND OPTIONAL ELEMENT  ##### */


  /**
   * Appends an element together with its content only if the content is not null or empty.
   * 
   * @param elemParent
   * @param strName
   * @param strContent
   * @return
   * @throws Exception
   */
  public Element appendElementOnlyWithContent
    (Element elemParent, String strName, String strContent)
    throws Exception
  { 
    return appendElementOnlyWithContent(elemParent, strName, strContent, null, null); 
  }
  
  /**
   * Appends an element together with its content if the content is not null or empty.
   * 
   * @param elemParent
   * @param strName
   * @param strContent
   * @param strAttributeName may be null
   * @param strAttributeValue may be null
   * @return
   * @throws Exception
   */
  public Element appendElementOnlyWithContent
    (Element elemParent, String strName, String strContent, String strAttributeName, String strAttributeValue)
    throws Exception
  { 
    Element elemChild = null;
    
    // The optional attribute is written only together with content. Empty content discards it and
    // returns null.
    if (strContent != null && !strContent.equals("")) {
      Element elemElement = elemParent.getOwnerDocument().createElement(strName);
      elemElement.setTextContent(strContent); 
      // Both parts of the attribute must be non-empty. Otherwise the element is written with
      // content only.
      if (strAttributeName != null && !strAttributeName.equals("") &&
          strAttributeValue != null && !strAttributeValue.equals("")) 
      {
        elemElement.setAttribute(strAttributeName, strAttributeValue); 
      }
      elemChild = (Element)elemParent.appendChild(elemElement);
    }
    
    return elemChild; 
  }
  
  /**
   * Appends an element together with its content if the content is not null or empty.
   * 
   * @param elemParent
   * @param strNamespaceUri
   * @param strName
   * @param strContent
   * @return
   * @throws Exception
   */
  public Element appendElementOnlyWithContentNS
    (Element elemParent, String strNamespaceUri, String strName, String strContent)
    throws Exception
  { 
    return appendElementOnlyWithContentNS(elemParent, strNamespaceUri, strName, strContent, null, null); 
  }
  
  /**
   * Appends an element together with its content if the content is not null or empty.
   * 
   * @param elemParent
   * @param strNamespaceUri
   * @param strName
   * @param strContent
   * @param strAttributeName may be null
   * @param strAttributeValue may be null
   * @return
   * @throws Exception
   */
  public Element appendElementOnlyWithContentNS
    (Element elemParent, String strNamespaceUri, String strName, String strContent, String strAttributeName, String strAttributeValue)
    throws Exception
  { 
    Element elemChild = null;
    
    if (strContent != null && !strContent.equals("")) {
      Element elemElement = elemParent.getOwnerDocument().createElementNS(strNamespaceUri, strName);
      elemElement.setTextContent(strContent); 
      if (strAttributeName != null && !strAttributeName.equals("") &&
          strAttributeValue != null && !strAttributeValue.equals("")) 
      {
        elemElement.setAttribute(strAttributeName, strAttributeValue); 
      }
      elemChild = (Element)elemParent.appendChild(elemElement);
    }
    
    return elemChild; 
  }
  
  /**
   * Appends an element which contains only an attribute with content if the are not null or empty.
   * 
   * @param elemParent
   * @param strName
   * @param strAttributeName
   * @param strAttributeValue
   * @return
   * @throws Exception
   */
  public Element appendElementOnlyWithAttribute(Element elemParent, String strName, String strAttributeName, String strAttributeValue)
    throws Exception
  { 
    Element elemChild = null;
    
    // Both name and value must be non-empty. Otherwise nothing is appended and null is returned.
    if (strAttributeName != null && !strAttributeName.equals("") &&
        strAttributeValue != null && !strAttributeValue.equals(""))
    {
      Element elemElement = elemParent.getOwnerDocument().createElement(strName); 
      elemElement.setAttribute(strAttributeName, strAttributeValue); 
      elemChild = (Element)elemParent.appendChild(elemElement);
    }
    
    return elemChild; 
  }
  
  /**
   * Appends an element which contains only an attribute with content if the are not null or empty.
   * 
   * @param elemParent
   * @param strNamespaceUri
   * @param strName
   * @param strAttributeName
   * @param strAttributeValue
   * @return
   * @throws Exception
   */
  public Element appendElementOnlyWithAttributeNS(Element elemParent, String strNamespaceUri, String strName, String strAttributeName, String strAttributeValue)
    throws Exception
  { 
    Element elemChild = null;
    
    if (strAttributeName != null && !strAttributeName.equals("") &&
        strAttributeValue != null && !strAttributeValue.equals(""))
    {
      Element elemElement = elemParent.getOwnerDocument().createElementNS(strNamespaceUri, strName); 
      elemElement.setAttribute(strAttributeName, strAttributeValue); 
      elemChild = (Element)elemParent.appendChild(elemElement);
    }
    
    return elemChild; 
  }
  
  /* ##### CONCEPT DESCRIPTOR ##### */
  
  /**
   * Creates XML representation of a concept descriptor <strNodeName> based on codeSystemDef,
   * language and codeSystemCode. If one of these information is empty, then the element is set to nullFlavor.
   * 
   * @param elemParent
   * @param strNodeName
   * @param objCodeSystemDef in combination with strCode used for code resolving, may be null
   * @param strLanguage in combination with strCode used for code resolving, may be null
   * @param strCode in combination with codeSystemDef, may be null
   * @param enumNullFlavor code value
   * @throws Exception
   */
  public Element createConceptDescriptor
    (Element elemParent, String strNodeName, CodeSystemDef objCodeSystemDef, SchemeSetDefinition objSchemeSetDefinition, String strLanguage, String strCode, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
	ConceptDescriptor objConceptDescriptor = CdaUtilities.createConceptDescriptor(objCodeSystemDef, objSchemeSetDefinition, strLanguage, strCode);
    return createConceptDescriptor(elemParent, strNodeName, objConceptDescriptor, enumNullFlavor);
  }
  
  /**
   * Creates XML representation of a concept descriptor <strNodeName> based on codeSystemDef,
   * language and codeSystemCode. If one of these information is empty, then no element is created.
   * 
   * @param elemParent
   * @param strNodeName
   * @param objCodeSystemDef in combination with strCode used for code resolving, may be null
   * @param strLanguage in combination with strCode used for code resolving, may be null
   * @param strCode in combination with codeSystemDef, may be null
   * @throws Exception
   */
  public Element createConceptDescriptor
    (Element elemParent, String strNodeName, CodeSystemDef objCodeSystemDef, SchemeSetDefinition objSchemeSetDefinition, String strLanguage, String strCode)
    throws Exception
  {
	ConceptDescriptor objConceptDescriptor = CdaUtilities.createConceptDescriptor(objCodeSystemDef, objSchemeSetDefinition, strLanguage, strCode);
    return createConceptDescriptor(elemParent, strNodeName, objConceptDescriptor);
  }
  
  /**
   * Creates XML representation of ConceptDesscriptor for given node name. 
   * Uses the given ConceptDescriptor information.
   * If the given ConceptDescriptor is null or empty, the element will be set to the given nullFlavor.
   * 
   * @param elemParent
   * @param strNodeName
   * @param objConceptDescriptor may be null
   * @param enumNullFlavor code value
   * @return
   * @throws Exception
   */
  public Element createConceptDescriptor
    (Element elemParent, String strNodeName, ConceptDescriptor objConceptDescriptor, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
    Element elemElement = (Element)XmlCreator.appendElement(elemParent, strNodeName);

    // A descriptor that exists but has no value is treated like null and gets the nullFlavor.
    if (objConceptDescriptor != null && objConceptDescriptor.hasValue()) {
      setConceptDescriptor(elemElement, objConceptDescriptor);
    } else {
      setNullFlavor(elemElement, enumNullFlavor);
    }
    
    return elemElement;
  }
  
  public Element createConceptDescriptor
  (Element elemParent, String strNodeName, BPPCPolicy objPolicy, EnumNullFlavor enumNullFlavor)
  throws Exception
  {
	Element elemElement = (Element)XmlCreator.appendElement(elemParent, strNodeName);

	// A non-null policy is enough. Its fields are passed on to addAttribute without checks here.
	if (objPolicy != null)
	{
		XmlCreator.addAttribute(elemElement, "code", objPolicy.getPolicySetId());
		XmlCreator.addAttribute(elemElement, "displayName", objPolicy.getDescription());
		XmlCreator.addAttribute(elemElement, "codeSystem", objPolicy.getCodeSystem());
		XmlCreator.addAttribute(elemElement, "codeSystemName", objPolicy.getCodeSystemName());
	}else
	{
		setNullFlavor(elemElement, enumNullFlavor);
	}

	return elemElement;
}
  
  /**
   * Creates XML representation of ConceptDesscriptor for given node name. 
   * Uses the given ConceptDescriptor information.
   * If the given ConceptDescriptor is null or empty, no element will be created.
   * 
   * @param elemParent
   * @param strNodeName
   * @param objConceptDescriptor may be null
   * @return
   * @throws Exception
   */
  public Element createConceptDescriptor
    (Element elemParent, String strNodeName, ConceptDescriptor objConceptDescriptor)
    throws Exception
  {
    Element elemElement = null;

    // The element is appended only together with its attributes, so an empty descriptor leaves no
    // trace in the parent.
    if (objConceptDescriptor != null && objConceptDescriptor.hasValue()) {
      elemElement = (Element)XmlCreator.appendElement(elemParent, strNodeName);
      setConceptDescriptor(elemElement, objConceptDescriptor);
    }
    
    return elemElement;
  }
  
  /**
   * Creates XML representation of ConceptDesscriptor for given node name. 
   * Uses the given ConceptDescriptor information.
   * If the given ConceptDescriptor is null or empty, the element will be set to the given nullFlavor.
   * 
   * @param elemParent
   * @param strNamespaceUri
   * @param strNodeName
   * @param strCodeMapType code map type for the given strCode
   * @param strCode used for code resolving
   * @param enumNullFlavor code value
   * @return
   * @throws Exception
   */
  public Element createConceptDescriptorNS
    (Element elemParent, String strNamespaceUri, String strNodeName, String strCodeMapType, String strCode, EnumNullFlavor enumNullFlavor) 
    throws Exception
  {
    ConceptDescriptor objConceptDescriptor = CdaUtilities.createConceptDescriptor(strCodeMapType, strCode); 
    return createConceptDescriptorNS(elemParent, strNamespaceUri, strNodeName, objConceptDescriptor, enumNullFlavor);
  }
  
  /**
   * Creates XML representation of ConceptDesscriptor for given node name. 
   * Uses the given ConceptDescriptor information.
   * If the given ConceptDescriptor is null or empty, no element will be created.
   * 
   * @param elemParent
   * @param strNamespaceUri
   * @param strNodeName
   * @param strCodeMapType code map type for the given strCode
   * @param strCode used for code resolving
   * @return
   * @throws Exception
   */
  @Deprecated
  public Element createConceptDescriptorNS
    (Element elemParent, String strNamespaceUri, String strNodeName, String strCodeMapType, String strCode) 
    throws Exception
  {
    ConceptDescriptor objConceptDescriptor = CdaUtilities.createConceptDescriptor(strCodeMapType, strCode); 
    return createConceptDescriptorNS(elemParent, strNamespaceUri, strNodeName, objConceptDescriptor);
  }
  
  /**
   * Creates XML representation of a concept descriptor <strNodeName> based on codeSystemDef,
   * language and codeSystemCode. If one of these information is empty, then the element is set
   * to the given nullFlavor.
   * 
   * @param elemParent
   * @param strNamespaceUri
   * @param strNodeName
   * @param objCodeSystemDef in combination with strCode used for code resolving, may be null
   * @param strLanguage in combination with strCode used for code resolving, may be null
   * @param strCode in combination with codeSystemDef, may be null
   * @param enumNullFlavor code value
   * @throws Exception
   */
  public Element createConceptDescriptorNS
    (Element elemParent, String strNamespaceUri, String strNodeName, CodeSystemDef objCodeSystemDef, SchemeSetDefinition objSchemeSetDefinition, String strLanguage, String strCode, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
	ConceptDescriptor objConceptDescriptor = CdaUtilities.createConceptDescriptor(objCodeSystemDef, objSchemeSetDefinition, strLanguage, strCode);
    return createConceptDescriptorNS(elemParent, strNamespaceUri, strNodeName, objConceptDescriptor, enumNullFlavor);
  }
  
  /**
   * Creates XML representation of a concept descriptor <strNodeName> based on codeSystemDef,
   * language and codeSystemCode. If one of these information is empty, then no element is created.
   * 
   * @param elemParent
   * @param strNamespaceUri
   * @param strNodeName
   * @param objCodeSystemDef in combination with strCode used for code resolving, may be null
   * @param strLanguage in combination with strCode used for code resolving, may be null
   * @param strCode in combination with codeSystemDef, may be null
   * @throws Exception
   */
  public Element createConceptDescriptorNS
    (Element elemParent, String strNamespaceUri, String strNodeName, CodeSystemDef objCodeSystemDef, SchemeSetDefinition objSchemeSetDefinition, String strLanguage, String strCode)
    throws Exception
  {
	ConceptDescriptor objConceptDescriptor = CdaUtilities.createConceptDescriptor(objCodeSystemDef, objSchemeSetDefinition, strLanguage, strCode);
    return createConceptDescriptorNS(elemParent, strNamespaceUri, strNodeName, objConceptDescriptor);
  }
  
  /**
   * Creates XML representation of ConceptDesscriptor for given node name. 
   * Uses the given ConceptDescriptor information.
   * If the given ConceptDescriptor is null or empty, the element will be set to the given nullFlavor.
   * 
   * @param elemParent
   * @param strNamespaceUri
   * @param strNodeName
   * @param objConceptDescriptor
   * @param enumNullFlavor code value
   * @return
   * @throws Exception
   */
  public Element createConceptDescriptorNS
    (Element elemParent, String strNamespaceUri, String strNodeName
    , ConceptDescriptor objConceptDescriptor, EnumNullFlavor enumNullFlavor) 
    throws Exception
  {
    Element elemElement = XmlCreator.appendElementNS(elemParent, strNamespaceUri, strNodeName);
    
    if (objConceptDescriptor != null && objConceptDescriptor.hasValue()) {
      setConceptDescriptor(elemElement, objConceptDescriptor);
    }
    else {
      setNullFlavor(elemElement, enumNullFlavor);
    }
    
    return elemElement;
  }
  
  /**
   * Creates XML representation of ConceptDesscriptor for given node name. 
   * Uses the given ConceptDescriptor information.
   * If the given ConceptDescriptor is null or empty, no element will be created.
   * 
   * @param elemParent
   * @param strNamespaceUri
   * @param strNodeName
   * @param objConceptDescriptor
   * @return
   * @throws Exception
   */
  public Element createConceptDescriptorNS
    (Element elemParent, String strNamespaceUri, String strNodeName, ConceptDescriptor objConceptDescriptor) 
    throws Exception
  {
    Element elemElement = null;
    
    // Same rule as the non-namespaced variant: no value, no element.
    if (objConceptDescriptor != null && objConceptDescriptor.hasValue()) {
      elemElement = XmlCreator.appendElementNS(elemParent, strNamespaceUri, strNodeName);
      setConceptDescriptor(elemElement, objConceptDescriptor);
    }
    
    return elemElement;
  }
  
  /**
   * Adds attributes for ConceptDescriptor.
   * DisplayName and CodeSystem may be null.
   * 
   * @param objConceptDescriptor
   * @throws Exception
   */
  private void setConceptDescriptor(Element elemElement, ConceptDescriptor objConceptDescriptor)
    throws Exception
  { 
    XmlCreator.addAttribute(elemElement, "code", objConceptDescriptor.getCode());
    XmlCreator.addAttribute(elemElement, "displayName", objConceptDescriptor.getDisplay());
    XmlCreator.addAttribute(elemElement, "codeSystem", objConceptDescriptor.getCodeSystem());
    XmlCreator.addAttribute(elemElement, "codeSystemName", objConceptDescriptor.getCodeSystemName());
    XmlCreator.addAttribute(elemElement, "codeSystemVersion", objConceptDescriptor.getCodeSystemVersion());
  }
  
  /* ##### VALUE ##### */
  
  /**
   * Creates an XML representation of a value with given node name.
   * If the given value is null or empty, no element will be created and null will ge returned.
   * 
   * @param elemParent
   * @param strNodeName
   * @param objValue
   * @param bolSetType
   * @return
   * @throws Exception
   */
  public Element setValue(Element elemParent, String strNodeName, Value objValue, boolean bolSetType)
    throws Exception
  {
    Element elemValue = null;
    
    if (objValue != null && objValue.hasValue())
    {
      // The unit code decides the default data type below, so an empty unit and a missing unit
      // behave the same. Both become "".
      String strUnit = (objValue.getUnit() != null && objValue.getUnit().getCode() != null) ? objValue.getUnit().getCode() : "";
      String strValue = null;
      if (objValue.getValue() != null) {
	      // The trimmed display text is preferred and the code is the fallback. Example: display "
	      // 5 " and code "x5" give "5"; display "  " gives "x5". When objValue.getValue() is null,
	      // strValue stays null.
	      strValue = (objValue.getValue().getDisplay() != null) ? objValue.getValue().getDisplay().trim() : null;
	      if (strValue == null || strValue.equals("")) {
	    	  strValue = (objValue.getValue().getCode() != null) ? objValue.getValue().getCode() : "";
	      }
      }
      String strDataType = objValue.getDataType();

      // Without an explicit data type, the unit alone picks it. Example: unit "mg" with value "5"
      // gives <value xsi:type="PQ" unit="mg" value="5"/>, and no unit gives xsi:type="ST" with "5"
      // as text.
      if (strDataType == null || strDataType.equals("")) {
        if (strUnit.equals("")) {
          strDataType = "ST"; // SET_ST .. String or code
        } 
        else {
          strDataType = "PQ"; // Physical Quantity
        }
      }

      elemValue = (Element)XmlCreator.appendElement(elemParent, strNodeName);
      // bolSetType is false for children such as low, high, width and period, whose parent element
      // already carries the interval or schedule type.
      if (bolSetType) XmlCreator.addAttribute(elemValue, "xsi:type", strDataType);
      
      // INT is tested on its own. None of the following branches match INT, so it ends up with
      // only the value attribute.
      if (strDataType.equals("INT")) {
        XmlCreator.addAttribute(elemValue, "value", strValue);
      }
      
      // A data type not listed here still gets the element, and the xsi:type when requested, but
      // no value.
      if (strDataType.equals("PQ")) {
        XmlCreator.addAttribute(elemValue, "unit", strUnit);
        XmlCreator.addAttribute(elemValue, "value", strValue);
      }
      else if (strDataType.equals("ST")) {
        elemValue.setTextContent(strValue);
      }
      else if (strDataType.equals("CD") || strDataType.equals("CE")) {
    	setConceptDescriptor(elemValue, objValue.getValue());
      }
      else if (strDataType.equals("TS")) {
        XmlCreator.addAttribute(elemValue, "value", strValue);
      }
      else if (strDataType.equals("ED")) {
    	elemValue.setTextContent(strValue);
      }
      else if (strDataType.equals("CO")) {
    	setConceptDescriptor(elemValue, objValue.getValue());
      }
      else if (strDataType.equals("BL")) {
          XmlCreator.addAttribute(elemValue, "value", strValue);
      }
    }
    
    return elemValue;
  }
  
  /**
   * Creates an XML representation of a value with node name 'value'.
   * If an error occurs it throws an Exception, if the given value is null or empty, no element will be created and null will ge returned.
   * 
   * @param elemParent
   * @param objValue
   * @return
   * @throws Exception
   */
  public Element createValue(Element elemParent, Value objValue)
    throws Exception
  {
    return setValue(elemParent, "value", objValue, true);
  }
  
  /**
   * Creates an XML representation of a value with node name 'value', if the given value is null or empty, it adds
   * an 'value' element with the given name, set the nullFlavor given to it and returns the element.
   * If an error occurs it throws an Exception.
   * 
   * @param elemParent
   * @param objValue
   * @param enumNullFlavor
   * @return
   * @throws Exception
   */
  public Element createValue(Element elemParent, Value objValue, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
    Element elemValue = null;
    
    // The value check is made here too, so createValue is reached only with a value and always
    // returns the element.
    if (objValue != null && objValue.hasValue()) {
      elemValue = createValue(elemParent, objValue);
    } else {
      elemValue = (Element)XmlCreator.appendElement(elemParent, "value");
      setNullFlavor(elemValue, enumNullFlavor);
    }
    
    return elemValue;
  }
  
  /**
   * Creates an XML representation of an value interval. If given value interval is null or has no low value,
   * the method exits, returning a null value.
   * 
   * @param elemParent
   * @param objValueInterval
   * @return
   * @throws Exception
   */
  public Element createValueInterval(Element elemParent, ValueInterval objValueInterval)
    throws Exception
  {
    return createValueInterval(elemParent, "value", objValueInterval);
  }
  
  /**
   * Creates an XML representation of an value interval. If given value interval is null or has no low value,
   * the method exits, returning a null value.
   * 
   * @param elemParent
   * @param strNodeName
   * @param objValueInterval
   * @return
   * @throws Exception
   */
  public Element createValueInterval(Element elemParent, String strNodeName, ValueInterval objValueInterval)
    throws Exception
  {
    Element elemValue = null;
    
    // Only the low value's data type is required. The high value may be missing entirely, and then
    // it inherits the low type for the comparison.
    if (objValueInterval != null && 
        objValueInterval.getLow() != null && 
        objValueInterval.getLow().getDataType() != null) {
      Value objLowValue = objValueInterval.getLow();
      Value objHighValue = objValueInterval.getHigh(); // is allowed to be null
      
      String strDataTypeInterval;
      
      String strLowDataType = objLowValue.getDataType();
      String strHighDataType = (objHighValue != null) ? objHighValue.getDataType() : strLowDataType;
      
      // Low and high must carry the same data type. Example: low "PQ" with high "TS" throws, while
      // low "TS" with no high passes as TS.
      if (strLowDataType == null || strHighDataType == null || 
          !strLowDataType.equals(strHighDataType)) 
      { // dataType is null or is not identical .. error
        throw new Exception("DataType of interval values are null or not ident. " + "LowValue=" + objLowValue + ", HighValue=" + objHighValue);
      }
      
      // The interval type is built from the point type. Only PQ and TS are kept as they are; any
      // other type, or an empty one, becomes IVL_PQ.
      strDataTypeInterval = "IVL_";
      if(strLowDataType != null && !strLowDataType.equals("")) {
        if (strLowDataType.equals("PQ")) {
          strDataTypeInterval = "IVL_PQ";
        }
        else if (strLowDataType.equals("TS")) {
          strDataTypeInterval = "IVL_TS";
        }
        else { // allow nothing except of PQ and TS nothing else
          strDataTypeInterval = "IVL_PQ"; // default
          objLowValue.setDataType("PQ");
          if (objHighValue != null) objHighValue.setDataType("PQ");
        }
      }
      else {
          strDataTypeInterval = "IVL_PQ"; // default
          objLowValue.setDataType("PQ");
          if (objHighValue != null) objHighValue.setDataType("PQ");
      }

      elemValue = appendElement(elemParent, strNodeName, "xsi:type", strDataTypeInterval);
      setValue(elemValue, "low", objLowValue, false);
      // A null high value makes setValue return without appending, so the interval has only a low
      // child.
      setValue(elemValue, "high", objHighValue, false); 
    }
    
    return elemValue;
  }
  
  /* ##### FREQUENCY ##### */
  
  /**
   * Creates an XML representation of an 'effectiveTime' element for a frequency.
   * 
   * @param elemParent
   * @param objFrequency
   * @return
   * @throws Exception
   */
  public Element createFrequency(Element elemParent, Frequency objFrequency)
    throws Exception
  {
    if (objFrequency == null) {
      return null;
    }
    
    // add data type of cda frequency, if it doesn't exist
    evaluateFrequencyDataType(objFrequency);
    
    // create and add effectiveTime element
    Element elemEffectiveTime = appendElement(elemParent, "effectiveTime", "xsi:type", objFrequency.getDataType());
    
    // The frequency now always has a data type, because evaluateFrequencyDataType fills in an
    // empty one and changes objFrequency.
    if (objFrequency.getDataType().equals("TS"))
    {
      if (objFrequency.getPhase() != null && objFrequency.getPhase().getLow() != null && objFrequency.getPhase().getLow().getValue() != null) {
        ConceptDescriptor objValue = objFrequency.getPhase().getLow().getValue();
        // For a single TS the date-time text is taken from the display of the phase low value.
        // Without a phase low value the element keeps only its xsi:type.
        String strValue = (objValue!= null && objValue.getDisplay() != null) ? objValue.getDisplay() : ""; // date time
        addAttribute(elemEffectiveTime, "value", strValue);
      }
    }
    else if (objFrequency.getDataType().equals("PIVL_TS")) { // Periodic interval of time
      addAttribute(elemEffectiveTime, "operator", "A"); // Operator for Schedule Elements       
      // In PIVL_TS, institutionSpecified is written only when no phase is given. A given phase
      // takes its place.
      if (objFrequency.getPhase() != null) {
        Element elemPhase = (Element) appendElement(elemEffectiveTime, "phase");
        if (objFrequency.getPhase().getLow() != null && objFrequency.getPhase().getLow().getValue() != null) {
          // The phase low is written as an inclusive start. The phase high value becomes the
          // width, not an end point.
          Element elemLow = (Element)appendElement(elemPhase, "low");
          addAttribute(elemLow, "value", "" + objFrequency.getPhase().getLow().getValue().getDisplay());
          addAttribute(elemLow, "inclusive", "true");
        }
        if (objFrequency.getPhase().getHigh() != null) {
          setValue(elemPhase, "width", objFrequency.getPhase().getHigh(), false);
        }
      }
      else { // add the flag institutionSpecified if there is no timing phase specified
        addAttribute(elemEffectiveTime, "institutionSpecified", "" + objFrequency.isInstitutionSpecified());
      }
      if (objFrequency.getPeriod() != null) { // set period of time
        setValue(elemEffectiveTime, "period", objFrequency.getPeriod(), false);
      }
    }
    else if (objFrequency.getDataType().equals("EIVL_TS")) { // Event related periodic interval of time
      addAttribute(elemEffectiveTime, "operator", "A"); // Operator for Schedule Elements       
      // The offset element is written only when its low value has content. The width may still be
      // absent, and then setValue appends nothing.
      if (objFrequency.getOffset() != null && objFrequency.getOffset().getLow() != null && objFrequency.getOffset().getLow().hasValue())
      {
        Element elemOffset = (Element)appendElement(elemEffectiveTime, "offset");
        setValue(elemOffset, "low", objFrequency.getOffset().getLow(), false);
        setValue(elemOffset, "width", objFrequency.getOffset().getHigh(), false);
      }
      // When the timing event is null or empty this appends nothing, so an EIVL_TS can end up with
      // only its operator.
      createConceptDescriptor(elemEffectiveTime, "event", objFrequency.getTimingEvent()); // do not use namespace
    }
    else if (objFrequency.getDataType().equals("PIVL_PPD_TS")) { // Periodic interval of time with standard deviation
      addAttribute(elemEffectiveTime, "operator", "A"); // Operator for Schedule Elements
      // PIVL_PPD_TS always writes institutionSpecified, whether or not a phase exists. Period and
      // standard deviation are skipped by setValue when empty.
      addAttribute(elemEffectiveTime, "institutionSpecified", "" + objFrequency.isInstitutionSpecified());
      setValue(elemEffectiveTime, "period", objFrequency.getPeriod(), false);
      setValue(elemEffectiveTime, "standardDeviation", objFrequency.getStandardDeviation(), false);
    }
    else if (objFrequency.getDataType().equals("SXPR_TS")) { // This feature will not be supported 
      // This is thrown only after effectiveTime has been appended to elemParent, so the parent
      // already holds that element.
      throw new Exception("Not supported yet.");
    }
    
    return elemEffectiveTime;
  }
    
  /**
   * Evaluates the data type which CDA frequency element has to be generated.
   * The data type is only set if none is given yet.
   * 
   * @param objFrequency
   * @return
   * @throws Exception
   * @returns: True if is added a new data type to cda base frequency, otherwise false.
   */
  public boolean evaluateFrequencyDataType(Frequency objFrequency)
    throws Exception
  {
    boolean bolResult = false;
    
    if (objFrequency.getDataType() == null || objFrequency.getDataType().equals("")) 
    {
      // Data type precedence when none is set: a timing event wins over a standard deviation,
      // which wins over a period. With none of these the frequency is a single TS. Example: period
      // and standard deviation both set give PIVL_PPD_TS.
      if (objFrequency.getTimingEvent() != null && objFrequency.getTimingEvent().hasValue()) { // event related TS
        objFrequency.setDataType("EIVL_TS"); // Event related periodic interval of time
      }
      else if (objFrequency.getStandardDeviation() != null && objFrequency.getStandardDeviation().hasValue()) {
        objFrequency.setDataType("PIVL_PPD_TS");
      }
      else if (objFrequency.getPeriod() != null && objFrequency.getPeriod().hasValue()) { // TS defined with period interval 
        objFrequency.setDataType("PIVL_TS"); // Periodic interval of time
      }
      else { // TS is defined as single diagnostic date time event or moment of therapeutic treatment
        objFrequency.setDataType("TS");
      }
      // The result is true only when a type was assigned here. A type set beforehand is never
      // overridden.
      bolResult = true;
    }
    
    return bolResult;
  }
  
  /* ##### TEMPLATE ID ##### */
  
  /**
   * Creates multiple child elements in parent element with name 'templateId' of given templateId-list, if the list
   * isn't empty or containing nothing.
   * 
   * @param elemParent
   * @param objTemplateIdList
   * @throws Exception
   */
  public void createTemplateIds(Element elemParent, List<Identifier> objTemplateIdList)
    throws Exception
  {
    if (objTemplateIdList != null) {
      // Identifiers without a value are skipped by createIdentifier, so an empty list or a list of
      // empty ids adds nothing.
      for (Identifier objTemplateId : objTemplateIdList) {
        createIdentifier(elemParent, "templateId", objTemplateId);
      }
    }
  }
  
  /**
   * Creates multiple child elements in parent element with name 'templateId' of given templateId-List, if the list
   * isn't empty or containing nothing.
   * 
   * @param elemParent
   * @param objTemplateIdList
   * @throws Exception
   */
  public void createTemplateIds(Element elemParent, List<Identifier> objTemplateIdList, String strNamespaceURI, String strLocalName)
    throws Exception
  {
    if (objTemplateIdList != null) {
      for (Identifier objTemplateId : objTemplateIdList) {
        createIdentifierNS(elemParent, strNamespaceURI, "templateId", objTemplateId);
      }
    }
  }
  
  /**
   * Creates multiple child elements in parent element with name 'templateId' of given templateId-ArrayList, if the ArrayList
   * isn't empty or containing nothing.
   * 
   * @param elemParent
   * @param objTemplateIdList
   * @throws Exception
   */
  public void createTemplateIds(Element elemParent, ArrayList<Identifier> objTemplateIdList, String strNamespaceURI, String strLocalName, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
    if (objTemplateIdList != null) {
      // Here each identifier without a value still yields a templateId, flagged with
      // enumNullFlavor.
      for (Identifier objTemplateId : objTemplateIdList) {
        createIdentifierNS(elemParent, strNamespaceURI, "templateId", objTemplateId, enumNullFlavor);
      }
    }
  }

  /* ##### IDENTIFIER ##### */
  
  /**
   * Creates XML representation for given node name. 
   * Uses the given Identifier information.
   * If the given Identifier is null or empty, the element will be set to the given nullFlavor.
   * 
   * @param elemParent
   * @param strNodeName
   * @param objIdentifier may be null
   * @param enumNullFlavor
   * @return
   * @throws Exception
   */
  public Element createIdentifier(Element elemParent, String strNodeName, Identifier objIdentifier, EnumNullFlavor enumNullFlavor) 
    throws Exception
  {
    Element elemElement = (Element)XmlCreator.appendElement(elemParent, strNodeName);
    
    if (objIdentifier != null && objIdentifier.hasValue()) {
      // The generated root is written back into objIdentifier. A later call with the same object
      // therefore reuses this root instead of generating a new one.
      if (objIdentifier.getRoot() == null || objIdentifier.getRoot().equals("")) {
        objIdentifier.setRoot(CdaUtilities.generateOID()); // root is optional, filled in schema, otherwise an error will be thrown during validation
      }
      XmlCreator.addAttribute(elemElement, "root", objIdentifier.getRoot());
      XmlCreator.addAttribute(elemElement, "extension", objIdentifier.getExtension());
      XmlCreator.addAttribute(elemElement, "assigningAuthorityName", objIdentifier.getAssigningAuthority());
    } else {
      setNullFlavor(elemElement, enumNullFlavor);
    } 
    
    return elemElement;
  }
  
  /**
   * Creates XML representation for given node name. 
   * Uses the given Identifier information.
   * If the given Identifier is null or empty, the given default Identifier will be used.
   * If the default Identifier is also null or empty, the element will be set to nullFlavor="NI".
   * 
   * @param elemParent
   * @param strNodeName
   * @param objIdentifier may be null
   * @param objDefaultIdentifier may be null
   * @return
   * @throws Exception
   */
  public Element createIdentifier(Element elemParent, String strNodeName, Identifier objIdentifier, Identifier objDefaultIdentifier) 
    throws Exception
  {
    Element elemElement = (Element)XmlCreator.appendElement(elemParent, strNodeName);

    if (objIdentifier != null && objIdentifier.hasValue()) {
      // The fallback root is stored on the caller's Identifier, as in the other createIdentifier
      // overloads.
      if (objIdentifier.getRoot() == null || objIdentifier.getRoot().equals("")) {
        objIdentifier.setRoot(CdaUtilities.generateOID()); 
      }
      XmlCreator.addAttribute(elemElement, "root", objIdentifier.getRoot());
      XmlCreator.addAttribute(elemElement, "extension", objIdentifier.getExtension());
      XmlCreator.addAttribute(elemElement, "assigningAuthorityName", objIdentifier.getAssigningAuthority());
    } else {
      if (objDefaultIdentifier != null && objDefaultIdentifier.hasValue()) {
        // The default identifier also gets a generated root written back into it, so it is changed
        // for every later use.
        if (objDefaultIdentifier.getRoot() == null || objDefaultIdentifier.getRoot().equals("")) // root is optional, filled in schema, otherwise an error will be thrown during validation
          objDefaultIdentifier.setRoot(CdaUtilities.generateOID());
        XmlCreator.addAttribute(elemElement, "root", objDefaultIdentifier.getRoot());
        XmlCreator.addAttribute(elemElement, "extension", objDefaultIdentifier.getExtension());
        XmlCreator.addAttribute(elemElement, "assigningAuthorityName", objDefaultIdentifier.getAssigningAuthority());
      } else {
        // This overload has no flavor parameter: when neither identifier has a value, the fallback
        // is always NoInformation.
        setNullFlavor(elemElement, EnumNullFlavor.NoInformation);
      }
    } 
    
    return elemElement;
  }
  
  /**
   * Creates XML representation for given node name. 
   * Uses the given Identifier information.
   * If the given Identifier is null or empty, no element will be created.
   * 
   * @param elemParent
   * @param strNodeName
   * @param objIdentifier may be null
   * @return
   * @throws Exception
   */
  public Element createIdentifier(Element elemParent, String strNodeName, Identifier objIdentifier) 
    throws Exception
  {
    Element elemElement = null;
    
    if (objIdentifier != null && objIdentifier.hasValue())
    {
      // The root is completed before the element is appended, so a generated root and the element
      // always go together.
      if (objIdentifier.getRoot() == null || objIdentifier.getRoot().equals("")) 
      {
        objIdentifier.setRoot(CdaUtilities.generateOID()); // root is optional, filled in schema, otherwise an error will be thrown during validation
      }
      
      elemElement = (Element)XmlCreator.appendElement(elemParent, strNodeName);
      XmlCreator.addAttribute(elemElement, "root", objIdentifier.getRoot());
      XmlCreator.addAttribute(elemElement, "extension", objIdentifier.getExtension());
      XmlCreator.addAttribute(elemElement, "assigningAuthorityName", objIdentifier.getAssigningAuthority());
    }
    
    return elemElement;
  }
  
  /**
   * Creates XML representation for given node name. 
   * Uses the given Identifier information.
   * If the given Identifier is null or empty, the element will be set to the given nullFlavor.
   * 
   * @param elemParent
   * @param strNamespaceUri
   * @param strNodeName
   * @param objIdentifier
   * @param enumNullFlavor
   * @return
   * @throws Exception
   */
  public Element createIdentifierNS(Element elemParent, String strNamespaceUri, String strNodeName, Identifier objIdentifier, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
    Element elemElement = XmlCreator.appendElementNS(elemParent, strNamespaceUri, strNodeName);
    
    if (objIdentifier != null && objIdentifier.hasValue()) {
      // Same write-back of a generated root as in createIdentifier.
      if (objIdentifier.getRoot() == null || objIdentifier.getRoot().equals("")) {
        objIdentifier.setRoot(CdaUtilities.generateOID()); // root is optional, filled in schema, otherwise an error will be thrown during validation
      }
      XmlCreator.addAttribute(elemElement, "root", objIdentifier.getRoot());
      XmlCreator.addAttribute(elemElement, "extension", objIdentifier.getExtension());
      XmlCreator.addAttribute(elemElement, "assigningAuthorityName", objIdentifier.getAssigningAuthority());
    } else {
      setNullFlavor(elemElement, enumNullFlavor);
    }
    
    return elemElement;
  }
  
  /**
   * Creates XML representation for given node name. 
   * Uses the given Identifier information.
   * If the given Identifier is null or empty, no element will be created.
   * 
   * @param elemParent
   * @param strNamespaceUri
   * @param strNodeName
   * @param objIdentifier may be null
   * @return
   * @throws Exception
   */
  public Element createIdentifierNS(Element elemParent, String strNamespaceUri, String strNodeName, Identifier objIdentifier) 
    throws Exception
  {
    Element elemElement = null;
    
    if (objIdentifier != null && objIdentifier.hasValue()) {
      elemElement = XmlCreator.appendElementNS(elemParent, strNamespaceUri, strNodeName);
      // Same write-back of a generated root as in createIdentifier.
      if (objIdentifier.getRoot() == null || objIdentifier.getRoot().equals("")) {
        objIdentifier.setRoot(CdaUtilities.generateOID());
      }
      XmlCreator.addAttribute(elemElement, "root", objIdentifier.getRoot());
      XmlCreator.addAttribute(elemElement, "extension", objIdentifier.getExtension());
      XmlCreator.addAttribute(elemElement, "assigningAuthorityName", objIdentifier.getAssigningAuthority());
    }
    
    return elemElement;
  }
  
  /* ##### ASSINGED ENTITY ##### */
  
  
  /**
   * Creates an assignedEntity element under the given parent element.
   * 
   * @param elemParent
   * @param strElemNamePerson
   * @param objAssignedEntity may be null
   * @throws Exception
   */
  protected void createAssignedEntity(Element elemAssignedEntity, String strElemNamePerson, MedicalPerson objAssignedEntity, String strLanguageCode)
    throws Exception
  {
    createAssignedEntity(elemAssignedEntity, strElemNamePerson, null, objAssignedEntity, strLanguageCode);
  }
  
  /**
   * Creates an assignedEntity element under the given parent element.
   * 
   * @param elemParent
   * @param strElemNamePerson
   * @param strElemNameOrganization
   * @param objAssignedEntity
   * @throws Exception
   */
  protected void createAssignedEntity(Element elemAssignedEntity, String strElemNamePerson, String strElemNameOrganization, MedicalPerson objAssignedEntity, String strLanguageCode)
    throws Exception
  {
    createAssignedEntity(elemAssignedEntity, strElemNamePerson, strElemNameOrganization, objAssignedEntity, true, true, strLanguageCode);
  }
  
  /**
   * Creates an assignedEntity element under the given parent element.
   * 
   * @param elemParent
   * @param strElemNamePerson
   * @param strElemNameOrganization
   * @param objAssignedEntity
   * @param bolSetNullFlavorForId
   * @param bolSetNullFlavorForAddr
   * @throws Exception
   */
  protected void createAssignedEntity(Element elemAssignedEntity, String strElemNamePerson, String strElemNameOrganization
		  							, MedicalPerson objAssignedEntity, boolean bolSetNullFlavorForId, boolean bolSetNullFlavorForAddr, String strLanguageCode)
    throws Exception
  {
	if (objAssignedEntity == null) throw new Exception("No information about assignedEntity is given.");
	
	IPerson objPerson = objAssignedEntity.getPerson();
	if (objPerson == null) throw new Exception("No information about the person for the assignedEntity is given.");
	
	// Only the first UID of the person is used. An empty or missing UID array gives "", which
	// leaves the identifier with only the root.
	String strUserUid = (objPerson != null && objPerson.getUid() != null && objPerson.getUid().length > 0) ? objPerson.getUid()[0] : "";
	
	IOrganization objOrganization = objPerson.getLoginOrganisation();
	String strUniversalId = objAssignedEntity.getUniversalId();
	// The organization OID is used only when the entity has no universal id of its own. The
	// "urn:oid:" prefix is then removed, so "urn:oid:1.2.3" becomes "1.2.3".
	strUniversalId = ((strUniversalId == null || strUniversalId.equals("")) && objOrganization != null) ? objOrganization.getOid() : strUniversalId;
	strUniversalId = (strUniversalId != null) ? strUniversalId.replace("urn:oid:", "") : "";
	
	// Without a UID, the id element is written only when bolSetNullFlavorForId asks for it. It is
	// then filled from strUniversalId, or gets NoInformation when the Identifier has no value.
	if ((strUserUid != null && !strUserUid.equals("")) || bolSetNullFlavorForId) {
		createIdentifier(elemAssignedEntity, "id", new Identifier(strUniversalId, strUserUid), EnumNullFlavor.NoInformation);
	}
	// The order of these calls is the order of the children in the output: id, code, addr,
	// telecom, person, organization.
	createConceptDescriptor(elemAssignedEntity, "code", objAssignedEntity.getCode());
	
	if (objPerson != null) {
		// With bolSetNullFlavorForAddr false, a person without address data gets no addr element
		// at all.
		createAddr(elemAssignedEntity, objPerson, bolSetNullFlavorForAddr);

		boolean bolIsTelecomAdded = false;
	    // The flag is set from the array length, not from whether setTelecom wrote anything. An
	    // array of only empty strings therefore yields neither a telecom nor the NoInformation
	    // telecom.
	    if (objPerson.getTelephoneNumber() != null && objPerson.getTelephoneNumber().length > 0) {
	    	bolIsTelecomAdded = true;
	    	for (String strValue : objPerson.getTelephoneNumber()) {
	    	  setTelecom(elemAssignedEntity, "tel:", strValue, "WP");
	    	}
	    }
	    if (objPerson.getHomePhone() != null && objPerson.getHomePhone().length > 0) {
	    	bolIsTelecomAdded = true;
	    	for (String strValue : objPerson.getHomePhone()) {
	    	  setTelecom(elemAssignedEntity, "tel:", strValue, "HP");
	    	}
	    }
	    if (objPerson.getMobile() != null && objPerson.getMobile().length > 0) {
	    	bolIsTelecomAdded = true;
	    	// Mobile numbers are tagged MC and pagers PG. Mail addresses share the WP use with
	    	// work phones and differ only in the mailto: prefix.
	    	for (String strValue : objPerson.getMobile()) {
	    	  setTelecom(elemAssignedEntity, "tel:", strValue, "MC");
	    	}
	    }
	    if (objPerson.getMail() != null && objPerson.getMail().length > 0) {
	    	bolIsTelecomAdded = true;
	    	for (String strValue : objPerson.getMail()) {
	    	  setTelecom(elemAssignedEntity, "mailto:", strValue, "WP");
	    	}
	    }
	    if (objPerson.getPager() != null && objPerson.getPager().length > 0) {
	    	bolIsTelecomAdded = true;
	    	for (String strValue : objPerson.getPager()) {
	    	  setTelecom(elemAssignedEntity, "tel:", strValue, "PG");
	    	}
	    }
	    if (!bolIsTelecomAdded) {
	      setTelecomNullFlavor(elemAssignedEntity, EnumNullFlavor.NoInformation);
	    }
	    
	    Element elemPerson = (Element)appendElement(elemAssignedEntity, strElemNamePerson);
	    createName(elemPerson, objPerson);
	}
	// An organization element is written only when the person has a login organization and a child
	// name is given. The overloads that pass null for strElemNameOrganization never write one.
	if (objOrganization != null && (strElemNameOrganization != null && !strElemNameOrganization.equals("")))
	{
		Element elemOrganization = (Element)appendElement(elemAssignedEntity, strElemNameOrganization);
		createOrganization(elemOrganization, objOrganization);

		// When the entity carries no organization part, one is derived from the person's business
		// category and stored on objAssignedEntity. No asOrganizationPartOf element is appended in
		// this call.
		if (objAssignedEntity.getOrganizationPart() != null && objAssignedEntity.getOrganizationPart().hasValue())
		{
			// creates the organization part of the organization where the doctor works
			createAsOrganizationPartOf(elemOrganization, objAssignedEntity.getOrganizationPart());
		}else
		{
			//set AsOrganizationPartOf from BusinessCategory from Person
			setAsOrganizationPartOf(objAssignedEntity, strLanguageCode);
		}
	}
  }

  /**
   * set AsOrganizationPartOf dependent of BusinessCategory from Person
   * 
   * @param objMedicalPerson
   * @throws Exception
   */
  private void setAsOrganizationPartOf(MedicalPerson objMedicalPerson, String strLanguageCode) throws Exception
  {
	  //guards
	  if (objMedicalPerson == null) return;
	  IPerson objPerson = objMedicalPerson.getPerson();
	  // Guard: without at least one business category the person's organization part is left as it
	  // is.
	  if (!(objPerson != null && objPerson.getBusinessCategory() != null && objPerson.getBusinessCategory().length > 0)) return;
	  
	  //get businesscategory
	  String strCode = objPerson.getBusinessCategory()[0];
	  // Only the first business category is resolved, against the practice setting code value set
	  // in the given language.
	  ConceptDescriptor objCode = CdaUtilities.createConceptDescriptor(CodeSystemDef.XdsCodes, SchemeSetDefinition.PracticeSettingCode, strLanguageCode, strCode);

	  //create new AsOrganizationPartOf 
	  if (objCode != null && objCode.hasValue())
	  {
		  // The organization part is replaced only when the code resolved to a value. An unknown
		  // category leaves the existing part untouched.
		  AsOrganizationPartOf objAsOrganizationPart = new AsOrganizationPartOf(objCode);
		  
		  //set to object AsOrganizationPart
		  objMedicalPerson.setOrganizationPart(objAsOrganizationPart);
	  }
  }
  
  /**
   * Creates an assignedEntity element under the given parent element.
   * ITK specific requirement.
   * 
   * @param elemAssignedEntity
   * @param strElemNamePerson
   * @param strPersonClassCode
   * @param strPersonDeterminerCode
   * @param objPersonTemplateId
   * @param strElemNameOrganization
   * @param strOrganizationClassCode
   * @param strOrganizationDeterminerCode
   * @param objOrganizationTemplateId
   * @param objAssignedEntity
   * @throws Exception
   */
  protected void createITKAssignedEntity(Element elemAssignedEntity
                                       , String strElemNamePerson
                                       , String strPersonClassCode
                                       , String strPersonDeterminerCode
                                       , Identifier objPersonTemplateId
                                       , String strElemNameOrganization
                                       , String strOrganizationClassCode
                                       , String strOrganizationDeterminerCode
                                       , Identifier objOrganizationTemplateId
                                       , MedicalPerson objAssignedEntity)
    throws Exception
  {
    if (objAssignedEntity == null) throw new Exception("No information about assignedEntity is given.");
    
    IPerson objPerson = objAssignedEntity.getPerson();
    if (objPerson == null) throw new Exception("No information about the person for the assignedEntity is given.");
    
    String strUserUid = (objPerson != null && objPerson.getUid() != null && objPerson.getUid().length > 0) ? objPerson.getUid()[0] : "";
    
    IOrganization objOrganization = objPerson.getLoginOrganisation();
    String strUniversalId = objAssignedEntity.getUniversalId();
    // The ITK path keeps the OID as given, without removing a "urn:oid:" prefix.
    // createITKOrganization does the same.
    strUniversalId = ((strUniversalId == null || strUniversalId.equals("")) && objOrganization != null) ? objOrganization.getOid() : strUniversalId;

    // add assigning authority name
    Identifier objId = new Identifier(strUniversalId, strUserUid);
    // The assigning authority of the id is always derived from the login organization, or "" when
    // there is none.
    objId.setAssigningAuthority(createITKAssigningAuthority(objOrganization));
    
    // Unlike createAssignedEntity, the ITK variant always writes the id, falling back to
    // NoInformation.
    createIdentifier(elemAssignedEntity, "id", objId, EnumNullFlavor.NoInformation);
    createConceptDescriptor(elemAssignedEntity, "code", objAssignedEntity.getCode());
    
    if (objPerson != null) {
      // The person element always gets classCode and determinerCode, even when the caller passes
      // null for them.
      Element elemPerson = (Element)appendElement(elemAssignedEntity, strElemNamePerson);
      addAttribute(elemPerson, "classCode", strPersonClassCode);
      addAttribute(elemPerson, "determinerCode", strPersonDeterminerCode);
      if (objPersonTemplateId != null) 
        createIdentifier(elemPerson, "templateId", objPersonTemplateId);
      createName(elemPerson, objPerson);
    }
    
    // The organization element depends only on the element name. Without an organization it keeps
    // a NoInformation name, so the element is never empty.
    if (strElemNameOrganization != null && !strElemNameOrganization.equals("")) {
      Element elemOrganization = (Element)appendElement(elemAssignedEntity, strElemNameOrganization);
      addAttribute(elemOrganization, "classCode", strOrganizationClassCode);
      addAttribute(elemOrganization, "determinerCode", strOrganizationDeterminerCode);
      
      if (objOrganizationTemplateId != null) 
        createIdentifier(elemOrganization, "templateId", objOrganizationTemplateId);
      if (objOrganization != null) {
        createITKOrganization(elemOrganization, objOrganization);
      } else {
        setElementNullFlavor(elemOrganization, "name", EnumNullFlavor.NoInformation);
      }
    }
  }
  
  /**
   * Derive the assigning Authority Name of the Identifier from the organisation attributes.
   * The assigned Authority Name is the oidExt (internal Arztsystem Organization ID) and 
   * the Organization Name separated by a colon.
   * 
   * @param objOrganization
   * @return
   * @throws Exception
   */
  private String createITKAssigningAuthority(IOrganization objOrganization) throws Exception
  {
    String strAssigningAuthority = "";
    
    if (objOrganization != null) {
      String strName = objOrganization.getOrganisationName();
      String strOidExt = objOrganization.getOidExt();
      
      // The assigning authority name is the extension and the name joined by a colon. Example:
      // "A7" and "Clinic" give "A7:Clinic", only "A7" gives "A7", and neither gives "".
      if (strOidExt != null && !strOidExt.equals("") && strName != null && !strName.equals("")) 
      {
        return (strOidExt + ":" + strName);
      }
      else if (strOidExt != null && !strOidExt.equals("")) 
      {
        return strOidExt;
      }
      else if (strName != null && !strName.equals("")) 
      {
        return strName;
      }
    }
    
    return strAssigningAuthority;
  }
  
  /**
   * Creates an assignedEntity element under the given parent element.
   * 
   * @param elemParent
   * @param strElemNameDevice
   * @param strElemNameOrganization
   * @param objAuthorDevice
   * @throws Exception
   */
  protected void createAssignedEntity(Element elemAssignedEntity, String strElemNameDevice, String strElemNameOrganization, Device objAuthorDevice)
    throws Exception
  {
    // This short form leaves the class and determiner codes and both template ids null. It also
    // passes an organization element name, so an organization block is written whenever that name
    // is non-empty.
    createAssignedEntity(elemAssignedEntity, strElemNameDevice, null, null, null, strElemNameOrganization, null, null, null, objAuthorDevice);
  }
  
  /**
   * Creates an assignedAuthoringDevice element under the given parent element.
   * 
   * @param elemAssignedEntity
   * @param strElemNameDevice
   * @param strDeviceClassCode
   * @param strDeviceDeterminerCode
   * @param objDeviceTemplateId
   * @param strElemNameOrganization
   * @param strOrganizationClassCode
   * @param strOrganizationDeterminerCode
   * @param objOrganizationTemplateId
   * @param objAuthorDevice
   * @throws Exception
   */
  protected void createAssignedEntity(Element elemAssignedEntity
                                    , String strElemNameDevice
                                    , String strDeviceClassCode
                                    , String strDeviceDeterminerCode
                                    , Identifier objDeviceTemplateId
                                    , String strElemNameOrganization
                                    , String strOrganizationClassCode
                                    , String strOrganizationDeterminerCode
                                    , Identifier objOrganizationTemplateId
                                    , Device objAuthorDevice)
    throws Exception
  {
    // objAuthorDevice is dereferenced directly here and must not be null.
    createIdentifier(elemAssignedEntity, "id", objAuthorDevice.getIdentifier(), EnumNullFlavor.NoInformation);
    createConceptDescriptor(elemAssignedEntity, "code", objAuthorDevice.getCode());
    
    createAddr(elemAssignedEntity, objAuthorDevice.getAddr());
    
    boolean bolIsTelecomAdded = false;
    // A device has at most one phone number and one mail address. Only when both are empty is the
    // NoInformation telecom written.
    if (objAuthorDevice.getTelephoneNumber() != null && !objAuthorDevice.getTelephoneNumber().equals("")) {
      bolIsTelecomAdded = true;
      setTelecom(elemAssignedEntity, "tel:", objAuthorDevice.getTelephoneNumber(), "WP");
    }
    if (objAuthorDevice.getMailAddress() != null && !objAuthorDevice.getMailAddress().equals("")) {
      bolIsTelecomAdded = true;
      setTelecom(elemAssignedEntity, "mailto:", objAuthorDevice.getMailAddress(), "WP");
    }
    if (!bolIsTelecomAdded) {
      setTelecomNullFlavor(elemAssignedEntity, EnumNullFlavor.NoInformation);
    }
    
    Element elemAssignedAuthoringDevice = (Element)appendElement(elemAssignedEntity, strElemNameDevice);
    addAttribute(elemAssignedAuthoringDevice, "classCode", strDeviceClassCode);
    addAttribute(elemAssignedAuthoringDevice, "determinerCode", strDeviceDeterminerCode);
    if (objDeviceTemplateId != null) 
      createIdentifier(elemAssignedAuthoringDevice, "templateId", objDeviceTemplateId);
    appendElement(elemAssignedAuthoringDevice, "manufacturerModelName", objAuthorDevice.getManufacturerModelName());
    appendElement(elemAssignedAuthoringDevice, "softwareName", objAuthorDevice.getSoftwareName());
    
    if (strElemNameOrganization != null && !strElemNameOrganization.equals("")) {
      Element elemOrganization = (Element)appendElement(elemAssignedEntity, strElemNameOrganization);
      addAttribute(elemOrganization, "classCode", strOrganizationClassCode);
      addAttribute(elemOrganization, "determinerCode", strOrganizationDeterminerCode);
      if (objOrganizationTemplateId != null) 
        createIdentifier(elemOrganization, "templateId", objOrganizationTemplateId);
      
      // Without a device organization the element still gets name, telecom and addr, each flagged
      // NoInformation.
      if (objAuthorDevice.getOrganization() != null) {
        createOrganization(elemOrganization, objAuthorDevice.getOrganization());
      } else {
        setElementNullFlavor(elemOrganization, "name", EnumNullFlavor.NoInformation);
        setTelecomNullFlavor(elemOrganization, EnumNullFlavor.NoInformation);
        setElementNullFlavor(elemOrganization, "addr", EnumNullFlavor.NoInformation);
      }
    }
  }
  
  /**
   * Creates an assignedAuthoringDevice element under the given parent element.
   * ITK specific version.
   * 
   * @param elemAssignedEntity
   * @param strElemNameDevice
   * @param strDeviceClassCode
   * @param strDeviceDeterminerCode
   * @param objDeviceTemplateId
   * @param strElemNameOrganization
   * @param strOrganizationClassCode
   * @param strOrganizationDeterminerCode
   * @param objOrganizationTemplateId
   * @param objAuthorDevice
   * @throws Exception
   */
  protected void createITKAssignedEntity(Element elemAssignedEntity
                                       , String strElemNameDevice
                                       , String strDeviceClassCode
                                       , String strDeviceDeterminerCode
                                       , Identifier objDeviceTemplateId
                                       , String strElemNameOrganization
                                       , String strOrganizationClassCode
                                       , String strOrganizationDeterminerCode
                                       , Identifier objOrganizationTemplateId
                                       , Device objAuthorDevice)
    throws Exception
  {
    if (objAuthorDevice != null && objAuthorDevice.getIdentifier() != null)
    {
      // This replaces any assigning authority already on the device's identifier. The change stays
      // on the Identifier after this method returns.
      objAuthorDevice.getIdentifier().setAssigningAuthority(createITKAssigningAuthority(objAuthorDevice.getOrganization()));
    }
    
    createIdentifier(elemAssignedEntity, "id", objAuthorDevice.getIdentifier(), EnumNullFlavor.NoInformation);
    
    Element elemAssignedAuthoringDevice = (Element)appendElement(elemAssignedEntity, strElemNameDevice);
    addAttribute(elemAssignedAuthoringDevice, "classCode", strDeviceClassCode);
    addAttribute(elemAssignedAuthoringDevice, "determinerCode", strDeviceDeterminerCode);
    if (objDeviceTemplateId != null) 
      createIdentifier(elemAssignedAuthoringDevice, "templateId", objDeviceTemplateId);
    appendElement(elemAssignedAuthoringDevice, "manufacturerModelName", objAuthorDevice.getManufacturerModelName());
    appendElement(elemAssignedAuthoringDevice, "softwareName", objAuthorDevice.getSoftwareName());
    
    if (strElemNameOrganization != null && !strElemNameOrganization.equals(""))
    {
      Element elemOrganization = (Element)appendElement(elemAssignedEntity, strElemNameOrganization);
      addAttribute(elemOrganization, "classCode", strOrganizationClassCode);
      addAttribute(elemOrganization, "determinerCode", strOrganizationDeterminerCode);
      if (objOrganizationTemplateId != null)  
        createIdentifier(elemOrganization, "templateId", objOrganizationTemplateId);

      if (objAuthorDevice.getOrganization() != null) {
        createITKOrganization(elemOrganization, objAuthorDevice.getOrganization());
      } else {
        setElementNullFlavor(elemOrganization, "name", EnumNullFlavor.NoInformation);
      }
    }
  }
  
  /* ##### PERSON ##### */
  
 /**
 * Add/Write all necessary name information to the given 'name' element.
 * 
 * @param elemName
 * @param objPerson
 * @throws Exception
 */
protected Element createName(Element elemParent, IPerson objPerson)
   throws Exception 
 {
   Element elemName = null;
   
   if (objPerson != null) {
     // Only the first entry of each name array is used. A missing array counts as "".
     String strGivenName = (objPerson.getGivenName() != null && objPerson.getGivenName().length > 0) ? objPerson.getGivenName()[0] : "";
     String strFamilyName = (objPerson.getSurname() != null && objPerson.getSurname().length > 0) ? objPerson.getSurname()[0] : "";

     String strTitle = (objPerson.getTitle() != null && objPerson.getTitle().length > 0) ? objPerson.getTitle()[0] : "";
     String strInitials = (objPerson.getInitials() != null && objPerson.getInitials().length > 0) ? objPerson.getInitials()[0] : "";
 
    elemName = (Element)appendElement(elemParent, "name");
     // given and family are always written, with NoInformation when empty. Initials and title
     // appear only when they have content. The initials become a second given element with the
     // qualifier.
     appendRequiredElement(elemName, "given", strGivenName, EnumNullFlavor.NoInformation);
    appendElementOnlyWithContent(elemName, "given", strInitials, "qualifier", ConstQualifier.Initial);
     appendRequiredElement(elemName, "family", strFamilyName, EnumNullFlavor.NoInformation);
    appendElementOnlyWithContent(elemName, "prefix", strTitle);
    
   }
   
   return elemName;
 }
  
  /* *
   * Add/Write all necessary name information to the given 'name' element.
   * 
   * @param elemName
   * @param objPerson
   * @throws Exception
   */
  protected void createName(Element elemParent, EhrPatientClientDto objPatient)
    throws Exception 
  {
    if (objPatient != null) {
      Element elemName = (Element)appendElement(elemParent, "name");
      // The part name comes from the GIV type rather than a literal, while the other parts use
      // fixed names.
      appendRequiredElement(elemName, EntityNamePartClientDto.EntityNamePartType.GIV.getDisplay(), objPatient.getGivenName(), EnumNullFlavor.NoInformation);
      appendElementOnlyWithContent(elemName, "given", objPatient.getMiddleName());
      
      appendRequiredElement(elemName, "family", objPatient.getFamilyName(), EnumNullFlavor.NoInformation);
      // Suffix and prefix are required here and get NoInformation when empty. The degree is an
      // extra academic prefix written only when present.
      appendRequiredElement(elemName, "suffix", objPatient.getNameSuffix(), EnumNullFlavor.NoInformation);
      appendRequiredElement(elemName, "prefix", objPatient.getNamePrefix(), EnumNullFlavor.NoInformation);
      appendElementOnlyWithContent(elemName, "prefix", objPatient.getDegree(), "qualifier", ConstQualifier.Academic);

    }
  }
  
  /* ##### ORGANIZATION ##### */

  /**
   * Create organization element 'name' and 'telecom' and create attributes for 'id' element 'code', 'extension', 'root', and 'assigningAuthorityName'
   * of given organization.
   * 
   * @param elemOrganization
   * @param objOrganization
   * @throws Exception
   */
  protected void createOrganization(Element elemOrganization, IOrganization objOrganization)
    throws Exception 
  {
    Identifier objOID = null;
    if (objOrganization != null) {
      // The id root is the organization OID with any "urn:oid:" prefix removed, plus the OID
      // extension when one exists. Without an OID the id becomes NoInformation.
      if (objOrganization.getOid() != null && !objOrganization.getOid().equals("")) {
        if (objOrganization.getOidExt() != null && !objOrganization.getOidExt().equals("")) {
          objOID = new Identifier(objOrganization.getOid().replace("urn:oid:", ""), objOrganization.getOidExt());
        }
        else {
          objOID = new Identifier(objOrganization.getOid().replace("urn:oid:", ""));
        }
      }
    }
    createIdentifier(elemOrganization, "id", objOID, EnumNullFlavor.NoInformation);
    if (objOrganization != null) {
      appendElement(elemOrganization, "name", objOrganization.getOrganisationName());
      // Each phone number becomes a WP telecom. Without phone numbers a NoInformation telecom is
      // written, and a mail telecom may still follow it.
      if (objOrganization.getTelephoneNumber() != null && objOrganization.getTelephoneNumber().length > 0) {
        for (String strValue : objOrganization.getTelephoneNumber()) {
          setTelecom(elemOrganization, "tel:", strValue, "WP");
        }
      }
      else {
        setTelecomNullFlavor(elemOrganization, EnumNullFlavor.NoInformation);
      }
      if (objOrganization.getEmail() != null && !objOrganization.getEmail().equals("")) {
        setTelecom(elemOrganization, "mailto:", objOrganization.getEmail(), "WP");
      }
      
      // The organization is passed as an address source, through the IAddr overload. An
      // organization without address data still gets a NoInformation addr.
      createAddr(elemOrganization, objOrganization);
      // Only the first business category is resolved to a facility type. When it does not resolve,
      // standardIndustryClassCode is left out.
      if (objOrganization.getBusinessCategory() != null && objOrganization.getBusinessCategory().length > 0) {
        String strHealthcareFacilityTypeCode = objOrganization.getBusinessCategory()[0];
        ConceptDescriptor objOrganizationType = CdaUtilities.createConceptDescriptor("healthcareFacilityTypeCode", strHealthcareFacilityTypeCode);
        createConceptDescriptor(elemOrganization, "standardIndustryClassCode", objOrganizationType);
      }
    }
  }
  
  /**
   * Create organization element 'name' and create attributes for 'id' element
   * of given organization.
   * ITK specific version.
   * 
   * @param elemOrganization
   * @param objOrganization
   * @throws Exception
   */
  protected void createITKOrganization(Element elemOrganization, IOrganization objOrganization)
    throws Exception 
  {
    Identifier objOID = null;
    if (objOrganization != null) {
      if (objOrganization.getOid() != null && !objOrganization.getOid().equals("")) {
        if (objOrganization.getOidExt() != null && !objOrganization.getOidExt().equals("")) {
          // As with the ITK person id, the OID is used as given here, without removing a prefix.
          objOID = new Identifier(objOrganization.getOid(), objOrganization.getOidExt());
        }
        else {
          objOID = new Identifier(objOrganization.getOid());
        }
      }
    }
    createIdentifier(elemOrganization, "id", objOID, EnumNullFlavor.NoInformation);
    
    if (objOrganization != null) {
      // The name is required in the ITK organization; an empty name is flagged NotApplicable, not
      // NoInformation.
      appendRequiredElement(elemOrganization, "name", objOrganization.getOrganisationName(), EnumNullFlavor.NotApplicable);
    }
  }
  
  /**
   * Create organization element 'name' and 'telecom' and create attributes for 'id' element 'code', 'extension', 'root', and 'assigningAuthorityName'
   * of given organization.
   * 
   * @param elemOrganization
   * @param objOrganization
   * @throws Exception
   */
  protected void createOrganizationNS(Element elemOrganization, String strNamespaceURI, IOrganization objOrganization)
    throws Exception
  {
    // A null organization still produces an id element, built from an Identifier with an empty
    // root, so the nullFlavor depends on what that Identifier reports for hasValue.
    createIdentifierNS(elemOrganization, strNamespaceURI, "id", new Identifier((objOrganization != null) ? objOrganization.getOid() : ""), EnumNullFlavor.NoInformation);
    if (objOrganization != null) {
      appendElementNS(elemOrganization, strNamespaceURI, "name", objOrganization.getOrganisationName());
      // Telephone handling matches createOrganization: telecoms for all numbers, or one
      // NoInformation telecom, then an optional mail.
      if (objOrganization.getTelephoneNumber() != null && objOrganization.getTelephoneNumber().length > 0) {
        for (String strValue : objOrganization.getTelephoneNumber()) {
          setTelecomNS(elemOrganization, strNamespaceURI, "tel:", strValue, "WP");
        }
      }
      else {
        setTelecomNullFlavorNS(elemOrganization, strNamespaceURI, EnumNullFlavor.NoInformation);
      }
      if (objOrganization.getEmail() != null && !objOrganization.getEmail().equals("")) {
        setTelecomNS(elemOrganization, strNamespaceURI, "mailto:", objOrganization.getEmail(), "WP");
      }
      
      createAddrNS(elemOrganization, strNamespaceURI, objOrganization);
      if (objOrganization.getBusinessCategory() != null && objOrganization.getBusinessCategory().length > 0) {
        String strHealthcareFacilityTypeCode = objOrganization.getBusinessCategory()[0];
        ConceptDescriptor objOrganizationType = CdaUtilities.createConceptDescriptor("healthcareFacilityTypeCode", strHealthcareFacilityTypeCode);
        createConceptDescriptor(elemOrganization, "standardIndustryClassCode", objOrganizationType);
      }
    }
  }

  /**
   * Creates an 'asOrganizationPartOf' element with templateIds, id, code, statusCode and effectiveTime
   * of the given organization part.
   * 
   * @param elemParent
   * @param objOrganizationPart
   * @throws Exception
   */
  protected Element createAsOrganizationPartOf(Element elemParent, AsOrganizationPartOf objOrganizationPart)
    throws Exception
  {
	Element elemAsOrganizationPartOf = (Element)appendElement(elemParent, "asOrganizationPartOf");

    // objOrganizationPart must not be null. A missing template list, id or code only leaves out
    // that child.
    createTemplateIds(elemAsOrganizationPartOf, objOrganizationPart.getTemplateIdList());
	createIdentifier(elemAsOrganizationPartOf, "id", objOrganizationPart.getId());
    createConceptDescriptor(elemAsOrganizationPartOf, "code", objOrganizationPart.getCode());
    
    // The status code is written as its toString value in the code attribute, and the effective
    // time only when it is non-empty.
    if (objOrganizationPart.getStatusCode() != null)
    	appendElementOnlyWithAttribute(elemAsOrganizationPartOf, "statusCode", "code", objOrganizationPart.getStatusCode().toString());
    if (objOrganizationPart.getEffectiveTime() != null && !objOrganizationPart.getEffectiveTime().equals(""))
    	appendElement(elemAsOrganizationPartOf, "effectiveTime", "value", objOrganizationPart.getEffectiveTime());
    
    return elemAsOrganizationPartOf;
  }
  
  /**
   * Creates an address (in especially a person address) of a patient, a doctor or an organization.
   * The address element will be set to "NoInformation" nullFlavor, if all address elements are set to null.
   * 
   * @param elemParent
   * @param objAddr
   * @throws Exception
   */
  protected Element createAddr(Element elemParent, Addr objAddr) 
    throws Exception 
  {
    return createAddr(elemParent, objAddr, true);
  }
  
  /**
   * Creates an address (in especially a person address) of a patient, a doctor or an organization.
   * If all address elements are set to null, the address element will be set to "NoInformation" nullFlavor,
   * if the "bolSetNullFlavorForAddr" variable is set to true.
   * In ITK the address does not need to be set, which is the case if bolSetNullForAddr is set to false.
   * 
   * @param elemParent
   * @param objAddr
   * @param bolSetNullFlavorForAddr if no address is given, the address element will be set to "NoInformation" nullFlavor.
   * @throws Exception
   */
  protected Element createAddr(Element elemParent, Addr objAddr, boolean bolSetNullFlavorForAddr)
    throws Exception
  {
    Element elemAddr = null;
    // When the address has any content, all five parts are written in a fixed order. Each empty
    // part is flagged NoInformation, so a partial address keeps a stable structure.
    if (objAddr != null && 
        objAddr.hasValue()) {
      elemAddr = (Element)appendElement(elemParent, "addr"); // 0..*
      appendRequiredElement(elemAddr, "country", objAddr.getCountry(), EnumNullFlavor.NoInformation);
      appendRequiredElement(elemAddr, "state", objAddr.getState(), EnumNullFlavor.NoInformation);
      appendRequiredElement(elemAddr, "city", objAddr.getCity(), EnumNullFlavor.NoInformation);
      appendRequiredElement(elemAddr, "postalCode", objAddr.getPostalCode(), EnumNullFlavor.NoInformation);
      appendRequiredElement(elemAddr, "streetAddressLine", objAddr.getStreetAddress(), EnumNullFlavor.NoInformation);
    }
    else if (bolSetNullFlavorForAddr){
      elemAddr = (Element)appendElement(elemParent, "addr"); // 0..*
      setNullFlavor(elemAddr, EnumNullFlavor.NoInformation);
    }
    
    return elemAddr;
  }
  
  /**
   * Creates an address (in especially a person address) of a patient, a doctor or an organization.
   * If all address elements are set to null, the address element will be set to "NoInformation" nullFlavor.
   * 
   * @param elemParent
   * @param strNamespaceURI
   * @param objAddr
   * @return
   * @throws Exception
   */
  protected Element createAddrNS(Element elemParent, String strNamespaceURI, Addr objAddr)
    throws Exception
  {
    Element elemAddr = (Element)appendElement(elemParent, "addr"); // 0..*
    
    // This variant always appends an addr, either filled or flagged NoInformation, regardless of
    // any flag.
    if (objAddr != null && 
        objAddr.hasValue()) {
      appendRequiredElementNS(elemAddr, strNamespaceURI, "country", objAddr.getCountry(), EnumNullFlavor.NoInformation);
      appendRequiredElementNS(elemAddr, strNamespaceURI, "state", objAddr.getState(), EnumNullFlavor.NoInformation);
      appendRequiredElementNS(elemAddr, strNamespaceURI, "city", objAddr.getCity(), EnumNullFlavor.NoInformation);
      appendRequiredElementNS(elemAddr, strNamespaceURI, "postalCode", objAddr.getPostalCode(), EnumNullFlavor.NoInformation);
      appendRequiredElementNS(elemAddr, strNamespaceURI, "streetAddressLine", objAddr.getStreetAddress(), EnumNullFlavor.NoInformation);
    }
    else {
      setNullFlavor(elemAddr, EnumNullFlavor.NoInformation);
    }
    
    return elemAddr;
  }
  
  /**
   * Create address object from given IAddr object.
   * 
   * @param objAddr
   * @return
   * @throws Exception
   */
  private Addr toAddr(IAddr objAddr)
    throws Exception
  {
    if (objAddr != null) {
      String strCity = (objAddr.getLocality() != null && objAddr.getLocality().length > 0) ? objAddr.getLocality()[0] : "";
      String strState = (objAddr.getState() != null && objAddr.getState().length > 0) ? objAddr.getState()[0] : "";
      String strPostalCode = (objAddr.getPostalCode() != null && objAddr.getPostalCode().length > 0) ? objAddr.getPostalCode()[0] : "";
      String strStreetAddress = (objAddr.getStreet() != null && objAddr.getStreet().length > 0) ? objAddr.getStreet()[0] : "";
      String strCountry = (objAddr.getCountry() != null && objAddr.getCountry().length > 0) ? objAddr.getCountry()[0] : "";
      
      return new Addr(strCountry, strState, strCity, strPostalCode, strStreetAddress);
    }
    
    return null;
  }
  
  /**
   * Creates an address (out of a IAddr object, maybe extended PersonBasic class) for a patient, a doctor or an organization.
   * The address element will be set to "NoInformation" nullFlavor, if all address elements are set to null.
   * 
   * @param elemParent
   * @param objAddr
   * @throws Exception
   * @return
   */
  protected Element createAddr(Element elemParent, IAddr objAddr)
    throws Exception
  {
    return createAddr(elemParent, objAddr, true);
  }
  
  /**
   * Creates an address (out of a IAddr object, maybe extended PersonBasic class) for a patient, a doctor or an organization.
   * If all address elements are set to null, the address element will be set to "NoInformation" nullFlavor,
   * if the "bolSetNullFlavorForAddr" variable is set to true.
   * In ITK the address does not need to be set, which is the case if bolSetNullForAddr is set to false.
   * 
   * @param elemParent
   * @param objAddr
   * @param bolSetNullFlavorForAddr
   * @throws Exception
   * @return
   */
  protected Element createAddr(Element elemParent, IAddr objAddr, boolean bolSetNullFlavorForAddr)
    throws Exception
  {
    Element elemAddr = null;
    // A null IAddr gives no element at all, even with bolSetNullFlavorForAddr true. Only a
    // non-null but empty address is flagged.
    if (objAddr != null) {
      Addr objAddress = toAddr(objAddr);
      elemAddr = createAddr(elemParent, objAddress, bolSetNullFlavorForAddr); // has own validation for autofilling with Nullflavor NoInformation
    }
    return elemAddr;
  }
  
  /**
   * Creates an address (out of a IAddr object, maybe extended PersonBasic class) for a patient, a doctor or an organization.
   * If all address elements are set to null, the address element will be set to "NoInformation" nullFlavor.
   * 
   * @param elemParent
   * @param strNamespaceURI
   * @param objAddr
   * @return
   * @throws Exception
   */
  protected Element createAddrNS(Element elemParent, String strNamespaceURI, IAddr objAddr)
    throws Exception
  {
    Element elemAddr = null;
    // Same rule: nothing is appended for a null IAddr.
    if (objAddr != null) {
      Addr objAddress = toAddr(objAddr);
      elemAddr = createAddrNS(elemParent, strNamespaceURI, objAddress); // has own validation for autofilling with Nullflavor NoInformation
    }
    return elemAddr;
  }
 
  /**
   * Creates an address (out of an EhrPatientClientDto object) for a patient.
   * The address element will be set to "NoInformation" nullFlavor, if all address elements are set to null.
   * 
   * @param elemParent
   * @param objPatient
   * @param strLanguage
   * @return
   * @throws Exception
   */
  protected Element createAddr(Element elemParent, EhrPatientClientDto objPatient, String strLanguage)
    throws Exception
  {
    Element elemAddr = null;
	    
    if (objPatient != null) {
      // City, country and state are stored as codes and are translated to display texts of their
      // value sets in strLanguage before being written.
      String strCity = CdaUtilities.getDisplayFromValueSet
    		(CodeSystemDef.GeoAdminUnits, SchemeSetDefinition.Cities, strLanguage, objPatient.getCity());
      
      String strCountry = CdaUtilities.getDisplayFromValueSet
    		(CodeSystemDef.PatientDemographics, SchemeSetDefinition.Nationality, strLanguage, objPatient.getCountry());
      
      String strState = CdaUtilities.getDisplayFromValueSet
    		(CodeSystemDef.GeoAdminUnits, SchemeSetDefinition.Municipality, strLanguage, objPatient.getState());
      
      Addr objAddr = new Addr
    		(strCountry, strState, strCity, objPatient.getZip(), objPatient.getStreetAddress());
	      
      // The patient address always goes through the flagging overload, so an empty patient address
      // becomes a NoInformation addr.
      elemAddr = createAddr(elemParent, objAddr); // has own validation for autofilling with Nullflavor NoInformation
    }
    
    return elemAddr;
  }
  
  /* ##### TIME ##### */
  
  /**
   * Creates an 'effectiveTime' element with low and high sub-elements.
   * 'high'-element is only set, if the status code is null, "Completed" or "Aborted".
   * 
   * @param elemParent
   * @param enumStatusCode
   * @param objEffectiveDateFrom
   * @param objEffectiveDateTo
   * @param enumNullFlavor
   * @return
   * @throws Exception
   */
  protected Element createEffectiveTime
    (Element elemParent, EnumStatusCode enumStatusCode, Date objEffectiveDateFrom, Date objEffectiveDateTo, String strDateFormat, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
    String strDateTimeFrom = DateTimeUtilities.getDate(objEffectiveDateFrom, strDateFormat);
    String strDateTimeTo = DateTimeUtilities.getDate(objEffectiveDateTo, strDateFormat);
    
    // 'effectiveTime' is 1..1 mandatory
    Element elemEffectiveTime = (Element)appendElement(elemParent, "effectiveTime");
    // The low value is always written. A missing start becomes a low element that carries only
    // enumNullFlavor.
    appendRequiredElement(elemEffectiveTime, "low", "value", strDateTimeFrom, enumNullFlavor);
    // An end time is shown only for a finished state. For any other status the high element is
    // left out, even when a date is given.
    if (enumStatusCode == null || 
        enumStatusCode.equals(EnumStatusCode.Completed) || 
        enumStatusCode.equals(EnumStatusCode.Aborted)) {
      appendRequiredElement(elemEffectiveTime, "high", "value", strDateTimeTo, enumNullFlavor);
    }
    
    return elemEffectiveTime;
  }
  
  /**
   * Creates an 'effectiveTime' element with the given date as value attribute.
   * 
   * @param elemParent
   * @param objEffectiveDateFrom
   * @param enumNullFlavor
   * @return
   * @throws Exception
   */
  protected Element createEffectiveTime
    (Element elemParent, Date objEffectiveDateFrom, String strDateFormat, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
    String strDateTimeFrom = DateTimeUtilities.getDate(objEffectiveDateFrom, strDateFormat);
    // Either the formatted date or the nullFlavor ends up on this single element, never both.
    return appendRequiredElement(elemParent, "effectiveTime", "value", strDateTimeFrom, enumNullFlavor); // 0..1
  }
  
  /**
   * Creates an 'effectiveTime' element with low and high sub-elements.
   * 
   * @param elemParent
   * @param objEffectiveDateFrom
   * @param objEffectiveDateTo
   * @param enumNullFlavor
   * @return
   * @throws Exception
   */
  protected Element createEffectiveTime
    (Element elemParent, Date objEffectiveDateFrom, Date objEffectiveDateTo, String strDateFormat, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
    String strDateTimeFrom = DateTimeUtilities.getDate(objEffectiveDateFrom, strDateFormat);
    String strDateTimeTo = DateTimeUtilities.getDate(objEffectiveDateTo, strDateFormat);
    
    // Both bounds are required in this interval variant, and each falls back to the nullFlavor
    // independently.
    Element elemEffectiveTime = appendElement(elemParent, "effectiveTime", "xsi:type", "IVL_TS"); // 0..1
    appendRequiredElement(elemEffectiveTime, "low", "value", strDateTimeFrom, enumNullFlavor);
    appendRequiredElement(elemEffectiveTime, "high", "value", strDateTimeTo, enumNullFlavor);
    
    return elemEffectiveTime;
  }
  
  /**
   * Creates an 'effectiveTime' element from given dates. If both dates are given, low and high
   * sub-elements are created, otherwise only an 'effectiveTime' element with the start time as value.
   * 
   * @param elemParent
   * @param objEffectiveDateFrom
   * @param objEffectiveDateTo
   * @param enumNullFlavor
   * @throws Exception
   */
  protected void createEffectiveTime
    (Element elemParent, Date objEffectiveDateFrom, Date objEffectiveDateTo, EnumNullFlavor enumNullFlavor)
    throws Exception
  {    
    // Both dates are formatted to minute precision with a numeric zone offset before the string
    // overload decides the shape.
    String strDateTimeFrom = DateTimeUtilities.getDate(objEffectiveDateFrom, "yyyyMMddHHmmZ");
    String strDateTimeTo = DateTimeUtilities.getDate(objEffectiveDateTo, "yyyyMMddHHmmZ");
    
    createEffectiveTime(elemParent, strDateTimeFrom, strDateTimeTo, enumNullFlavor);
  }

  /**
   * Creates an 'effectiveTime' element from given times. If both times are given, low and high
   * sub-elements are created, otherwise only an 'effectiveTime' element with the start time as value
   * (set to the given nullFlavor if there is no start time).
   * 
   * @param elemParent
   * @param strEffectiveTime
   * @param strEndTime
   * @param enumNullFlavor
   * @throws Exception
   */
  protected void createEffectiveTime
    (Element elemParent, String strEffectiveTime, String strEndTime, EnumNullFlavor enumNullFlavor)
    throws Exception
  {
    // low and high are written only when both times are present. Otherwise the end time is dropped
    // and only the start time can appear.
    if (strEffectiveTime != null && !strEffectiveTime.equals("") && strEndTime != null && !strEndTime.equals("")) {
      Element elemTime = (Element)appendElement(elemParent, "effectiveTime");
      appendElement(elemTime, "low", "value", strEffectiveTime); 
      appendElement(elemTime, "high", "value", strEndTime); 
    }
    else if (enumNullFlavor != null && !enumNullFlavor.equals(""))
    { // set effectiveTime as null-flavored element if there is no value and the flavor is set
    	// The start time lands in the value attribute. When it is empty as well, the element
    	// carries the nullFlavor instead.
    	appendRequiredElement(elemParent, "effectiveTime", "value", strEffectiveTime, enumNullFlavor);
    }
    else {
      // Without a flavor and without a start time, nothing is appended.
      appendElementOnlyWithAttribute(elemParent, "effectiveTime", "value", strEffectiveTime); 
    }
  }
   
}
