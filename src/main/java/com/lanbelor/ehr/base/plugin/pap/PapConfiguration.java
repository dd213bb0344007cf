/*
 * Holds one process-wide PAP configuration. The folder name is set first; loadPapConfiguration and
 * loadLegalText then read that folder's XML files into maps, and the getters build their results
 * from those maps. Each load builds its data in locals and assigns the fields only at the end, so
 * a failing file leaves the earlier state in place. Presets are keyed by PolicySetId and group
 * code joined with <+>. getGroupList rebuilds fresh PolicyGroup objects on every call, and
 * submitPolicyPresetsInPolRep pushes the preset files to the policy repository.
 */
package com.lanbelor.ehr.base.plugin.pap;

import com.lanbelor.ehr.base.plugin.pap.converter.XMLToPolicySetConverter;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyGroup;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyTemplate;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
import com.lanbelor.ehr.base.plugin.pap.utilities.PapUtilities;
import com.lanbelor.ehr.base.plugin.pap.utilities.SortingUtilities;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The PAP configuration, read from the folder of the PAP plug-in setting configurationFolder:
 * <ul>
 * <li>PapConfiguration.xml: &lt;PolicyGroup code display codingScheme country&gt; elements, each with
 * &lt;PolicyPreset file&gt; (an XACML policy set; its PolicySetId and Description name the preset)
 * and &lt;PolicyTemplate name file&gt; children, and &lt;HealthcareFacilityTypeCode code display
 * codingScheme&gt; elements;</li>
 * <li>LegalText_&lt;language&gt;.xml: the legal text of the printed consent (LegalText elements);</li>
 * <li>the print style sheets, by file name.</li>
 * </ul>
 */
public class PapConfiguration
{
	/**
	 * Created eagerly, so every caller shares this one instance and its state.
	 */
	private static final PapConfiguration	_instance	= new PapConfiguration();

	/**
	 * Only a successful loadPapConfiguration sets this field, while _configuredFolder holds the
	 * raw setting used to find the folder.
	 */
	private File _folder;
	private String _configuredFolder;
	/**
	 * The parsed root of PapConfiguration.xml. Its PolicyPreset elements have gained an id
	 * attribute during loading, and getGroupList reads that attribute.
	 */
	private Element _groups;
	private HashMap<String, PolicySet> _templates = new HashMap<String, PolicySet>();
	private HashMap<String, File> _presetFiles = new HashMap<String, File>();
	private HashMap<String, String> _presetDescriptions = new HashMap<String, String>();
	/**
	 * A LinkedHashMap keeps the languages in the order the folder listing returned their files.
	 */
	private HashMap<String, Document> _legalTexts = new LinkedHashMap<String, Document>();
	private ArrayList<IHEClassificationClientDto> _facilityTypeCodes = new ArrayList<IHEClassificationClientDto>();

	public static PapConfiguration getInstance()
	{
		return _instance;
	}

	/** The folder to read from (the PAP plug-in setting configurationFolder). */
	public synchronized void setConfigurationFolder(String strFolder)
	{
		// Only the name is stored; nothing is read until one of the load methods runs.
		_configuredFolder = strFolder;
	}

	private synchronized File folder() throws Exception
	{
		// Null and empty settings both throw here. This stops both loads, and getStyle before any
		// successful load, before they touch the file system.
		if(_configuredFolder == null || _configuredFolder.equals(""))
		{
			throw new Exception("No PAP configuration folder configured.");
		}
		return new File(_configuredFolder);
	}

