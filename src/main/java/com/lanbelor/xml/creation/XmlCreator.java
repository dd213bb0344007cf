package com.lanbelor.xml.creation;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.writer.XmlDumpUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The XMLCreator class contains methods which support in the creation or manipulation of Document objects.
 * 
 */
public class XmlCreator
{
	/** Clones an XML Document by TransformerFactory.
	 * 
	 * @param xmlDocument Document to clone.
	 * @return Cloned document.
	 * @throws Exception
	 */
	public static Document cloneDocument(Document xmlDocument) throws Exception
	{
		//create a new transformer object
	    Transformer objTransformer = TransformerFactory.newInstance().newTransformer();

	    //create a DOMSource object from the xml Document
	    DOMSource objSource = new DOMSource(xmlDocument);
	    
	    //create a DOMResult object dummy
	    DOMResult objResult = new DOMResult();
	    
	    //record the transformation
	    objTransformer.transform(objSource, objResult);
		
	    //return the XML Document
	    return (Document) objResult.getNode();
	}
	
	/**
	 * Creates a ready-to-use XML Document object from the specified stream.<br>
	 * The XML is parsed namespace aware and without validation.
	 * 
	 * @param objXMLSource Stream
	 * @return Document object generated from stream.
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static Document createDocument(InputStream objXMLSource) throws SAXException, IOException, ParserConfigurationException
	{
		//create DocumentBuilderFactory
		DocumentBuilderFactory objBuilderFactory = DocumentBuilderFactory.newInstance();

		//turn on namespaces, and turn off validation
		objBuilderFactory.setNamespaceAware(true);
		objBuilderFactory.setValidating(false);

		//do not resolve external entities
		objBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// The parser does not load content for external general or parameter entities that the
		// input references. If the parser implementation lacks either feature, setFeature throws
		// ParserConfigurationException before anything is parsed.
		objBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		//create the new document Object model
		return objBuilderFactory.newDocumentBuilder().parse(objXMLSource);
	}
	
	/**
	 * Creates a ready-to-use XML Document object from the specified byte array.<br>The XML is parsed
	 * namespace aware and without validation.
	 * 
	 * @param objXMLSource Byte array
	 * @return Document object generated from the byte array
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static Document createDocument(byte[] objXMLSource) throws SAXException, IOException, ParserConfigurationException
	{
		//create DocumentBuilderFactory
		DocumentBuilderFactory objBuilderFactory = DocumentBuilderFactory.newInstance();
		
		//turn on namespace awareness but turn off validation
		objBuilderFactory.setNamespaceAware(true);
		objBuilderFactory.setValidating(false);

		//do not resolve external entities
		objBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Same parser setup as the stream overload. The whole array is wrapped, so its bytes must
		// hold the complete document.
		objBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				
		//create the new document Object model	
		return objBuilderFactory.newDocumentBuilder().parse(new ByteArrayInputStream(objXMLSource));
	}
	
	/**
	 * Creates a ready-to-use XML Document object from the XML document at the specified URI. 
	 * 
	 * @param strXMLDocument URI of the XML document
	 * @return Document object generated from the XML document
	 * @throws Exception
	 */
	public static Document convertDocument(String strXMLDocument) throws Exception
	{
		//create DocumentBuilderFactory
		DocumentBuilderFactory objBuilderFactory = DocumentBuilderFactory.newInstance();
		
		//turn on namespace awareness
		objBuilderFactory.setNamespaceAware(true);

		//do not resolve external entities
		objBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// The string is a URI that the parser opens, not XML markup. Validation keeps the factory
		// default here because it is not set.
		objBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
		//create the new document Object model	
		return objBuilderFactory.newDocumentBuilder().parse(strXMLDocument);
	}
	
	/**
	 * Converts an Element object to a Document object.
	 * 
	 * @param elemXMLElement Element object to convert to XML Document object.
	 * @return New XML Document object.
	 * @throws Exception
	 */
	public static Document convertDocument(Element elemXMLElement) throws Exception
	{
		//create a new transformer object
	    Transformer objTransformer = TransformerFactory.newInstance().newTransformer();

	    //create the XML Document dummy
	    DOMResult objResult = new DOMResult();
	    
	    //record the transformation
	    objTransformer.transform(new DOMSource(elemXMLElement), objResult);

		//return the generated Document object
	    return (Document) objResult.getNode();
	}
	
