/*
 * Loads a code system's XML once per name into a static cache of code elements grouped by scheme
 * set name. Lookups then wrap those elements in fresh scheme set and code views. Each instance
 * keeps its language, lowercased, which only decides which display attribute is read. Attributes
 * are read from the cached DOM elements on every call, so all instances of one code system share
 * the same parsed document.
 */
package com.lanbelor.valueset.model.impl;

import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A code system read from the class path file valueset/&lt;name&gt;.xml:
 * <pre>
 * &lt;codeSystem name="XdsCodes"&gt;
 *   &lt;schemeSet name="TypeCodes" codeSystem="2.16.840.1.113883.6.1" codeSystemName="LOINC"&gt;
 *     &lt;code key="34133-9" display="Summarization of Episode Note" display_de="..."/&gt;
 * </pre>
 * A code element may also carry code, value, codeSystem and codeSystemName; code and value
 * default to the key, the code system to that of the scheme set. The display is taken from
 * display_&lt;language&gt; when the entry has one, else from display.
 */
public class SchemeSetSystemImpl implements SchemeSetSystem
{
	/**
	 * Parsed files by code system name. It is only touched inside the synchronized load, and
	 * entries are never removed, so each file is parsed once per class loader.
	 */
	private static final Map<String, Map<String, List<Element>>> objFileCache = new HashMap<String, Map<String, List<Element>>>();

	private final String strName;
	private final String strLanguage;
	private final Map<String, List<Element>> objSchemeSets;

	public SchemeSetSystemImpl(String strName, String strLanguage) throws Exception
	{
		this.strName = strName;
		// Lowercasing makes "DE" and "de" both read display_de; a null language makes the
		// attribute name display_null.
		this.strLanguage = strLanguage != null ? strLanguage.toLowerCase() : null;
		this.objSchemeSets = load(strName);
	}

	private static synchronized Map<String, List<Element>> load(String strName) throws Exception
	{
		Map<String, List<Element>> objSets = objFileCache.get(strName);
		if (objSets == null)
		{
			objSets = new HashMap<String, List<Element>>();
			// The leading slash makes the path absolute on the class path instead of relative to
			// this class's package.
			try (InputStream objIn = SchemeSetSystemImpl.class.getResourceAsStream("/valueset/" + strName + ".xml"))
			{
				// A missing file throws before anything is cached, so the next constructor call
				// looks for it again.
				if (objIn == null) throw new Exception("No code system '" + strName + "' available.");
				NodeList objSetNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(objIn).getElementsByTagName("schemeSet");
				for (int i = 0; i < objSetNodes.getLength(); i++)
				{
					Element elemSet = (Element) objSetNodes.item(i);
					List<Element> objCodes = new ArrayList<Element>();
					// getElementsByTagName searches all descendants, so code elements nested
					// deeper under a scheme set are included too.
					NodeList objCodeNodes = elemSet.getElementsByTagName("code");
					for (int j = 0; j < objCodeNodes.getLength(); j++) objCodes.add((Element) objCodeNodes.item(j));
					// When two scheme sets share a name, the later one replaces the earlier.
					objSets.put(elemSet.getAttribute("name"), objCodes);
				}
			}
			objFileCache.put(strName, objSets);
		}
		return objSets;
	}

	private SchemeSetImpl schemeSet(String strSchemeSet)
	{
		List<Element> objCodes = objSchemeSets.get(strSchemeSet);
		// Builds a new SchemeSetImpl per call, indexing its codes by key again; an unknown name
		// gives null.
		return objCodes != null ? new SchemeSetImpl(objCodes) : null;
	}

	public SchemeSet schemeSetNN(SchemeSetDefinition objDefinition) throws Exception
	{
		SchemeSet objSet = schemeSet(objDefinition.name());
		// The enum constant's name is both the looked-up name and what the message prints.
		if (objSet == null) throw new Exception("No scheme set '" + objDefinition + "' in code system '" + strName + "'.");
		return objSet;
	}

	public Code code(SchemeSetDefinition objDefinition, String strKey)
	{
		SchemeSet objSet = schemeSet(objDefinition.name());
		return objSet != null ? objSet.getCode(strKey) : null;
	}

	public Code codeNN(String strSchemeSet, String strKey) throws Exception
	{
		SchemeSet objSet = schemeSet(strSchemeSet);
		Code objCode = objSet != null ? objSet.getCode(strKey) : null;
		if (objCode == null) throw new Exception("No code '" + strKey + "' in scheme set '" + strSchemeSet + "' of code system '" + strName + "'.");
		return objCode;
	}

	private class SchemeSetImpl implements SchemeSet
	{
		private final Map<String, Code> objCodes = new LinkedHashMap<String, Code>();

		SchemeSetImpl(List<Element> objElements)
		{
			// With duplicate keys the last element wins but keeps the position of the first, since
			// LinkedHashMap keeps insertion order on a re-put.
			for (Element elemCode : objElements) objCodes.put(elemCode.getAttribute("key"), new CodeImpl(elemCode));
		}

		public Code getCode(String strKey)
		{
			return strKey != null ? objCodes.get(strKey) : null;
		}

		public Iterable<Code> getCodes()
		{
			return objCodes.values();
		}
	}

	private class CodeImpl implements Code, Code.CodeSystemInfo
	{
		private final Element elemCode;

		CodeImpl(Element elemCode)
		{
			this.elemCode = elemCode;
		}

		public String getAttrValNotNull(String strAttribute)
		{
			// DOM getAttribute returns "" for an absent attribute, which is why this never returns
			// null.
			return elemCode.getAttribute(strAttribute);
		}

		private String attr(String strAttribute, String strDefault)
		{
			String strValue = elemCode.getAttribute(strAttribute);
			// Only codeSystem and codeSystemName fall back to the enclosing scheme set element,
			// and an empty value counts as absent. E.g. a code without codeSystem under a
			// schemeSet with codeSystem="1.2" answers "1.2".
			if (strValue.equals("") && elemCode.getParentNode() instanceof Element && strAttribute.startsWith("codeSystem"))
				strValue = ((Element) elemCode.getParentNode()).getAttribute(strAttribute);
			return strValue.equals("") ? strDefault : strValue;
		}

		public String getKey() { return elemCode.getAttribute("key"); }
		/**
		 * Defaults chain: without code the key is used, and getValue without value falls back to
		 * getCode, so in the end to the key.
		 */
		public String getCode() { return attr("code", getKey()); }
		public String getValue() { return attr("value", getCode()); }
		/**
		 * Tries the language display first, then the plain display, then null.
		 */
		public String getDisplay() { return attr("display_" + strLanguage, attr("display", null)); }
		/**
		 * The code object is itself its code system info, reading the codeSystem attributes
		 * through attr.
		 */
		public CodeSystemInfo codeSystem() { return this; }
		public String code() { return attr("codeSystem", null); }
		public String name() { return attr("codeSystemName", null); }
	}
}
