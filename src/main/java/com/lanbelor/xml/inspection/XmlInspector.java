/*
 * Static, stateless look-ups over a DOM subtree. Single results come from findElement, which walks
 * depth-first and returns the first element its predicate accepts; getSpecificElementsByName does
 * the same walk but collects every match. The overloads only fill in defaults (any namespace, full
 * depth) and pass a name, attribute or child-content test as the predicate, so all name checks go
 * through isNamed. The start element itself is never tested, except as a parent in
 * getSpecificElementByNameAndParent, and a null start gives null or adds nothing.
 */
package com.lanbelor.xml.inspection;

import java.util.List;
import java.util.function.Predicate;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The XmlInspector class contains static look-ups of elements, attributes and contents in a DOM tree.<br>
 * Searches start below the given element and go through its descendants in document order, or only through its
 * children when <code>bolOnlyFirstHierachy</code> is set. A name matches an element's node name or its local name.
 * A namespace URI of <code>null</code> matches any namespace.
 */
public class XmlInspector
{
	/**
	 * Gets the first element below the parent with the given name.
	 * 
	 * @param elemParent Element to search in.
	 * @param strName Name of the element.
	 * @return First matching element, or null.
	 */
	public static Element getSpecificElementByName(Element elemParent, String strName)
	{
		// With both defaults, either "rim:Slot" or "Slot" finds a rim:Slot element anywhere below
		// the parent.
		return getSpecificElementByName(elemParent, strName, null, false);
	}

	/**
	 * Gets the first element below the parent with the given local name and namespace URI.
	 * 
	 * @param elemParent Element to search in.
	 * @param strName Local name of the element.
	 * @param strNamespaceURI Namespace URI of the element.
	 * @return First matching element, or null.
	 */
	public static Element getSpecificElementByName(Element elemParent, String strName, String strNamespaceURI)
	{
		return getSpecificElementByName(elemParent, strName, strNamespaceURI, false);
	}

	/**
	 * Gets the first element below the parent with the given local name and namespace URI.
	 * 
	 * @param elemParent Element to search in.
	 * @param strName Local name of the element.
	 * @param strNamespaceURI Namespace URI of the element.
	 * @param bolOnlyFirstHierachy Flag whether only the children of the parent are searched.
	 * @return First matching element, or null.
	 */
	public static Element getSpecificElementByName(Element elemParent, String strName, String strNamespaceURI, boolean bolOnlyFirstHierachy)
	{
		// Only descendants are tested, so an elemParent that has the name itself is not returned.
		return findElement(elemParent, elem -> isNamed(elem, strName, strNamespaceURI), bolOnlyFirstHierachy);
	}

	/**
	 * Adds all elements below the parent with the given name to the list, in document order.
	 * 
	 * @param objList List to fill.
	 * @param elemParent Element to search in.
	 * @param strName Name of the elements.
	 */
	public static void getSpecificElementsByName(List<? super Element> objList, Element elemParent, String strName)
	{
		// Delegates with any namespace and full depth.
		getSpecificElementsByName(objList, elemParent, strName, null, false);
	}

	/**
	 * Adds all elements below the parent with the given local name and namespace URI to the list, in document order.
	 * 
	 * @param objList List to fill.
	 * @param elemParent Element to search in.
	 * @param strName Local name of the elements.
	 * @param strNamespaceURI Namespace URI of the elements.
	 */
	public static void getSpecificElementsByName(List<? super Element> objList, Element elemParent, String strName, String strNamespaceURI)
	{
		getSpecificElementsByName(objList, elemParent, strName, strNamespaceURI, false);
	}

