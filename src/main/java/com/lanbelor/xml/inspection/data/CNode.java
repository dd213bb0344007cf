package com.lanbelor.xml.inspection.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Internal data structure to hold xml node.
 * <p>
 */
public class CNode {
	
	/**
	 * Local node name (without namespace).
	 */
	private String strName = "";
	/**
	 * Namespace prefix.
	 */
	private String strNamespacePrefix = "";
	
	/**
	 * Node has been selected with this XPath expression.
	 */
	private boolean bolSelected = false;
	
	/**
	 * Selected node within this selected node. <code>this == selectedNode</code> if this was just selected.
	 */
	private CNode objSelectedNode = null;
	
	/**
	 * Internal attribute list.
	 */
	private ArrayList<CAttribute> objCAttributeList = null;
	
	/**
	 * Internal namespace map with name of namespace (prefix) and namespace URI.
	 */
	private HashMap<String, String> objNamespaceMap = null;
	
	/**
	 * Internal node children list.
	 */
	private ArrayList<CNode> objChildrenList = null;

	/**
	 * Instantiates node.
	 */
	public CNode() {
		objNamespaceMap = new HashMap<String, String>();
		objCAttributeList = new ArrayList<CAttribute>();
		objChildrenList = new ArrayList<CNode>();
	}
	
	/**
	 * Instantiates node with only node name / XPath expression is only selecting this node is used.
	 * 
	 * @param strName Node name / XPath expression.
	 */
	public CNode(String strName) {
		// The name is stored as given and not split, so "ns:a" keeps its prefix inside the name.
		this.strName = strName;
		objNamespaceMap = new HashMap<String, String>();
		objCAttributeList = new ArrayList<CAttribute>();
		objChildrenList = new ArrayList<CNode>();
	}
	
	/**
	 * Instantiates node with full XPath expression.
	 * 
	 * @param objExpr XPath expression to parse within this node. 
	 * @throws Exception In case of invalid expression given with <code>objExpr</code> throw exception with cause.
	 */
	public CNode(CExpression objExpr) throws Exception {
		objCAttributeList = new ArrayList<CAttribute>();
		objNamespaceMap = new HashMap<String, String>();
		objChildrenList = new ArrayList<CNode>();
		// The lists and map must exist before parsing, because setExpression fills them.
		this.setExpression(objExpr);
	}
	
	/**
	 * Instantiates node with full XPath expression.
	 * 
	 * @param objExpr XPath expression to parse within this node.
	 * @param objNamespaceMap Parent node namespace map
	 * @param objSelectedNode Parent node selected node
	 * @throws Exception In case of invalid expression given with <code>objExpr</code> throw exception with cause.
	 */
	protected CNode(CExpression objExpr, HashMap<String, String> objNamespaceMap, CNode objSelectedNode) throws Exception {
		this.objSelectedNode = objSelectedNode;
		objCAttributeList = new ArrayList<CAttribute>();
		// The parent's map is shared, so declarations from any step of the path are visible to
		// every node in it.
		this.objNamespaceMap = objNamespaceMap;
		objChildrenList = new ArrayList<CNode>();
		this.setExpression(objExpr);
	}

	/**
	 * Instantiate internal data structure for complete node and children data.
	 * 
	 * @param strName Node name / XPath expression.
	 * @param strNamespacePrefix Namespace prefix.
	 * @param bolSelected Node has been selected.
	 * @param objSelectedNode Selected node within this node.
	 * @param objAttributeList Internal attribute list.
	 * @param objNamespaceMap Internal namespace map.
	 * @param objChildrenList Internal child node list.
	 */
	public CNode(String strName, String strNamespacePrefix, boolean bolSelected, CNode objSelectedNode, ArrayList<CAttribute> objAttributeList, HashMap<String, String> objNamespaceMap, ArrayList<CNode> objChildrenList) {
		this.strName = strName;
		this.strNamespacePrefix = strNamespacePrefix;
		this.bolSelected = bolSelected;
		this.objSelectedNode = objSelectedNode;
		// Lists and map are stored as passed, so later changes by the caller show up in this node.
		this.objCAttributeList = objAttributeList;
		this.objNamespaceMap = objNamespaceMap;
		this.objChildrenList = objChildrenList;
	}
	
