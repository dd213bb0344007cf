package com.lanbelor.xml.manipulate;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlManipulator 
{
	/*
	 * Creates a new element in the Namespace 'target-namespace' with the same name as
	 * the node 'node-with-other-namespace' but with new prefix of the specified namespace,
	 * appends it to 'target_node' and copies the child elements recursively the same way.
	 */
	public void importNodeToOtherNamespace(Element target_node, String target_namespace, String target_prefix, Node node_with_other_namespace) 
	{
		String local_name = node_with_other_namespace.getLocalName();
		
		// Text and other non-element nodes have a null local name, so no element is created and
		// their children are imported directly under target_node.
		if (local_name != null) //if it is real node and not a Text-node
		{
			Element target_namespace_node = target_node.getOwnerDocument().createElementNS(target_namespace, target_prefix + ":" + local_name);
			
			//copy Attributes
			for (int i = 0; i < node_with_other_namespace.getAttributes().getLength(); i++)
			{
				Attr attribute_node = (Attr)node_with_other_namespace.getAttributes().item(i);
				// Attributes keep their qualified name but are set without a namespace URI; only
				// elements move to the target namespace.
				target_namespace_node.setAttribute(attribute_node.getNodeName(), attribute_node.getNodeValue());
			}
			
			//copy Text content
			if (node_with_other_namespace.getFirstChild() != null)
				target_namespace_node.setTextContent(node_with_other_namespace.getFirstChild().getNodeValue());
			
			target_node.appendChild(target_namespace_node);
			// From here on, children go under the new copy, not under the original target.
			target_node = target_namespace_node;
		}
		 
		//copy Child Nodes recursively too
		if (node_with_other_namespace.hasChildNodes()) 
		{
			importChilds(target_node, target_namespace, target_prefix, node_with_other_namespace);
		}
	}
	
	private void importChilds(Element target_node, String target_namespace, String target_prefix, Node node_with_other_namespace)
	{
		 Node child = node_with_other_namespace.getFirstChild();
		 
		 while (child != null) 
		 {
			 String local_name = child.getLocalName();
			 
			 //Only real nodes; skip over the Text-node objects
			 if (local_name != null)
			 {
				 Element target_namespace_node = target_node.getOwnerDocument().createElementNS(target_namespace, target_prefix + ":" + local_name);
				 
				//copy Attributes
					for (int i = 0; i < child.getAttributes().getLength(); i++)
					{
						Attr attribute_node = (Attr)child.getAttributes().item(i);
						target_namespace_node.setAttribute(attribute_node.getNodeName(), attribute_node.getNodeValue());
					}
			
					//copy Text content
					if (child.getFirstChild() != null)
						target_namespace_node.setTextContent(child.getFirstChild().getNodeValue());
				 target_node.appendChild(target_namespace_node);
				 importChilds(target_namespace_node, target_namespace, target_prefix, child);
			 }
			 
			 // Siblings are walked one by one, and each element recurses depth-first before the
			 // next sibling is visited.
			 child = child.getNextSibling();
		 }
	}
	
	/**
	 * '&' is replaced first so the ampersands of the entities added afterwards are not escaped
	 * again; "a<b" becomes "a&lt;b", not "a&amp;lt;b".
	 */
	public static String replaceReservedCharsL(String strXML)
	{
		strXML = strXML.replace("&", "&amp;");
		strXML = strXML.replace("<", "&lt;");
		strXML = strXML.replace(">", "&gt;");
		strXML = strXML.replace("\'", "&apos;");
		strXML = strXML.replace("\"", "&quot;");
		return strXML;
	}
	
	/**
	 * Reverses replaceReservedCharsL for the five predefined entities only; other entity or
	 * character references stay as they are.
	 */
	public static String reconstructReservedChars(String strXML)
	{
		strXML = strXML.replace("&lt;", "<");
		strXML = strXML.replace("&gt;", ">");
		strXML = strXML.replace("&apos;", "\'");
		strXML = strXML.replace("&quot;", "\"");
		// '&amp;' last, so escaped entity text like "&amp;lt;" is not decoded twice
		strXML = strXML.replace("&amp;", "&");
		return strXML;
	}
}