	/**
	 * Adds all elements below the parent with the given local name and namespace URI to the list, in document order.
	 * 
	 * @param objList List to fill.
	 * @param elemParent Element to search in.
	 * @param strName Local name of the elements.
	 * @param strNamespaceURI Namespace URI of the elements.
	 * @param bolOnlyFirstHierachy Flag whether only the children of the parent are searched.
	 */
	public static void getSpecificElementsByName(List<? super Element> objList, Element elemParent, String strName, String strNamespaceURI, boolean bolOnlyFirstHierachy)
	{
		// The list is never cleared, so repeated calls append to it; a null parent leaves it
		// unchanged.
		if ( elemParent == null )
			return;
		for ( Node objChild = elemParent.getFirstChild(); objChild != null; objChild = objChild.getNextSibling() )
		{
			if ( objChild.getNodeType() != Node.ELEMENT_NODE )
				continue;
			// A match is added before its own subtree is searched, so nested matches come outer
			// first: for an a element inside another a element, the outer one is added, then the
			// inner one.
			if ( isNamed((Element)objChild, strName, strNamespaceURI) )
				objList.add((Element)objChild);
			// This is reached only when the flag is false, so passing false keeps the same mode.
			if ( !bolOnlyFirstHierachy )
				getSpecificElementsByName(objList, (Element)objChild, strName, strNamespaceURI, false);
		}
	}

	/**
	 * Gets the first element with the given name below an element with the parent name. The root itself and the
	 * elements below it are taken as parents.
	 * 
	 * @param elemRoot Element to search in.
	 * @param strParentName Name of the parent element.
	 * @param strName Name of the element.
	 * @param bolOnlyFirstHierachy Flag whether the element must be a child of the parent, not any descendant.
	 * @return First matching element, or null.
	 */
	public static Element getSpecificElementByNameAndParent(Element elemRoot, String strParentName, String strName, boolean bolOnlyFirstHierachy)
	{
		return getSpecificElementByNameAndParent(elemRoot, strParentName, strName, null, bolOnlyFirstHierachy);
	}

	/**
	 * Gets the first element with the given local name below an element with the parent name, both in the
	 * namespace.
	 * 
	 * @param elemRoot Element to search in.
	 * @param strParentName Local name of the parent element.
	 * @param strName Local name of the element.
	 * @param strNamespaceURI Namespace URI of both elements.
	 * @return First matching element, or null.
	 */
	public static Element getSpecificElementByNameAndParent(Element elemRoot, String strParentName, String strName, String strNamespaceURI)
	{
		// Full depth: the element may be any descendant of a parent, not only a child.
		return getSpecificElementByNameAndParent(elemRoot, strParentName, strName, strNamespaceURI, false);
	}

	/**
	 * Gets the first element with the given local name below an element with the parent name, both in the
	 * namespace. The root itself and the elements below it are taken as parents.
	 * 
	 * @param elemRoot Element to search in.
	 * @param strParentName Local name of the parent element.
	 * @param strName Local name of the element.
	 * @param strNamespaceURI Namespace URI of both elements.
	 * @param bolOnlyFirstHierachy Flag whether the element must be a child of the parent, not any descendant.
	 * @return First matching element, or null.
	 */
	public static Element getSpecificElementByNameAndParent(Element elemRoot, String strParentName, String strName, String strNamespaceURI, boolean bolOnlyFirstHierachy)
	{
		if ( elemRoot == null )
			return null;
		// The root counts as a parent. If it matches but nothing is found below it, the search
		// still goes on into its children, which may be parents themselves.
		if ( isNamed(elemRoot, strParentName, strNamespaceURI) )
		{
			Element elemFound = getSpecificElementByName(elemRoot, strName, strNamespaceURI, bolOnlyFirstHierachy);
			if ( elemFound != null )
				return elemFound;
		}
		for ( Node objChild = elemRoot.getFirstChild(); objChild != null; objChild = objChild.getNextSibling() )
		{
			if ( objChild.getNodeType() != Node.ELEMENT_NODE )
				continue;
			// Children are tried in order, and the first subtree with a result wins. For example,
			// under a root with two p children, the first empty and the second holding x, a search
			// for x under p gets nothing from the first p and returns x from the second.
			Element elemFound = getSpecificElementByNameAndParent((Element)objChild, strParentName, strName, strNamespaceURI, bolOnlyFirstHierachy);
			if ( elemFound != null )
				return elemFound;
		}
		return null;
	}

