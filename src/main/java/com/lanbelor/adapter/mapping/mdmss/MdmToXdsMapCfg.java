/*
 * Parses an MDM-to-XDS mapping XML file into a map from key to tag configuration. The value type
 * depends on the element: MdmXdsMapTag, MdmXdsMapTagDefault, MdmXdsMapTagInfoList or
 * MdmXdsMultiTag. A first pass creates every configuration, and a second pass links each multiTag
 * to the configurations it references, so a ref may name a key defined later in the file. Callers
 * look up configurations with getMdmXdsMapTag and must check the runtime type of the result.
 */
package com.lanbelor.adapter.mapping.mdmss;

import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The MDM-to-XDS mapping: keys to tag configurations, read from an XML file:
 *
 * <pre>
 * &lt;mdmXdsMapping name="..."&gt;
 *   &lt;tag key="xds.patientId" seg="PID" field="3" component="1" subcomponent="1"
 *        group="" groupRep="-1" onlyIf="3.4.1" onlyIfValue="..." ifNullTag="other key" ifNullValue="..."
 *        mandatory="true" mapping="typeCode.code cs#set.attr"/&gt;
 *   &lt;default key="..." value="..."/&gt;
 *   &lt;infoList key="..."&gt;&lt;info seg="PID" fields="3 5 7"/&gt;&lt;/infoList&gt;
 *   &lt;multiTag key="..." delim=" "&gt;&lt;ref key="..."/&gt;&lt;/multiTag&gt;
 * &lt;/mdmXdsMapping&gt;
 * </pre>
 */
public class MdmToXdsMapCfg
{
	private final String				name;
	private final Map<String, Object>	tags	= new HashMap<String, Object>();

	public MdmToXdsMapCfg(File file) throws Exception
	{
		Element root = new XmlReader().read(file).getDocumentElement();
		name = root.getAttribute("name");
		// The wildcard returns all descendants in document order, nested info and ref elements
		// included. Those fall into the default branch and are ignored, because they are handled
		// inside their parent's case.
		NodeList children = root.getElementsByTagName("*");
		for (int i = 0; i < children.getLength(); i++)
		{
			Element e = (Element) children.item(i);
			String key = e.getAttribute("key");
			switch (e.getTagName())
			{
				case "tag":
					// field is required: a missing or empty value makes Integer.parseInt throw.
					// component and subcomponent default to 1 through number().
					MdmXdsMapTag tag = new MdmXdsMapTag(key, e.getAttribute("seg"), Integer.parseInt(e.getAttribute("field")),
							number(e, "component", 1), number(e, "subcomponent", 1));
					if (e.hasAttribute("group"))
						tag.setGroup(e.getAttribute("group"), number(e, "groupRep", -1));
					if (e.hasAttribute("onlyIf"))
						tag.setOnlyIf(e.getAttribute("onlyIf"), e.getAttribute("onlyIfValue"));
					// An absent attribute is passed as null rather than the empty string that
					// getAttribute would return. That keeps "not configured" distinct from
					// "configured as empty".
					tag.setIfNull(e.hasAttribute("ifNullTag") ? e.getAttribute("ifNullTag") : null,
							e.hasAttribute("ifNullValue") ? e.getAttribute("ifNullValue") : null);
					// A missing mandatory attribute reads as "" and parses to false. Any text
					// other than "true" (case-insensitive) also gives false.
					tag.setMandatory(Boolean.parseBoolean(e.getAttribute("mandatory")));
					if (e.hasAttribute("mapping"))
					{
						// Whitespace-separated entries become one MappingResourceTag each. For
						// example, "typeCode.code cs#set.attr" gives two resources. An empty or
						// blank attribute yields one resource built from "".
						String[] resources = e.getAttribute("mapping").trim().split("\\s+");
						MappingResourceTag[] mapping = new MappingResourceTag[resources.length];
						for (int r = 0; r < resources.length; r++)
							mapping[r] = new MappingResourceTag(resources[r]);
						tag.setMappingResources(mapping);
					}
					// A key defined twice, under any element kind, keeps only the last definition
					// in document order.
					tags.put(key, tag);
					break;
				case "default":
					tags.put(key, new MdmXdsMapTagDefault(key, e.getAttribute("value")));
					break;
				case "infoList":
					MdmXdsMapTagInfoList list = new MdmXdsMapTagInfoList(key);
					NodeList infos = e.getElementsByTagName("info");
					for (int n = 0; n < infos.getLength(); n++)
					{
						Element info = (Element) infos.item(n);
						// Fields are whitespace separated, so "3 5 7" gives {3, 5, 7}. A
						// non-numeric entry throws NumberFormatException.
						String[] f = info.getAttribute("fields").trim().split("\\s+");
						int[] fields = new int[f.length];
						for (int k = 0; k < f.length; k++)
							fields[k] = Integer.parseInt(f[k]);
						list.getListInfoTags().add(new MdmXdsInfoTag(info.getAttribute("seg"), fields));
					}
					tags.put(key, list);
					break;
				case "multiTag":
					// The multiTag is created here with an empty reference list, which the second
					// pass below fills in.
					tags.put(key, new MdmXdsMultiTag(key, e.getAttribute("delim")));
					break;
				default:
			}
		}
		// references of multi tags, once every key is known
		NodeList multis = root.getElementsByTagName("multiTag");
		// The cast assumes the key of each multiTag element still maps to a MdmXdsMultiTag. If a
		// later element of another kind reused that key, this throws ClassCastException.
		for (int i = 0; i < multis.getLength(); i++)
		{
			Element e = (Element) multis.item(i);
			MdmXdsMultiTag multi = (MdmXdsMultiTag) tags.get(e.getAttribute("key"));
			NodeList refs = e.getElementsByTagName("ref");
			for (int r = 0; r < refs.getLength(); r++)
			{
				String ref = ((Element) refs.item(r)).getAttribute("key");
				// Unknown references fail the whole load. The stored reference is the
				// configuration object, not the key string.
				if (!tags.containsKey(ref))
					throw new Exception("MdmToXdsMapCfg " + name + ": multiTag " + multi.getName() + " names the unknown key " + ref);
				multi.getListTagRefs().add(tags.get(ref));
			}
		}
	}

	private static int number(Element e, String attr, int dflt)
	{
		// Both an absent attribute and an empty one give the default. For example, groupRep=""
		// returns -1.
		return e.hasAttribute(attr) && e.getAttribute(attr).length() > 0 ? Integer.parseInt(e.getAttribute(attr)) : dflt;
	}

	public String getName()
	{
		return name;
	}

	/** The tag configuration of the key, null when there is none. */
	public Object getMdmXdsMapTag(String key)
	{
		return tags.get(key);
	}
}