	/**
	 * Reads the groups, their presets and templates and the facility type codes.
	 */
	public synchronized void loadPapConfiguration() throws Exception
	{
		File objFolder = folder();
		// A missing or malformed PapConfiguration.xml throws from parse before any field changes.
		Element elemRoot = parse(new File(objFolder, "PapConfiguration.xml")).getDocumentElement();
		HashMap<String, PolicySet> objTemplates = new HashMap<String, PolicySet>();
		HashMap<String, File> objPresetFiles = new HashMap<String, File>();
		HashMap<String, String> objPresetDescriptions = new HashMap<String, String>();
		ArrayList<IHEClassificationClientDto> objCodes = new ArrayList<IHEClassificationClientDto>();
		for(Element elemGroup : children(elemRoot, "PolicyGroup"))
		{
			for(Element elemPreset : children(elemGroup, "PolicyPreset"))
			{
				File objFile = new File(objFolder, elemPreset.getAttribute("file"));
				PolicySet objPreset = new PolicySet();
				XMLToPolicySetConverter.convertXMLToPolicySet(objPreset, parse(objFile).getDocumentElement());
				// The key joins the set id and the group code; set id A in group G gives A<+>G.
				// The same preset file used by two groups therefore yields two entries.
				String strKey = objPreset.getPolicySetId() + "<+>" + elemGroup.getAttribute("code");
				objPresetFiles.put(strKey, objFile);
				// The description's first value names the preset; getGroupList looks it up by the
				// same key.
				objPresetDescriptions.put(strKey, objPreset.getDescription().getFirstValue());
				// Writes the id back into the parsed DOM, so getGroupList can rebuild the key
				// without parsing the preset file again.
				elemPreset.setAttribute("id", objPreset.getPolicySetId());
			}
			for(Element elemTemplate : children(elemGroup, "PolicyTemplate"))
			{
				PolicySet objTemplate = new PolicySet();
				XMLToPolicySetConverter.convertXMLToPolicySet(objTemplate,
					parse(new File(objFolder, elemTemplate.getAttribute("file"))).getDocumentElement());
				// Templates share one map keyed by name only, so a later group's template of the
				// same name replaces an earlier one.
				objTemplates.put(elemTemplate.getAttribute("name"), objTemplate);
			}
		}
		for(Element elemCode : children(elemRoot, "HealthcareFacilityTypeCode"))
		{
			// Each code gets a one-element coding scheme array. An absent attribute gives an empty
			// string, because DOM getAttribute returns "" for missing attributes.
			objCodes.add(new IHEClassificationClientDto(elemCode.getAttribute("code"), elemCode.getAttribute("display"),
				new String[] { elemCode.getAttribute("codingScheme") }));
		}
		// All fields are swapped together only after every file has parsed, and readers hold the
		// same lock, so they never see half a configuration.
		_folder = objFolder;
		_groups = elemRoot;
		_templates = objTemplates;
		_presetFiles = objPresetFiles;
		_presetDescriptions = objPresetDescriptions;
		_facilityTypeCodes = objCodes;
	}

	/**
	 * Reads the legal texts of all languages in the folder.
	 */
	public synchronized void loadLegalText() throws Exception
	{
		HashMap<String, Document> objTexts = new LinkedHashMap<String, Document>();
		// listFiles returns null when the folder is missing or unreadable; in that case the text
		// map stays empty.
		File[] objFiles = folder().listFiles();
		if(objFiles != null)
		{
			for(File objFile : objFiles)
			{
				String strName = objFile.getName();
				if(strName.startsWith("LegalText_") && strName.endsWith(".xml"))
				{
					// The language is the part between the prefix and .xml, so LegalText_de.xml is
					// stored under de. File names are matched case-sensitively.
					objTexts.put(strName.substring("LegalText_".length(), strName.length() - 4), parse(objFile));
				}
			}
		}
		// The new map replaces the old one whole, even when it is empty.
		_legalTexts = objTexts;
	}

	/** A new copy of all groups, nothing selected. */
	public ArrayList<PolicyGroup> getGroupList() throws Exception
	{
		return getGroupList(null);
	}