	/**
	 * Parses <code>objExpr</code>, sets local data object structure and returns this node, if it has been marked as selected in <code>objExpr</code>, or <code>null</code>.
	 * 
	 * @param objExpr Expression to parse
	 * @return Node, if it has been marked as selected or <code>null</code>.
	 * @throws Exception In case of invalid expression given with <code>objExpr</code> throw exception with cause.
	 */
	public CNode setExpression(CExpression objExpr) throws Exception {

		// Stays null unless this node or a descendant ends up selected, so callers can tell a
		// selecting parse from one that only added structure.
		CNode objReturnNode = null;
		// A null or empty expression leaves the node unchanged and returns null.
		if(objExpr != null && objExpr.getExpression() != null && !objExpr.getExpression().equals("")) {
			
			// A bare "." selects this node. Setting the expression to null marks the end of
			// parsing, which stops every enclosing child loop.
			if(objExpr.getExpression().equals(".")) {
				strName = ".";
				bolSelected = true;
				objSelectedNode = this;
				objExpr.setExpression(null);
				return objSelectedNode;
			} else 	if(objExpr.getExpression().startsWith("/")) {
				// The leading separator is cut so the name lookups below start at the node name.
				objExpr.cutExpr("/");
			}

			// Parse local node name
			if(objExpr.getExpression().startsWith("./")) {// "./"
				strName = ".";

				// Repeated "./" steps all collapse into this node, for example "././a" continues
				// with "a".
				while(objExpr.getExpression().startsWith("./")) {
					objExpr.cutExpr("./");
				}
			} else {
				
				int intStartIndexAttr = objExpr.getExpression().indexOf("[");
				int intIndexNode = objExpr.getExpression().indexOf("/");
				// A predicate belongs to this step only when "[" comes before the next "/". For
				// "ns:item[@id='1']/x", "[" is at 7 and "/" at 16, so the name is "ns:item".
				if(intStartIndexAttr > 0 && (intIndexNode < 0 || intStartIndexAttr < intIndexNode)) {// [@
					strName = objExpr.getExpression().substring(0, intStartIndexAttr);
					
					// The first "]" closes the predicate. A missing "]", or one before "[",
					// throws.
					int intEndIndexAttr = objExpr.getExpression().indexOf("]");
					if(intEndIndexAttr < 0 || intEndIndexAttr < intStartIndexAttr) {
						throw new Exception("Cannot convert XPath expression '" + objExpr.getExpression() + "' to Java.");
					}
					
					String strAttrs = objExpr.getExpression().substring(intStartIndexAttr, intEndIndexAttr + 1);
					// The raw name, prefix included, is cut before splitPrefixAndName rewrites
					// strName. Reversing the order would leave "ns:" in the expression.
					objExpr.cutExpr(strName);
					splitPrefixAndName();
					
					objExpr.cutExpr(strAttrs);
					strAttrs = strAttrs.substring(1, strAttrs.length() - 1);
					
					// Conditions are joined by the literal "/and/": "@a='1'/and/@b='2'" yields two
					// entries.
					String[] strAttrArray = strAttrs.split("/and/");
					for(String strAttr : strAttrArray) {
						strAttr = strAttr.trim();
						// xmlns declarations, with or without "@" and in any case, go to the
						// namespace map instead of the attribute list.
						if(!(strAttr.toLowerCase().startsWith("@xmlns") || strAttr.toLowerCase().startsWith("xmlns"))) {
							
							CAttribute objCAttr = new CAttribute();
							objCAttr.setExpression(strAttr);
							
							objCAttributeList.add(objCAttr);
							
						} else {		
							setNamespace(strAttr);
						}
					}
					
				} else if(intIndexNode > 0 && (intStartIndexAttr < 0 || intIndexNode < intStartIndexAttr)) {// /
					strName = objExpr.getExpression().substring(0, intIndexNode);
					// Cut before splitting, for the same reason as above.
					objExpr.cutExpr(strName);
					splitPrefixAndName();
				} else if(!objExpr.getExpression().equals("")) {// .
					strName = objExpr.getExpression();
					// The rest of the expression is the last step, so the node is named and
					// nothing remains.
					objExpr.cutExpr(strName);
					splitPrefixAndName();
				}
			}
			
			// Go through children
			if(objExpr.getExpression().equals("") || objExpr.getExpression().equals("/.")) {
				bolSelected = true;
				objSelectedNode = this;
				objReturnNode = objSelectedNode;
				objExpr.setExpression(null);
			} else if(objExpr.getExpression().startsWith("/..")) {
				objExpr.cutExpr("/..");
			} else if(!objExpr.getExpression().equals("")) {
				
				// Runs until a descendant selects (expression null) or a "/.." sends control up to
				// the parent.
				while(objExpr.getExpression() != null) {

					// The child shares the expression cursor, the namespace map and the current
					// selection with this node.
					CNode objChild = new CNode(objExpr, objNamespaceMap, objSelectedNode);
					objChildrenList.add(objChild);
					
					// Only the first selected descendant is kept.
					if(objChild.objSelectedNode != null && objSelectedNode == null) {
						objSelectedNode = objChild.objSelectedNode;
						objReturnNode = objSelectedNode;
					}
					
					// An empty rest after a child means a "/.." led back here. For example
					// "a/b/.." selects a, with b as a child.
					if(objExpr.getExpression() != null && objExpr.getExpression().equals("")) {
						bolSelected = true;
						objSelectedNode = this;
						objReturnNode = objSelectedNode;
						objExpr.setExpression(null);
					} else if(objExpr.getExpression() != null && objExpr.getExpression().startsWith("/..")) {
						objExpr.cutExpr("/..");
						break;
					}
					
				}
			}
		}
		
		return objReturnNode;
	}
	