	/**
	 * Creates a ready-to-use XML Document object from the specified stream source.
	 * 
	 * @param objStreamSrc Object that acts as a holder for a transformation Source in the form of a stream of XML markup.
	 * @return XML Document object.
	 * @throws Exception
	 */
	public static Document createDocument(StreamSource objStreamSrc) throws Exception
	{
		//create DocumentBuilderFactory
		DocumentBuilderFactory objBuilderFactory = DocumentBuilderFactory.newInstance();
		
		//turn off validation, turn on namespaces
		objBuilderFactory.setValidating(false);
		objBuilderFactory.setNamespaceAware(true);

		//do not resolve external entities
		objBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Same parser setup as the stream overload.
		objBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		InputSource objInputSrc = new InputSource();
		objInputSrc.setSystemId(objStreamSrc.getSystemId());
		// SAX reads the character stream in preference to the byte stream when both are set. The
		// system ID is used to resolve relative references and is what the parser opens when
		// neither stream is set.
		objInputSrc.setByteStream(objStreamSrc.getInputStream());
		objInputSrc.setCharacterStream(objStreamSrc.getReader());
		
		//create the new document Object model
		return objBuilderFactory.newDocumentBuilder().parse(objInputSrc);
	}

	/**
	 * Creates an empty XML Document object. The only node in such an XML document is a root node element.
	 * 
	 * @param strRootNodeName Name of the root node element.
	 * @return New XML Document object.
	 * @throws Exception
	 */
	public static Document createDocument(String strRootNodeName) throws Exception
	{
		//create DocumentBuilderFactory
		DocumentBuilderFactory objBuilderFactory = DocumentBuilderFactory.newInstance();
		
		//turn off namespaces, turn on validation
		objBuilderFactory.setNamespaceAware(false);
		// The root comes from createElement, a namespace-unaware DOM Level 1 call, so its
		// getLocalName() is null and a name like "a:b" is taken literally.
		objBuilderFactory.setValidating(true);
			
		//create an empty XML Document
		Document xmlDoc = objBuilderFactory.newDocumentBuilder().newDocument();
		
		//create a new Element, which will become the root element
		Element elemRoot = xmlDoc.createElement(strRootNodeName);
		
		//append root element to the XML document
		xmlDoc.appendChild(elemRoot);
		
		//return the document object
		return xmlDoc;
	}

	/**
	 * Creates an empty XML Document object with namespace support.<br>
	 * The only node in such an XML document is a root node element.
	 * 
	 * @param strRootNodeName Local name of the root node element.
	 * @param strNamespacePrefix Namespace prefix of the root node element, e.g. 'diag' for 'diag:diagnoseSystem'.
	 * @param strNamespaceLocation Namespace location of the XML Document object.
	 * @return New XML Document object.
	 * @throws Exception
	 */
	public static Document createDocumentWithNS(String strRootNodeName, String strNamespacePrefix, String strNamespaceLocation) throws Exception
	{
		//create DocumentBuilderFactory
		DocumentBuilderFactory objBuilderFactory = DocumentBuilderFactory.newInstance();
		
		//turn on namespaces and validation
		objBuilderFactory.setValidating(true);
		// The qualified name is prefix + ":" + local name, e.g. "diag" and "diagnoseSystem" give
		// "diag:diagnoseSystem". A null prefix becomes the literal text "null". A prefix with a
		// null namespace makes the DOM throw NAMESPACE_ERR. The document is created without a
		// doctype.
		objBuilderFactory.setNamespaceAware(true);
		
		//create an empty XML Document
		return objBuilderFactory.newDocumentBuilder().getDOMImplementation().createDocument(strNamespaceLocation,strNamespacePrefix + ":" + strRootNodeName,null);
	}
	
	/**
	 * Creates an empty XML Document object with name space support.<br>
	 * The only node in such an XML document is a root node element.
	 * 
	 * @param strRootNodeName Name of the root node element.<br>
	 * @param strNamespaceLocation Namespace location of the XML Document object.
	 * @return New XML Document object.
	 * @throws Exception
	 */
	public static Document createDocumentWithNS(String strRootNodeName, String strNamespaceLocation) throws Exception
	{
		//create DocumentBuilderFactory
		DocumentBuilderFactory objBuilderFactory = DocumentBuilderFactory.newInstance();
		
		//turn on namespaces and validation
		objBuilderFactory.setNamespaceAware(true);
		// strRootNodeName is used as the qualified name, so it may carry a prefix, which then
		// needs a non-null namespace.
		objBuilderFactory.setValidating(true);
			
		//create an empty XML Document
		return objBuilderFactory.newDocumentBuilder().getDOMImplementation().createDocument(strNamespaceLocation,strRootNodeName,null);
	}
	
	/**
	 * Adds a CDATA section to the Element.
	 * 
	 * @param elemParent Element to append CDATA section to.
	 * @param strContent CDATA content to append to the node.
	 * @return CDATASection (extends Node, Text).
	 * @throws Exception
	 */
	public static CDATASection addCDATASection(Element elemParent, String strContent) throws Exception
	{
		//create DocumentBuilderFactory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				
		//turning on validation, disable entity expansion.
		factory.setValidating(true);
		factory.setExpandEntityReferences(false);
		
		// The section is created by the parent's own document, so it can be appended without
		// importing.
		CDATASection objCDATA = elemParent.getOwnerDocument().createCDATASection(strContent);
		elemParent.appendChild(objCDATA);
		
		return objCDATA;
	}
	
