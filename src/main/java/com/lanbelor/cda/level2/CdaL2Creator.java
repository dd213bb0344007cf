/*
 * Turns CDA nodes into a narrative HTML-style table. getInstance loads and caches a template per
 * name; createLevel2 picks the named part and writes a header row of translated labels. It then
 * writes one row per node, and getColumnText walks each column's path from that node and formats
 * what it reaches by the column type. getChild and appendChild do the DOM lookups and element
 * creation for both.
 */
package com.lanbelor.cda.level2;

import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.translation.Translation;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes the level 2 (narrative) text of a CDA part as a table: one column per column element of
 * the template's part, one row per node. A template is a file of that name, or the class path
 * resource cda/&lt;name&gt;.xml:
 * <pre>
 * &lt;level2 dateFormat="dd.MM.yyyy" timeFormat="HH:mm"&gt;
 *   &lt;part name="observation"&gt;
 *     &lt;column label="cda.Observation" path="code/@displayName"/&gt;
 *     &lt;column label="cda.Value" path="value" type="value"/&gt;
 * </pre>
 * A path names child elements and may end in an attribute. Column types: text (the default,
 * the text or attribute), value (a typed CDA value with its unit), interval (low - high of a
 * typed interval) and TS (an HL7 time stamp in the template's date and time format). Labels are
 * translation keys.
 */
public class CdaL2Creator
{
	/**
	 * Keyed by the exact name passed in, so "lab" and "lab.xml" are cached separately even though
	 * both load the same resource. All access goes through the synchronized getInstance.
	 */
	private static final Map<String, CdaL2Creator> objInstanceMap = new HashMap<String, CdaL2Creator>();

	/**
	 * Root of the parsed template. It is read on every call and never changed after construction.
	 */
	private final Element elemTemplate;

	private CdaL2Creator(Document xmlTemplate)
	{
		this.elemTemplate = xmlTemplate.getDocumentElement();
	}

	public static synchronized CdaL2Creator getInstance(String strTemplateFile) throws Exception
	{
		CdaL2Creator objCreator = objInstanceMap.get(strTemplateFile);
		if (objCreator == null)
		{
			File objFile = new File(strTemplateFile);
			// Example: "lab" and "lab.xml" both give "/cda/lab.xml". The leading slash makes the
			// lookup absolute on the class path, not relative to this package.
			String strResource = "/cda/" + strTemplateFile + (strTemplateFile.endsWith(".xml") ? "" : ".xml");
			// A file at that path wins over the resource. try-with-resources accepts a null stream
			// and skips closing it, so the null check below still runs.
			try (InputStream objIn = objFile.isFile() ? new FileInputStream(objFile) : CdaL2Creator.class.getResourceAsStream(strResource))
			{
				if (objIn == null) throw new Exception("No level 2 template '" + strTemplateFile + "' available.");
				objCreator = new CdaL2Creator(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(objIn));
			}
			// Reached only after a successful parse, so a missing or broken template is not cached
			// and is tried again on the next call.
			objInstanceMap.put(strTemplateFile, objCreator);
		}
		return objCreator;
	}

	/**
	 * Appends to elemText a table of the nodes as the template's part describes them. No nodes
	 * give no table.
	 */
	public void createLevel2(String strPart, String strLanguage, Element elemText, ArrayList<Node> objNodeList) throws Exception
	{
		Element elemPart = null;
		// Searches all descendants, and the loop condition stops at the first part with a matching
		// name.
		NodeList objParts = elemTemplate.getElementsByTagName("part");
		for (int i = 0; i < objParts.getLength() && elemPart == null; i++)
		{
			if (strPart.equals(((Element)objParts.item(i)).getAttribute("name"))) elemPart = (Element)objParts.item(i);
		}
		// The part is checked before the node list, so an unknown part fails even when there are
		// no nodes.
		if (elemPart == null) throw new Exception("No part '" + strPart + "' in the level 2 template.");
		if (objNodeList == null || objNodeList.isEmpty()) return;

		// Document order of the columns gives both the header order and the cell order of every
		// row.
		NodeList objColumns = elemPart.getElementsByTagName("column");
		Element elemTable = appendChild(elemText, "table");
		Element elemRow = appendChild(appendChild(elemTable, "thead"), "tr");
		for (int i = 0; i < objColumns.getLength(); i++)
		{
			// The label attribute is a translation key; a missing label gives an empty key.
			appendChild(elemRow, "th").setTextContent(Translation.translateLabel(((Element)objColumns.item(i)).getAttribute("label"), strLanguage));
		}
		Element elemBody = appendChild(elemTable, "tbody");
		for (Node objNode : objNodeList)
		{
			elemRow = appendChild(elemBody, "tr");
			for (int i = 0; i < objColumns.getLength(); i++)
			{
				appendChild(elemRow, "td").setTextContent(getColumnText((Element)objColumns.item(i), objNode, strLanguage));
			}
		}
	}

	private String getColumnText(Element elemColumn, Node objNode, String strLanguage) throws Exception
	{
		String strDateFormat = elemTemplate.getAttribute("dateFormat");
		String strTimeFormat = elemTemplate.getAttribute("timeFormat");
		// Example: "code/@displayName" gives steps ["code", "@displayName"]. An empty path gives
		// [""], which matches no child, so the cell is empty.
		String[] strSteps = elemColumn.getAttribute("path").split("/");
		String strType = elemColumn.getAttribute("type");
		Node objTarget = objNode;
		for (int i = 0; i < strSteps.length && objTarget != null; i++)
		{
			if (strSteps[i].startsWith("@"))
			{
				// The cast requires the current target to be an element. A step after an attribute
				// finds no element child, so the cell is empty.
				objTarget = ((Element)objTarget).getAttributeNode(strSteps[i].substring(1));
			}
			else
			{
				objTarget = getChild(objTarget, strSteps[i]);
			}
		}
		// Any missing step along the path gives an empty cell instead of an error.
		if (objTarget == null) return "";
		if (strType.equals("value"))
		{
			return CdaUtilities.getFormattedUnit(objTarget, strLanguage, strDateFormat, strTimeFormat);
		}
		if (strType.equals("interval"))
		{
			// low and high are looked up as direct children of the target; a missing one is passed
			// on as an empty string.
			Node objLow = getChild(objTarget, "low");
			Node objHigh = getChild(objTarget, "high");
			String strLow = objLow != null ? CdaUtilities.getFormattedUnit(objLow, strLanguage, strDateFormat, strTimeFormat) : "";
			String strHigh = objHigh != null ? CdaUtilities.getFormattedUnit(objHigh, strLanguage, strDateFormat, strTimeFormat) : "";
			return CdaUtilities.appendText(strLow, strHigh, " - ");
		}
		// For an attribute this is its value; for an element it is the text of all its
		// descendants, trimmed.
		String strText = objTarget.getTextContent().trim();
		// An empty text skips date parsing. Otherwise an 8-digit TS shows only the date, and a
		// longer one adds the time in the template's time format.
		return strType.equals("TS") && !strText.equals("") ? DateTimeUtilities.getFormattedDateTime(strDateFormat, strTimeFormat, strText) : strText;
	}

	/**
	 * Returns only the first matching element among the direct children. It compares local names
	 * in a namespace-aware DOM and plain node names otherwise.
	 */
	private static Node getChild(Node objParent, String strName)
	{
		for (Node objChild = objParent.getFirstChild(); objChild != null; objChild = objChild.getNextSibling())
		{
			String strChildName = objChild.getLocalName() != null ? objChild.getLocalName() : objChild.getNodeName();
			if (objChild.getNodeType() == Node.ELEMENT_NODE && strChildName.equals(strName)) return objChild;
		}
		return null;
	}

	private static Element appendChild(Element elemParent, String strName)
	{
		// The new element takes its parent's namespace, so the table sits in the same namespace as
		// elemText; a parent without a namespace gives an element without one.
		return (Element)elemParent.appendChild(elemParent.getOwnerDocument().createElementNS(elemParent.getNamespaceURI(), strName));
	}
}