	/**
	 * Split local name in namespace prefix and local node name.
	 * 
	 * @throws Exception In case of invalid expression throw exception with cause.
	 */
	private void splitPrefixAndName() throws Exception {
		
		// Splits at the first ":": "ns:item" gives prefix "ns" and name "item". Without ":" the
		// prefix keeps its previous value.
		strName = strName.trim();
		
		int intIndex = strName.indexOf(":");
		if(intIndex > -1) {
			strNamespacePrefix = strName.substring(0, intIndex);
			strName = strName.substring(intIndex + 1);
		}
		
	}

	/**
	 * Set namespace prefix and URI in internal namespace map for internal name resolution with namespace.
	 * 
	 * @param strExpr Namespace prefix and URI
	 * @throws Exception In case of invalid expression throw exception with cause.
	 */
	private void setNamespace(String strExpr) throws Exception {
		
		if(strExpr.startsWith("@")) {
			strExpr = strExpr.substring(1);
		}

		// The declaration must contain exactly one "="; a URI containing "=" makes this throw.
		String[] strNS = strExpr.split("=");
		if(strNS != null && strNS.length == 2) {
			
			String strPrefix = strNS[0].trim();
			// Only single quotes are removed from the URI.
			String strNamespaceURI = strNS[1].replaceAll("'", "").trim();

			if(strPrefix.toLowerCase().equals("xmlns")) {
				// The default namespace is stored under the empty prefix, which getNamespaceURI
				// looks up for unprefixed nodes.
				strPrefix = "";
			} else if(strPrefix.toLowerCase().startsWith("xmlns:")) {
				// 6 is the length of "xmlns:".
				strPrefix = strPrefix.substring(6);
			}
			
			objNamespaceMap.put(strPrefix, strNamespaceURI);
		} else {
			throw new Exception("Cannot convert XPath expression '" + strExpr + "' to Java.");
		}
	}


	/**
	 * Gets internal node and node selection name.
	 * 
	 * @return Node name
	 */
	public String getName() {
		return strName;
	}

	/**
	 * Sets local node name and node selection name separately.
	 * 
	 * @param strName Node name
	 */
	public void setName(String strName) {
		this.strName = strName;
	}

	/**
	 * Gets namespace prefix of local node name.
	 * 
	 * @return Namespace prefix or ""
	 */
	public String getNamespacePrefix() {
		return strNamespacePrefix;
	}

	/**
	 * Sets namespace prefix of local node name separately.
	 * 
	 * @param strNamespacePrefix Namespace prefix
	 */
	public void setNamespacePrefix(String strNamespacePrefix) {
		this.strNamespacePrefix = strNamespacePrefix;
	}
	
	/**
	 * Get namespace URI for local node.
	 * 
	 * @return Namespace URI
	 */
	public String getNamespaceURI() {
		if(strNamespacePrefix != null) {
			// Returns null when no declaration for the prefix was parsed.
			return objNamespaceMap.get(strNamespacePrefix);
		} else {
			return null;
		}
	}
	
	/**
	 * Get list of attributes parsed from XPath expression. 
	 * 
	 * @return List of attributes
	 */
	public ArrayList<CAttribute> getAttributeList() {
		return objCAttributeList;
	}