	/**
	 * Appends a new Element object to the parent Element object.
	 * 
	 * @param elemParent Parent element object.
	 * @param strName Name of the appended element object (namespace declaration with namespace URI is not supported yet).
	 * @param strAttributeName Name of the attribute (an attribute with an empty value will NOT be created).
	 * @param strAttributeValue Value of the attribute (an attribute with an empty value will NOT be created).
	 * @return Element object that was appended to the parent Element object.
	 * @throws Exception
	 */
	public static Element appendElement(Element elemParent, String strName, String strAttributeName, String strAttributeValue) throws Exception
	{
		//create new element (without namespace)
		Element elemElement = elemParent.getOwnerDocument().createElement(strName);
		
		//from parameters, determine whether or not the new element shall
		//get an attribute as well and add it, if any
		if ( strAttributeName != null && !strAttributeName.equals("") 
		     && strAttributeValue != null && !strAttributeValue.equals("") )
		{
			// The attribute is set only when both name and value are non-empty. An empty value is
			// skipped silently, so this cannot create attr="".
			elemElement.setAttribute(strAttributeName, strAttributeValue);
		}
		
		//append new element to parent
		Node objChild = elemParent.appendChild(elemElement);
		
		//return new element (a Node object was returned by the function
		//AppendChild(). In contrast to this, CreateElement()
		//actually returned an Element object).
		return (Element)objChild;
	}

	/**
	 * Appends a new Element object to the parent Element object.
	 * 
	 * @param elemParent Parent element object
	 * @param strName Name of the appended element object (namespace declaration with namespace URI is not supported yet)
	 * @param strTextContent Content of the appended element object
	 * @param strAttributeName Name of the attribute (an attribute with an empty value will NOT be created)
	 * @param strAttributeValue Value of the attribute (an attribute with an empty value will NOT be created)
	 * @return Element object that was appended to the parent Element object
	 * @throws Exception
	 */
	public static Element appendElement(Element elemParent, String strName, String strTextContent, String strAttributeName, String strAttributeValue) throws Exception
	{
		//create new element (without namespace)
		Element elemElement = elemParent.getOwnerDocument().createElement(strName);
		
		//from parameters, determine whether or not the new element shall
		//get an attribute as well and add it, if any
		if ( strAttributeName != null && !strAttributeName.equals("") 
		     && strAttributeValue != null && !strAttributeValue.equals("") )
		{
			elemElement.setAttribute(strAttributeName, strAttributeValue);
		}
		
		//from parameters, determine whether or not the new element shall
		//get a text node as well and add it, if any
		if ( strTextContent != null && !strTextContent.equals("") )
		{
			// On the fresh element this yields a single text child. Empty or null text leaves the
			// element without children.
			elemElement.setTextContent(strTextContent);
		}
		
		//append new element to parent
		Node objChild = elemParent.appendChild(elemElement);
		
		//return new element (a Node object was returned by the function
		//AppendChild(). In contrast to this, CreateElement()
		//actually returned an Element object).
		return (Element)objChild;
	}

	/**
	 * Appends a new Element object to the parent Element object.
	 * 
	 * @param elemParent Parent element object.
	 * @param strName Name of the appended element object (namespace declaration with namespace URI is not supported yet).
	 * @param strTextContent Content of the appended element object
	 * @return Element object that was appended to the parent Element object
	 * @throws Exception
	 */
	public static Element appendElement(Element elemParent, String strName, String strTextContent) throws Exception
	{
		//create new element (without namespace)
		Element elemElement = elemParent.getOwnerDocument().createElement(strName);

		//from parameters, determine whether or not the new element shall
		//get a text node as well and add it, if any
		if ( strTextContent != null && !strTextContent.equals("") )
		{
			elemElement.setTextContent(strTextContent);
		}
		
		//append new element to parent
		Node objChild = elemParent.appendChild(elemElement);
		
		//return new element (a Node object was returned by the function
		//AppendChild(). In contrast to this, CreateElement()
		//actually returned an Element object).
		return (Element)objChild;
	}