	/**
	 * Gets the first element below the parent that has the attribute with the given value.
	 * 
	 * @param elemParent Element to search in.
	 * @param strAttributeName Name of the attribute.
	 * @param strAttributeValue Value of the attribute.
	 * @param bolOnlyFirstHierachy Flag whether only the children of the parent are searched.
	 * @return First matching element, or null.
	 */
	public static Element getSpecificElementByAttribute(Element elemParent, String strAttributeName, String strAttributeValue, boolean bolOnlyFirstHierachy)
	{
		// There is no name filter, so any element qualifies. An element without the attribute
		// gives null and never matches, and strAttributeValue must not be null because equals is
		// called on it.
		return findElement(elemParent, elem -> strAttributeValue.equals(getAttributeValue(elem, strAttributeName)), bolOnlyFirstHierachy);
	}

	/**
	 * Gets the first element below the parent with the given local name and namespace URI that has the attribute
	 * with the given value.
	 * 
	 * @param elemParent Element to search in.
	 * @param strName Local name of the element.
	 * @param strNamespaceURI Namespace URI of the element.
	 * @param strAttributeName Name of the attribute.
	 * @param strAttributeValue Value of the attribute.
	 * @return First matching element, or null.
	 */
	public static Element getSpecificElementByNameAndAttribute(Element elemParent, String strName, String strNamespaceURI, String strAttributeName, String strAttributeValue)
	{
		// Always searches the full depth, and the name and the attribute must both match on the
		// same element.
		return findElement(elemParent, elem -> isNamed(elem, strName, strNamespaceURI)
				&& strAttributeValue.equals(getAttributeValue(elem, strAttributeName)), false);
	}

	/**
	 * Gets the first element below the parent with the given local name and namespace URI that has a child element
	 * whose text content equals the given content.
	 * 
	 * @param elemParent Element to search in.
	 * @param strName Local name of the element.
	 * @param strChildName Local name of the child element.
	 * @param strChildContent Text content of the child element.
	 * @param strNamespaceURI Namespace URI of the element and the child.
	 * @param bolOnlyFirstHierachy Flag whether only the children of the parent are searched.
	 * @return First matching element, or null.
	 */
	public static Element getSpecificElementByNameAndChildContent(Element elemParent, String strName, String strChildName, String strChildContent, String strNamespaceURI, boolean bolOnlyFirstHierachy)
	{
		return findElement(elemParent, elem -> {
			if ( !isNamed(elem, strName, strNamespaceURI) )
				return false;
			// Only direct children in the same namespace are looked at, and only the first child
			// with that name is compared. Its whole text content, descendants included and
			// untrimmed, must equal strChildContent.
			Element elemChild = getSpecificElementByName(elem, strChildName, strNamespaceURI, true);
			return elemChild != null && elemChild.getTextContent().equals(strChildContent);
		}, bolOnlyFirstHierachy);
	}

	/**
	 * Gets the value of an attribute.
	 * 
	 * @param objNode Element node holding the attribute.
	 * @param strAttributeName Qualified name of the attribute.
	 * @return Attribute value, or null if the node is no element or has no such attribute.
	 */
	public static String getAttributeValue(Node objNode, String strAttributeName)
	{
		// hasAttribute tells a missing attribute from an empty one, since getAttribute returns ""
		// for both.
		if ( objNode == null || objNode.getNodeType() != Node.ELEMENT_NODE || !((Element)objNode).hasAttribute(strAttributeName) )
			return null;
		return ((Element)objNode).getAttribute(strAttributeName);
	}

