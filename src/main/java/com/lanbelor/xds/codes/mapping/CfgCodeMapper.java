/*
 * Builds and caches a CodeMapper from the XML files of a folder chosen by a system property.
 * codeMapper compares a fingerprint of the folder with the one it last loaded. Only on a
 * difference does it parse all files into a new mapper, which replaces the old one whole.
 * Subclasses fix the property name and expose the mapper.
 */
package com.lanbelor.xds.codes.mapping;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The code maps of one configuration folder. The folder is the value of the setting (system
 * property) named by the subclass, else a folder of that name in the working directory. Every
 * *.xml file in it holds code maps:
 * 
 * <pre>
 * &lt;codeMaps&gt;
 *   &lt;codeMap name="Echo_SNettySrv" codeSystem="..." codeSystemName="..."&gt;
 *     &lt;item key="port" value="7001" code=".." display=".." codingScheme=".." classCode=".." codeSystem=".." codeSystemName=".."/&gt;
 *   &lt;/codeMap&gt;
 * &lt;/codeMaps&gt;
 * </pre>
 * 
 * The files are read again when one of them changes.
 */
public abstract class CfgCodeMapper {

	private static Logger logger = Logger.getLogger(CfgCodeMapper.class);

	private String setting;
	private CodeMapper codeMapper = null;
	private String loadedState = null;

	protected CfgCodeMapper(String setting) {
		this.setting = setting;
	}

	public File getCfgDir() {
		// Without the property, the setting name itself is used as a relative path, which resolves
		// against the working directory.
		return new File(System.getProperty(setting, setting));
	}

	/** the file named by the setting 'key', else 'defaultName' in the configuration folder */
	public File getPropFile(String key, String defaultName) {
		String path = System.getProperty(key);
		return path != null ? new File(path) : new File(getCfgDir(), defaultName);
	}

	public File getPropDir(String key, String defaultName, boolean create) {
		File dir = getPropFile(key, defaultName);
		if (create) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Synchronized, so concurrent callers share one rebuild. Callers receive the mapper object
	 * itself, and a later reload replaces it rather than changing it.
	 */
	protected synchronized CodeMapper codeMapper() throws Exception {
		File dir = getCfgDir();
		File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
		// A missing or unreadable folder behaves like an empty one and gives an empty mapper.
		if (files == null) {
			files = new File[0];
		}
		// Sorting makes both the fingerprint and the load order independent of the order listFiles
		// returns.
		Arrays.sort(files);
		String state = dir.getAbsolutePath();
		for (File f : files) {
			// Each file adds its name, modification time and length, e.g. "|maps.xml:<time>:512".
			// A touched, resized, added or removed file therefore changes the state.
			state += "|" + f.getName() + ":" + f.lastModified() + ":" + f.length();
		}
		if (!state.equals(loadedState)) {
			CodeMapper cm = new CodeMapper();
			for (File f : files) {
				read(f, cm);
			}
			if (dir.isDirectory()) {
				logger.info("loaded " + cm.size() + " code maps from " + dir.getAbsolutePath());
			} else {
				logger.warn("no code map folder '" + dir.getAbsolutePath() + "' (setting " + setting + ")");
			}
			// Assigned only after every file has parsed. If a file throws, the old mapper and
			// state stay, and the next call tries again.
			codeMapper = cm;
			loadedState = state;
		}
		return codeMapper;
	}

	private void read(File f, CodeMapper mapper) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
		NodeList maps = doc.getElementsByTagName("codeMap");
		for (int i = 0; i < maps.getLength(); i++) {
			Element m = (Element) maps.item(i);
			CodeMap cm = new CodeMap(m.getAttribute("name"));
			cm.codeSystem = attr(m, "codeSystem");
			cm.codeSystemName = attr(m, "codeSystemName");
			NodeList items = m.getElementsByTagName("item");
			for (int j = 0; j < items.getLength(); j++) {
				Element e = (Element) items.item(j);
				CodeItem item = new CodeItem(e.getAttribute("key"), e.getAttribute("value"));
				item.code = attr(e, "code");
				item.display = attr(e, "display");
				item.codingScheme = attr(e, "codingScheme");
				item.classCode = attr(e, "classCode");
				item.setCodeSystem(attr(e, "codeSystem"));
				item.setCodeSystemName(attr(e, "codeSystemName"));
				cm.put(item.getKey(), item);
			}
			// Duplicate names are checked across all files of the folder, since one mapper
			// collects them; a duplicate fails the whole load.
			if (mapper.getCodeMap(cm.getName()) != null) {
				throw new Exception("CodeMap '" + cm.getName() + "' is defined twice, again in " + f);
			}
			mapper.add(cm);
		}
	}

	private static String attr(Element e, String name) {
		// An absent attribute becomes null instead of getAttribute's empty string, so
		// CodeItem.getCode can fall back to the key.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}
}