	/**
	 * Used for adding a node.
	 * 
	 * @param objParent Node to append the child node to.
	 * @param strName Name of new child node.
	 * @return The appended child node.
	 * @throws Exception
	 */
	public static Node appendElement(Node objParent, String strName) throws Exception
	{
		// Unlike the other overloads, a null parent or an empty name raises a checked Exception.
		// objParent must not be a Document, because a Document's getOwnerDocument() is null.
		if ( objParent != null && strName != null && !strName.equals("") )
		{
			Element elemNewElement = objParent.getOwnerDocument().createElement(strName);
			return objParent.appendChild(elemNewElement);
		}
		else
		{
			throw new Exception("Unable to append child element '" + strName + "' to parent '"  + 
					(objParent != null ? objParent.getNodeName() : "NULL") + "'.");
		}
	}

	/**
	 * Adds a text node to the node.
	 * 
	 * @param objParent Node to append the text node to.
	 * @param strTextContent Text to append to the node.
	 * @return Text node that was appended to the node.
	 * @throws Exception
	 */
	public static Node appendTextNode(Node objParent, String strTextContent) throws Exception
	{
		// Appends rather than replaces, so existing text is kept and the new text node sits next
		// to it as a separate node.
		Text objTextNode = objParent.getOwnerDocument().createTextNode(strTextContent);
		return objParent.appendChild(objTextNode);
	}

	/**
	 * Appends a new Element object to the parent Element object.
	 * 
	 * @param elemParent Parent Element object.
	 * @param strNamespace Namespace to which the element shall belong.<br>(No namespace declaration is added; the attribute is added without namespace).
	 * @param strName Name of the appended Element object.
	 * @param strAttributeName Name of the attribute (An attribute with an empty value will NOT be created).
	 * @param strAttributeValue Value of the attribute (An attribute with an empty value will NOT be created).
	 * @return Element object that was appended to the parent Element object.
	 * @throws Exception
	 */
	public static Element appendElementNS(Element elemParent, String strNamespace, String strName,
			String strAttributeName, String strAttributeValue) throws Exception
	{
		//create new element and pass a namespace with it 
		//since this overloaded CreateElement function is Level 2
		Element elemElement = elemParent.getOwnerDocument().createElementNS(strNamespace, strName);
		
		//from parameters, determine whether or not the new element shall
		//get an attribute as well and add it, if any
		if ( strAttributeName != null && !strAttributeName.equals("") 
				&& strAttributeValue != null && !strAttributeValue.equals("") )
		{
			// setAttribute is used, so the attribute has no namespace even though the element has
			// one.
			elemElement.setAttribute(strAttributeName, strAttributeValue);
		}

		//append new element to parent
		Node objChild = elemParent.appendChild(elemElement);

		//return new element (a Node object was returned by the method
		//AppendChild(). In contrast to this, CreateElement()
		//actually returned an Element object).
		return (Element)objChild;
	}

	/**
	 * Appends a new Element object that is associated with the specified namespace as child to the parent Element object.
	 * 
	 * @param elemParent Parent Element object.
	 * @param strNamespace Namespace of the newly appended Element.
	 * @param strName Name of the newly appended Element
	 * @param strTextContent Content of the newly appended Element
	 * @return Element object that has been appended to the parent Element object.
	 * @throws Exception
	 */
	public static Element appendElementNS(Element elemParent, String strNamespace, String strName,
			String strTextContent) throws Exception
	{
			//create as element and pass a namespace with it since
			//this overloaded CreateElement function is Level 2
			Element elemNewElement = elemParent.getOwnerDocument().createElementNS(strNamespace, strName);

			//from parameters, determine whether or not the new element shall
			//get a text node as well and add it, if any
			if ( strTextContent != null && !strTextContent.equals("") )
			{
				// Empty or null text leaves the new element without children.
				elemNewElement.setTextContent(strTextContent);
			}

			//append new element to parent (Node object is returned by method
			//AppendChild. In contrast to this, CreateElement()
			//actually returned a new Element object).
			Node objChild = elemParent.appendChild(elemNewElement);

			//return new element
			return (Element)objChild;
	}

	/**
	 * Appends a new Element object that is associated with the specified namespace as child to the parent node.
	 * 
	 * @param objParent Parent node
	 * @param strNamespace Namespace of the newly appended Element
	 * @param strName Name of the newly appended Element
	 * @return Element object that has been appended to the parent node.
	 * @throws Exception
	 */
	public static Element appendElementNS(Node objParent, String strNamespace, String strName) throws Exception
	{
			//create as element and pass a namespace with it since
			//this overloaded CreateElement function is Level 2
			Element elemNewElement = objParent.getOwnerDocument().createElementNS(strNamespace, strName);

			//append new element to parent (Node object is returned by method
			//AppendChild. In contrast to this, CreateElement()
			//actually returned a new Element object).
			Node objChild = objParent.appendChild(elemNewElement);

			//return new element
			return (Element)objChild;
	}