	/** A new copy of the groups of the country (all when null). */
	public synchronized ArrayList<PolicyGroup> getGroupList(String strCountry) throws Exception
	{
		// Throws until loadPapConfiguration has succeeded at least once.
		if(_groups == null)
		{
			throw new Exception("PAP configuration is not loaded.");
		}
		ArrayList<PolicyGroup> objList = new ArrayList<PolicyGroup>();
		for(Element elemGroup : children(_groups, "PolicyGroup"))
		{
			// When a country is given, only groups whose country attribute equals it exactly are
			// kept. A group without the attribute has an empty country and matches only an empty
			// string.
			if(strCountry != null && !strCountry.equals(elemGroup.getAttribute("country")))
			{
				continue;
			}
			String strCode = elemGroup.getAttribute("code");
			PolicyGroup objGroup = new PolicyGroup(strCode, elemGroup.getAttribute("display"),
				elemGroup.getAttribute("codingScheme"), null);
			for(Element elemPreset : children(elemGroup, "PolicyPreset"))
			{
				String strId = elemPreset.getAttribute("id");
				// The description is fetched with the same id<+>code key built during loading, and
				// the preset is inserted at its sorted position.
				SortingUtilities.addPolicyPresetToSortedList(objGroup.getPolicyPresetList(),
					new PolicyPreset(strId, _presetDescriptions.get(strId + "<+>" + strCode), false, false));
			}
			for(Element elemTemplate : children(elemGroup, "PolicyTemplate"))
			{
				String strName = elemTemplate.getAttribute("name");
				// Because all templates share one map by name, a group gets whichever template was
				// parsed last under that name.
				objGroup.getPolicyTemplateList().add(new PolicyTemplate(strName, _templates.get(strName)));
			}
			// Groups are inserted at their sorted position, not in document order.
			SortingUtilities.addGroupToSortedList(objList, objGroup);
		}
		return objList;
	}

	public synchronized ArrayList<IHEClassificationClientDto> getHealthcareFacilityTypeCodeList()
	{
		// Returns a new list, so callers cannot change the stored list; the code objects inside
		// are the same ones.
		return new ArrayList<IHEClassificationClientDto>(_facilityTypeCodes);
	}

	/** The file of the preset keyed "&lt;PolicySetId&gt;&lt;+&gt;&lt;groupCode&gt;"; null when there is none. */
	public synchronized File getPolicyPresetFile(String strKey)
	{
		return _presetFiles.get(strKey);
	}

	/** The named style sheet of the folder. */
	public InputStream getStyle(String strName) throws Exception
	{
		// Not synchronized. It uses the loaded folder when there is one and the configured folder
		// otherwise, and the caller must close the returned stream.
		return new FileInputStream(new File(_folder != null ? _folder : folder(), strName));
	}

	/** The legal text of the language; null when there is none. */
	public synchronized Document getConsentLegalText(String strLanguage)
	{
		// Matches the exact language string; de finds the text read from LegalText_de.xml.
		return _legalTexts.get(strLanguage);
	}

	/**
	 * Stores each preset in the policy repository, replacing the one of the same PolicySetId.
	 */
	public void submitPolicyPresetsInPolRep(Transaction objTrans, Element elemAssertion) throws Exception
	{
		ArrayList<File> objFiles;
		synchronized(this)
		{
			// The file list is copied under the lock and duplicates are removed, since one file
			// used by several groups appears under several keys. The repository calls then run
			// without holding the lock.
			objFiles = new ArrayList<File>(new java.util.LinkedHashSet<File>(_presetFiles.values()));
		}
		for(File objFile : objFiles)
		{
			Document xmlPreset = parse(objFile);
			// The id is read from the file as it stands now, not from the cached key.
			String strId = xmlPreset.getDocumentElement().getAttribute("PolicySetId");
			// A policy set that already exists with this id is updated; otherwise the preset is
			// submitted as new.
			if(PapUtilities.retrievePolicySet(strId, objTrans) != null)
			{
				PapUtilities.updatePolicy(objTrans, elemAssertion, xmlPreset);
			}
			else
			{
				PapUtilities.submitPolicy(objTrans, elemAssertion, xmlPreset);
			}
		}
	}

	private static Document parse(File objFile) throws Exception
	{
		DocumentBuilderFactory objFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is turned on because XACML policy files use namespaces.
		objFactory.setNamespaceAware(true);
		return objFactory.newDocumentBuilder().parse(objFile);
	}

	private static ArrayList<Element> children(Element elemParent, String strName)
	{
		ArrayList<Element> objList = new ArrayList<Element>();
		// getElementsByTagName searches all descendants, so the parent check keeps only direct
		// children and ignores elements of the same name nested deeper.
		NodeList objNodes = elemParent.getElementsByTagName(strName);
		for(int i = 0; i < objNodes.getLength(); i++)
		{
			if(objNodes.item(i).getParentNode() == elemParent)
			{
				objList.add((Element) objNodes.item(i));
			}
		}
		return objList;
	}
}