	/**
	 * Gets the value of an attribute as boolean ("true" or "1").
	 * 
	 * @param elemElement Element holding the attribute.
	 * @param strAttributeName Name of the attribute.
	 * @param bolDefault Value returned when the element or the attribute value is missing.
	 * @return Boolean value of the attribute.
	 */
	public static boolean getAttributeBooleanValue(Element elemElement, String strAttributeName, boolean bolDefault)
	{
		String strValue = getAttributeValue(elemElement, strAttributeName);
		// An empty or blank value counts as missing and yields the default.
		if ( strValue == null || strValue.trim().equals("") )
			return bolDefault;
		// Any other value gives false whatever the default: " TRUE " gives true, while "yes" or
		// "0" gives false.
		return strValue.trim().equalsIgnoreCase("true") || strValue.trim().equals("1");
	}

	/**
	 * Gets the value of an attribute of the first element below the parent with the given name.
	 * 
	 * @param elemParent Element to search in.
	 * @param strChildName Name of the element holding the attribute.
	 * @param strAttributeName Name of the attribute.
	 * @return Attribute value, or "" if the element or the attribute is missing.
	 */
	public static String getAttributeValueFromChildByNameAndAttribute(Element elemParent, String strChildName, String strAttributeName)
	{
		// A missing child gives a null element, which getAttributeValue turns into null and the
		// next line into "".
		String strValue = getAttributeValue(getSpecificElementByName(elemParent, strChildName), strAttributeName);
		return strValue == null ? "" : strValue;
	}

	/**
	 * Gets the text content of the first element below the parent with the given name.
	 * 
	 * @param elemParent Element to search in.
	 * @param strName Name of the element.
	 * @return Text content, or null if there is no such element.
	 */
	public static String getContentByElementName(Element elemParent, String strName)
	{
		return getContentByElementNameNS(elemParent, strName, null);
	}

	/**
	 * Gets the text content of the first element below the parent with the given local name and namespace URI.
	 * 
	 * @param elemParent Element to search in.
	 * @param strName Local name of the element.
	 * @param strNamespaceURI Namespace URI of the element.
	 * @return Text content, or null if there is no such element.
	 */
	public static String getContentByElementNameNS(Element elemParent, String strName, String strNamespaceURI)
	{
		Element elemElement = getSpecificElementByName(elemParent, strName, strNamespaceURI, false);
		// getTextContent joins the text of all descendants of the found element.
		return elemElement == null ? null : elemElement.getTextContent();
	}

	/**
	 * Checks the name and namespace of an element.
	 */
	private static boolean isNamed(Element elemElement, String strName, String strNamespaceURI)
	{
		// When a namespace is given, an element without one (null URI) never matches.
		if ( strNamespaceURI != null && !strNamespaceURI.equals(elemElement.getNamespaceURI()) )
			return false;
		// The node name includes the prefix and the local name does not. An element from a parse
		// that was not namespace-aware has a null local name, so it can match only by node name.
		// strName must not be null.
		return strName.equals(elemElement.getNodeName()) || strName.equals(elemElement.getLocalName());
	}

	/**
	 * Gets the first element below the parent, in document order, that the condition accepts.
	 */
	private static Element findElement(Element elemParent, Predicate<Element> objCondition, boolean bolOnlyFirstHierachy)
	{
		if ( elemParent == null )
			return null;
		// Text, comment and other non-element children are skipped.
		for ( Node objChild = elemParent.getFirstChild(); objChild != null; objChild = objChild.getNextSibling() )
		{
			if ( objChild.getNodeType() != Node.ELEMENT_NODE )
				continue;
			// Each element is tested before its subtree, so a matching ancestor is returned ahead
			// of any matching descendants.
			if ( objCondition.test((Element)objChild) )
				return (Element)objChild;
			if ( !bolOnlyFirstHierachy )
			{
				Element elemFound = findElement((Element)objChild, objCondition, false);
				// Returns as soon as one subtree has a match, so later siblings are not searched.
				if ( elemFound != null )
					return elemFound;
			}
		}
		return null;
	}
}