	/**
	 * Inserts a new Element object before the specified Element object and as child of the parent Element object.
	 * 
	 * @param elemParent Parent Element object.
	 * @param elemElementAfter Element object before which a new Element object shall be inserted.
	 * @param strNamespace Namespace of the newly inserted element.
	 * @param strName Name of the newly inserted Element.
	 * @return Element object that has been inserted as child of the parent Element object.
	 * @throws Exception
	 */
	public static Element appendElementNSBefore(Element elemParent, Element elemElementAfter, String strNamespace, String strName) throws Exception
	{
		// create as element and pass a namespace with it since
		// this overloaded CreateElement function is Level 2.
		Element elemNewElement = elemParent.getOwnerDocument().createElementNS(strNamespace, strName);

		// insert new element into parent (Node object is returned by method
		// InsertBefore. In contrast to this, CreateElement() actually
		// returned a new Element object)
		Node objChild = elemParent.insertBefore(elemNewElement, elemElementAfter);

		//return new element
		return (Element)objChild;
	}

	/**
	 * Appends the nodes from a NodeList object to a node.
	 * 
	 * @param elemParent Node to append the node list to.
	 * @param objNodeList NodeList containing nodes to append to node.
	 * @param strDelimiter Delimiter appended to the trimmed content of non-empty text nodes.
	 * @throws Exception
	 */
	public static void appendNodes(Element elemParent, NodeList objNodeList, String strDelimiter) throws Exception
	{
		// The length is read once. If the list is live over elemParent's own children, the
		// appended copies would otherwise keep extending the loop.
		int intNodeListLength = objNodeList.getLength();
		for ( int j=0; j < intNodeListLength; j++ )
		{        
			Node objChild = objNodeList.item(j);

			//clone nodes
			Node objNodeCopy = elemParent.getOwnerDocument().importNode(objChild, true);
			// importNode makes a deep copy owned by elemParent's document. Appending a node owned
			// by another document directly throws WRONG_DOCUMENT_ERR. The source nodes stay where
			// they are.
			objNodeCopy = elemParent.appendChild(objNodeCopy);
			// Only text nodes are trimmed, and only when a
			// delimiter is given. Example: " abc \n" with ";" becomes "abc;". A text node that is
			// only whitespace becomes "" and gets no delimiter.
			if (strDelimiter != null && Node.TEXT_NODE == objNodeCopy.getNodeType()
					&& objNodeCopy.getTextContent() != null)
			{
				objNodeCopy.setTextContent(objNodeCopy.getTextContent().trim());
				if (objNodeCopy.getTextContent().equals("") == false)
					objNodeCopy.setTextContent(objNodeCopy.getTextContent() + strDelimiter);
			}
		}
	}

	/**
	 * Appends an element found within the DOM document to another node by the given name.
	 * 
	 * @param elemParent Node to append the DOM document to.
	 * @param xmlDocToAppend XML Document to append to the node.
	 * @param strNodeName Name of the node in the XML Document to append to the node.
	 * @throws Exception
	 */
	public static void appendNode(Element elemParent, Document xmlDocToAppend, String strNodeName) throws Exception
	{
		Element elemElement = XmlInspector.getSpecificElementByName(xmlDocToAppend.getDocumentElement(), strNodeName);
		if (elemElement != null)
		{
			// Only the first match is copied, as a deep import. If nothing matches, nothing is
			// appended and no error is raised.
			Node objNodeCopy = elemParent.getOwnerDocument().importNode(elemElement, true);
			elemParent.appendChild(objNodeCopy);
		}
	}
	
	/**
	 * Appends elements found within the DOM document to another node by the given name.
	 * 
	 * @param elemParent Parent to append the DOM document to.
	 * @param xmlDocToAppend XML Document to append to the parent.
	 * @param strNodeName Name of the nodes in the XML Document to append to the parent.
	 * @throws Exception
	 */
	public static void appendNodes(Element elemParent, Document xmlDocToAppend, String strNodeName) throws Exception
	{
		ArrayList<Node> objNodeList = new ArrayList<Node>();
		
		// The list is filled in place, and the copies are appended in list order.
		XmlInspector.getSpecificElementsByName(objNodeList, xmlDocToAppend.getDocumentElement(), strNodeName);
		for (int i = 0; i < objNodeList.size(); i++)
		{
			//clone nodes
			Node objNodeCopy = elemParent.getOwnerDocument().importNode(objNodeList.get(i), true);
			elemParent.appendChild(objNodeCopy);
		}
	}
	