	/**
	 * Sets list of attributes parsed from XPath expression. 
	 * 
	 * @param objAttributeList List of attributes
	 */
	public void setAttributeList(ArrayList<CAttribute> objAttributeList) {
		this.objCAttributeList = objAttributeList;
	}
	
	/**
	 * Checks for attributes within this node.
	 * 
	 * @return Return true for attributes within this node.
	 */
	public boolean hasAttributes() {
		if(objCAttributeList != null && objCAttributeList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Return attribute selected by this node if it is selected by XPath expression.
	 * 
	 * @return Attribute or null
	 */
	public CAttribute getSelectedAttribute() {
		if(objCAttributeList != null) {
			for(CAttribute objAttr : objCAttributeList) {
				// Returns the first attribute that exists and has a non-empty name.
				if(objAttr.isDoesExist() && objAttr.getName() != null && !objAttr.getName().equals("")) {
					return objAttr;
				}
			}
		}

		return null;
	}

	/**
	 * Gets child node list.
	 * 
	 * @return Child node list
	 */
	public ArrayList<CNode> getChildrenList() {
		return objChildrenList;
	}

	/**
	 * Sets child node list.
	 * 
	 * @param objChildrenList Child node list
	 */
	public void setChildrenList(ArrayList<CNode> objChildrenList) {
		this.objChildrenList = objChildrenList;
	}
	
	/**
	 * Checks for children of this node.
	 * 
	 * @return Return true for children.
	 */
	public boolean hasChildren() {
		if(objChildrenList != null && objChildrenList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks for the presence of a specific child node.
	 * 
	 * @param strName Child node name to compare
	 * @return Return true for child node.
	 */
	public boolean hasChildNode(String strName) {
		if(objChildrenList != null && objChildrenList.size() > 0) {
			for(int i = 0; i < objChildrenList.size(); i++) {
				
				CNode objChild = objChildrenList.get(i);
				// Compares the local name only, case-sensitive and without prefix.
				if(objChild.getName().equals(strName)) {
					return true;
				}
			}
		}		

		return false;
	}

	/**
	 * Returns true if this node has been selected by XPath expression.
	 * 
	 * @return True, if node has been selected by XPath expression.
	 */
	public boolean isSelected() {
		return bolSelected;
	}

	/**
	 * Sets whether this node has been selected.
	 * 
	 * @param bolSelected True, if node has been selected
	 */
	public void setSelected(boolean bolSelected) {
		this.bolSelected = bolSelected;
	}

	/**
	 * Retrieve node that is selected in this node or within its children.
	 * 
	 * <p>There is no selected node, if node has not been selected. If this node has been selected, this and selected node is this same.</p> 
	 *  
	 * @return Selected node in this node or children, or this node itself.
	 */
	public CNode getSelectedNode() {
		return objSelectedNode;
	}

	/**
	 * Sets the node that is selected in this node or within its children.
	 * 
	 * @param objSelectedNode Selected node
	 */
	public void setSelectedNode(CNode objSelectedNode) {
		this.objSelectedNode = objSelectedNode;
	}

	/**
	 * Gets current node and children (if exists) as readable string.
	 * 
	 * @return Node and children as string
	 */
	@Override
	public String toString() {
		
		String strCAttributeList = "";
		for(int i = 0; i < objCAttributeList.size(); i++) {
			strCAttributeList += objCAttributeList.get(i).toString() + "\n ";
		}
		
		String strChildrenList = "";
		for(int i = 0; i < objChildrenList.size(); i++) {
			strChildrenList += objChildrenList.get(i).toString() + "\n ";
		}
		
		String strNamespaceMap = "";
		// Only selected nodes print the namespace map. Every entry, the last included, is followed
		// by a comma.
		if(bolSelected) {
			strNamespaceMap += ", NamespaceMap={";
			Set<Map.Entry<String, String>> objNamespaceSet = objNamespaceMap.entrySet();
			Iterator<Map.Entry<String, String>> objIterator = objNamespaceSet.iterator();
			while(objIterator.hasNext() ) {
				Map.Entry<String, String> objNamespaceEntry = objIterator.next();
				strNamespaceMap += objNamespaceEntry.getKey() + "=" + objNamespaceEntry.getValue() + ",";
			}
			strNamespaceMap += "}";
		}
		
		return "CNode [NamespacePrefix=" + strNamespacePrefix + ", Name=" + strName + ", Selected=" + bolSelected + strNamespaceMap + ", CAttributeList={" + strCAttributeList + "}, ChildrenList={" + strChildrenList + "}]";
	}

}