	/**
	 * Inserts a node from a given document before a node of the parent element.
	 * 
	 * @param elemParent Parent element to insert the node into.
	 * @param objNodeBeforeInsert Node before which the inserted element will be located (appended if null)
	 * @param xmlDocToAppend Document containing node to be inserted.
	 * @param strNodeName Name of the node to be inserted.
	 * @return Inserted node, or null if no node was found.
	 * @throws Exception
	 */
	public static Node appendNodeBefore(Element elemParent, Node objNodeBeforeInsert, Document xmlDocToAppend, String strNodeName) throws Exception
	{
		Element elemElement = XmlInspector.getSpecificElementByName(xmlDocToAppend.getDocumentElement(), strNodeName);
		Node objImportedNode = null;
		if (elemElement != null)
		{
			Node objNodeCopy = elemParent.getOwnerDocument().importNode(elemElement, true);
			// A null reference node means the copy is appended at the end.
			if (objNodeBeforeInsert != null)
				objImportedNode = elemParent.insertBefore(objNodeCopy, objNodeBeforeInsert);
			else
				objImportedNode = elemParent.appendChild(objNodeCopy);
		}
		// Returns null when no element with that name was found.
		return objImportedNode;
	}
	
	/**
	 * Inserts nodes from a given document before a node of the parent element.
	 * 
	 * @param elemParent Parent element to insert the nodes into
	 * @param objNodeBeforeInsert Node before which the inserted elements will be located (appended if null)
	 * @param xmlDocToAppend Document containing nodes to be inserted
	 * @param strNodeName Name of the nodes to be inserted
	 * @return Last inserted node, or null if no node was found
	 * @throws Exception
	 */
	public static Node appendNodesBefore(Element elemParent, Node objNodeBeforeInsert, Document xmlDocToAppend, String strNodeName) throws Exception
	{
		ArrayList<Node> objNodeList = new ArrayList<Node>();

		XmlInspector.getSpecificElementsByName(objNodeList, xmlDocToAppend.getDocumentElement(), strNodeName);
		Node objImportedNode = null;
		// Every copy goes before the same reference node, so list order is kept. Example: matches
		// X and Y inserted before R give X, Y, R.
		for (int i = 0; i < objNodeList.size(); i++)
		{
			//clone nodes
			Node objNodeCopy = elemParent.getOwnerDocument().importNode(objNodeList.get(i), true);
			if (objNodeBeforeInsert != null)
				objImportedNode = elemParent.insertBefore(objNodeCopy, objNodeBeforeInsert);
			else
				objImportedNode = elemParent.appendChild(objNodeCopy);
		}
		// Returns the last inserted copy, or null when the list was empty.
		return objImportedNode;
	}
	
	/**
	 * Ensures that the element path of the extended node exists below the node to extend,
	 * creating missing elements recursively.
	 * 
	 * @param elemNodeToExtend Node to be extended.
	 * @param elemExtendedNode Node whose name and parent path shall exist below the node to extend.
	 * @return Found or newly created node, or null.
	 * @throws Exception
	 */
	public static Node createNodes(Element elemNodeToExtend, Element elemExtendedNode) throws Exception
	{
		Node objNode = null;
		
		if ( elemNodeToExtend != null && elemExtendedNode != null )
		{
			// Looks for an element named like the extended node whose parent is named like the
			// extended node's parent, searching below the node to extend. Example: to extend <a>
			// with a/b/c, it first looks for c under b. If that is missing and the node to extend
			// is not named b, it recurses on b. The recursion looks for b under a, creates b
			// because a matches, and then c is appended to the new b. Matching goes by node name
			// only.
			objNode = XmlInspector.getSpecificElementByNameAndParent(elemNodeToExtend, elemExtendedNode.getParentNode().getNodeName(), elemExtendedNode.getNodeName(), false);
			if ( objNode == null &&
					elemNodeToExtend.getNodeName().equals( elemExtendedNode.getParentNode().getNodeName()) == false )
			{
				objNode = createNodes(elemNodeToExtend, (Element)elemExtendedNode.getParentNode());
				// A null result from the recursion falls through and the method returns null, so
				// nothing is appended.
				if ( objNode != null )
					return appendElement(objNode, elemExtendedNode.getNodeName());
			}
			else if ( elemNodeToExtend.getNodeName().equals( elemExtendedNode.getParentNode().getNodeName()) && objNode == null )
				return appendElement(elemNodeToExtend, elemExtendedNode.getNodeName());
			else
				return objNode;
		}
		return objNode;
	}
	
	/** Removes nodes from a node by the given names.
	 * 
	 * @param elemParent Parent of the node which is to be removed from the parent.
	 * @param strLocalName Local name of the node which is to be removed from the parent.
	 * @param strNamespaceURI Namespace URI of the node which is to be removed from the parent.
	 * @param bolOnlyFirstHierachy Flag whether the search should not go deeper then the children of the element node.
	 * @return Number of removed nodes.
	 * @throws Exception
	 */
	public static int removeNodes(Element elemParent, String strLocalName, String strNamespaceURI, boolean bolOnlyFirstHierachy) throws Exception
	{
		int intRemovedNodes = -1;
		
		ArrayList<Element> objElemList = new ArrayList<Element>();
		XmlInspector.getSpecificElementsByName(objElemList, elemParent, strLocalName, strNamespaceURI, bolOnlyFirstHierachy);
		// The count is taken before removal and equals the number of matches, so it is 0 when
		// nothing matched.
		intRemovedNodes = objElemList.size();
		//Remove the Nodes from the XML Document
		for (Element elemEntry : objElemList) {
			// Removal goes through each element's own parent, because with a deep search a match
			// can be a grandchild of elemParent, and elemParent.removeChild would throw
			// NOT_FOUND_ERR for it.
			elemEntry.getParentNode().removeChild(elemEntry);
		}
		return intRemovedNodes;
	}
	
	/**
	 * Removes all child elements of the given element.
	 * 
	 * @param elemParent Parent of nodes which are to be removed from the parent.
	 * @throws Exception
	 */
	public static void removeChildren(Element elemParent) throws Exception
	{
		// A null parent or a parent without children is a no-op.
		if ( elemParent == null || elemParent.hasChildNodes() == false ) {
			return;
		}
		
		NodeList objNodeList = elemParent.getChildNodes();
		int intNodeListLength = objNodeList.getLength();
		//iterate backwards, since the node list is live and shrinks on removal
		for ( int intIndex=intNodeListLength - 1; intIndex >= 0; intIndex-- )
		{
			Node objChild = objNodeList.item(intIndex);
			// Only element children are removed. Text, comments and processing instructions stay
			// in place.
			if ( objChild != null && Node.ELEMENT_NODE == objChild.getNodeType() ) {
				elemParent.removeChild(objChild);
			}
		}
	}

	/**
	 * Removes an attribute from an Element object.
	 * 
	 * @param elemElement Element object to remove attribute from.
	 * @param strAttributeName Name of the attribute to remove from the element.
	 * @throws Exception
	 */
	public static void removeAttribute(Element elemElement, String strAttributeName) throws Exception
	{
		// A null or empty name is a no-op. Removing an attribute that is not present changes
		// nothing in the DOM.
		if ( strAttributeName != null && !strAttributeName.equals("") )
		{
			elemElement.removeAttribute(strAttributeName);
		}
	}

	/**
	 * Copies all attributes from one node to another.
	 * 
	 * @param elemSource Node from which the attributes are taken
	 * @param elemTarget Node to which attributes are added
	 * @throws Exception
	 */
	public static void copyAttributes(Element elemSource, Element elemTarget) throws Exception {
		NamedNodeMap objSourceAttrs = elemSource.getAttributes();
		if(objSourceAttrs == null)
			return;

		for(int i = 0; i < objSourceAttrs.getLength(); i++) {
			Attr objSrcAttr = (Attr)objSourceAttrs.item(i);
			
			// Copying goes through addAttribute, so attributes with empty values are skipped. The
			// qualified name is set with setAttribute, so the copy has no namespace. An existing
			// target attribute with the same name is overwritten.
			addAttribute(elemTarget, objSrcAttr.getName(), objSrcAttr.getValue());
		}
	}
	
	/**
	 * Adds an attribute to an Element object.
	 * 
	 * @param elemElement Element object to add an attribute to.
	 * @param strAttributeName Name of the attribute.
	 * @param strAttributeValue Value of the attribute.
	 * @throws Exception
	 */
	public static void addAttribute(Element elemElement, String strAttributeName, String strAttributeValue) throws Exception
	{
		if ( strAttributeName != null && !strAttributeName.equals("") &&
			 strAttributeValue != null && !strAttributeValue.equals("") )
		{
			elemElement.setAttribute(strAttributeName, strAttributeValue);
		}
	}
	
	/**
	 * Adds an attribute to the specified element with namespace support.
	 * 
	 * @param elemElement Element object to add an attribute to
	 * @param strNamespace Namespace of the attribute
	 * @param strAttributeName Name of the attribute
	 * @param strAttributeValue Value of the attribute
	 * @throws Exception
	 */
	public static void addAttributeNS(Element elemElement, String strNamespace, String strAttributeName, String strAttributeValue) throws Exception
	{
		if ( strAttributeName != null && !strAttributeName.equals("") &&
			 strAttributeValue != null && !strAttributeValue.equals("") )
		{
			// A prefixed name with a null namespace makes the DOM throw NAMESPACE_ERR. An empty
			// value adds nothing.
			elemElement.setAttributeNS(strNamespace, strAttributeName, strAttributeValue);
		}
	}
	
	/**
	 * Sets the text node to the Element object.
	 * 
	 * @param elemElement Element object to add text node value to.
	 * @param strContent Text node value of the Element object.
	 * @throws Exception
	 */
	public static void setContent(Element elemElement, String strContent) throws Exception
	{
		// Null or empty content leaves the element unchanged, so this cannot clear content.
		// Non-empty content replaces all children, including child elements.
		if ( strContent != null && !strContent.equals("") )
		{
			elemElement.setTextContent(strContent);
		}
	}

	/**
	 * Takes a Node object and converts it to an independent XML Document object.
	 * 
	 * @param objNode Node object to convert to XML Document object.
	 * @return XML Document to converted to.
	 * @throws Exception
	 */
	public static Document convertNodeToXMLDocument(Node objNode) throws Exception
	{
		// A null node yields null instead of an exception.
		if (objNode == null) return null;
		
		//create a Transformer object	
		TransformerFactory objTransformerFactory = TransformerFactory.newInstance();
		// An identity transformer into an empty DOMResult builds a new Document that holds a copy
		// of the node. The source tree is unchanged.
		Transformer objTransformer = objTransformerFactory.newTransformer();

		//create a DOMSource object from the XML node
		DOMSource objDOMSrc = new DOMSource(objNode);

		//create a DOMResult object dummy
		DOMResult objDOMResult = new DOMResult();

		//record the transformation
		objTransformer.transform(objDOMSrc, objDOMResult);
		
		//return the XML Document
		return (Document) objDOMResult.getNode();
	}
	
	/**
	 * Removes any namespace declarations from the XML doc.
	 * 
	 * @param doc XML document to remove namespace from.
	 * @return XML document without namespace declarations.
	 * @throws Exception
	 */
	public static Document removeNSFromDocument(Document doc) throws Exception
	{
		// Works as a text round trip: serialize, strip with regexes, then parse the result into a
		// new Document. The passed document is not modified. The result is parsed namespace aware,
		// so any prefix left in the text must still be declared or parsing fails.
		return createDocument(removeXmlStringNamespaceAndPreamble(XmlDumpUtil.xmlToString(doc)).getBytes(SSysCfgImpl.instance().getEncoding()));
	}
	
	/**
	 * Utility function to return an XML string stripped of any namespace definitions and xsi attributes.
	 * This method assumes that all nodes of a namespace are prefixed. Suppose we have the following nodes:
	 * <avd>
	 * <locationName>myLocation</locationName> 
	 * <avd:formName>formName</avd:formName>
	 * <avd:unit>unit</avd:unit>
	 * <b><c><avd:someInfo>someInfo</avd:someInfo></c></b>
	 * </avd>
	 * This function would turn the above set into the following: 
	 * <avd>
	 * <locationName>myLocation</locationName> 
	 * <formName>formName</formName>
	 * <unit>unit</unit>
	 * <b><c><someInfo>someInfo</someInfo></c></b>
	 * </avd>
	 * 
	 * @param xmlString XML string to strip of namespace declarations.
	 * @return XML string stripped of namespace definitions.
	 */
	private static String removeXmlStringNamespaceAndPreamble(String xmlString) {
		// Four regex passes over the serialized text, in order. Pass 1 deletes each text run from
		// "xmlns" to the end of its quoted value. Passes 2 and 3 drop a "prefix:" that directly
		// follows "<" or "</". Pass 4 deletes each " xsi:" attribute with its quoted value.
		// Example: <avd:unit xmlns:avd="urn:a">x</avd:unit> becomes <avd:unit >x</avd:unit>
		// after pass 1, then <unit >x</unit>. A space left by pass 1 stays in the tag. Since "?"
		// and "!" are not word characters, passes 2 and 3 never match "<?xml" or "<!--". Prefixes
		// on other attributes inside a tag are left as they are.
		return xmlString.replaceAll("xmlns.*?(\"|').*?(\"|')", "").replaceAll("(<)(\\w+:)(.*?>)", "$1$3").replaceAll("(</)(\\w+:)(.*?>)", "$1$3").replaceAll(" xsi:[^=\\s]+=\"[^\"]*\"", "");
	}

	/**
	 * Debug driver: parses a file, prints the stripped string, then prints the document reparsed
	 * from it.
	 */
	public static void main(String[] args) throws Exception
	{
		FileInputStream in = new FileInputStream("/Users/example/Downloads/sample.xml");
		Document xml = createDocument(in);
		// The stream is closed only after parsing, since the parser reads it to the end.
		in.close();
		String strgXml = XmlDumpUtil.xmlToString(xml);
		String strgXmlNoNS = removeXmlStringNamespaceAndPreamble(strgXml);
		System.out.println("#DBG# XmlCreator.main: NO NS STRG\n" + strgXmlNoNS);
		Document xmlNoNS = createDocument(strgXmlNoNS.getBytes());
		System.out.println("#DBG# XmlCreator.main: NO NS DOC\n" + XmlDumpUtil.xmlToString(xmlNoNS));
	}
}
