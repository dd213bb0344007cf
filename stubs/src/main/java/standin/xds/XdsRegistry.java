/*
 * Part of the STAND-IN for the XDS registry and repository (see XdsStandIn): the registry. It keeps
 * in memory the ebRIM 3.0 objects that submissions register (document entries, submission sets,
 * folders, associations), applies the availability status updates (ITI-57) and deletes (ITI-62)
 * sent to it, and answers the stored queries (ITI-18, ITI-51) that 033's consumer sends by filtering
 * what it keeps by the queries' slots. Written from this project's callers only.
 */
package standin.xds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class XdsRegistry
{
	static final String					RIM						= "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	static final String					APPROVED				= "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
	private static final String			DEPRECATED				= "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated";
	private static final String			STABLE					= "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1";
	private static final String			DOCUMENT				= "DocumentEntry";
	private static final String			SUBMISSION_SET			= "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
	private static final String			FOLDER					= "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";
	private static final String			HAS_MEMBER				= "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember";
	private static final String			UPDATE_STATUS			= "urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus";
	private static final String			RELATION				= "urn:ihe:iti:2007:AssociationType:";
	private static final String			AUTHOR					= "urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d";
	private static final String			FOLDER_CODES			= "urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5";
	/** The patient id and unique id schemes of each kind of object. */
	private static final Map<String, String[]>	IDS					= Map.of(
	        DOCUMENT, new String[] { "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab" },
	        SUBMISSION_SET, new String[] { "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8" },
	        FOLDER, new String[] { "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a", "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a" });
	/** The code slots of the document queries and the classification schemes they look at. */
	private static final String[][]		DOCUMENT_CODES			= {
	        { "$XDSDocumentEntryClassCode", "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a" },
	        { "$XDSDocumentEntryTypeCode", "urn:uuid:f0306f51-975f-434e-a61c-c59651d33983" },
	        { "$XDSDocumentEntryPracticeSettingCode", "urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead" },
	        { "$XDSDocumentEntryHealthcareFacilityTypeCode", "urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1" },
	        { "$XDSDocumentEntryEventCodeList", "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4" },
	        { "$XDSDocumentEntryConfidentialityCode", "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f" },
	        { "$XDSDocumentEntryFormatCode", "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d" } };

	static final String					FIND_DOCUMENTS			= "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
	static final String					FIND_DOCUMENTS_MPQ		= "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f";
	static final String					FIND_FOLDERS			= "urn:uuid:958f3006-baad-4929-a4de-ff1114824431";
	static final String					GET_ALL					= "urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3";
	static final String					GET_DOCUMENTS			= "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4";
	static final String					GET_FOLDERS				= "urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4";
	static final String					GET_FOLDER_AND_CONTENTS	= "urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7";
	static final String					GET_RELATED_DOCUMENTS	= "urn:uuid:d90e5407-b356-4d91-a89f-873917b4b0e6";

	/** A registry error: its code and context, answered with status Failure. */
	static final class Failure extends Exception
	{
		private static final long	serialVersionUID	= 1L;
		final String				code;

		Failure(String code, String context)
		{
			super(context);
			this.code = code;
		}
	}

	private final Document				_doc;
	/** Everything registered, by entry UUID, in the order it came. */
	private final Map<String, Element>	_objects	= new LinkedHashMap<String, Element>();

	XdsRegistry() throws Exception
	{
		_doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	//--- submissions
	/**
	 * ITI-42: keeps the objects of a SubmitObjectsRequest, Approved; a replacement (RPLC,
	 * XFRM_RPLC) deprecates the entry it replaces. Nothing is kept when a rule is broken.
	 */
	synchronized void register(Element submitObjectsRequest) throws Failure
	{
		Map<String, Element> in = _read(submitObjectsRequest);
		String patient = _patientId(_submissionSet(in));
		for (Element o : in.values())
		{
			String kind = _kind(o);
			if (_objects.containsKey(o.getAttribute("id")))
				throw new Failure("XDSRegistryMetadataError", "entry UUID already registered: " + o.getAttribute("id"));
			if (DOCUMENT.equals(kind) || FOLDER.equals(kind))
			{
				if (_patientId(o) == null || uniqueId(o) == null)
					throw new Failure("XDSRegistryMetadataError", o.getAttribute("id") + " has no patient id or unique id");
				// Patient ids are only compared with the submission set's. None is checked against
				// a patient identity feed, whereas an XDS registry rejects a patient it does not
				// know with XDSUnknownPatientId.
				if (patient != null && !patient.equals(_patientId(o)))
					throw new Failure("XDSPatientIdDoesNotMatch", _patientId(o) + " is not the submission set's patient " + patient);
				for (Element kept : _objects.values())
					if (kind.equals(_kind(kept)) && uniqueId(o).equals(uniqueId(kept)))
						throw new Failure("XDSDuplicateUniqueIdInRegistry", uniqueId(o));
			}
			else if (o.getLocalName().equals("Association"))
			{
				Element source = _resolve(in, o.getAttribute("sourceObject")), target = _resolve(in, o.getAttribute("targetObject"));
				if (!o.getAttribute("associationType").startsWith(RELATION))
					continue;
				if (!DOCUMENT.equals(_kind(source)) || !DOCUMENT.equals(_kind(target)))
					throw new Failure("XDSRegistryMetadataError", o.getAttribute("associationType") + " between other objects than document entries");
				if (!_patientId(source).equals(_patientId(target)))
					throw new Failure("XDSPatientIdDoesNotMatch", "a relation between documents of " + _patientId(source) + " and " + _patientId(target));
			}
		}
		String now = _now();
		for (Element o : in.values())
		{
			o.setAttribute("status", APPROVED);
			if (o.getLocalName().equals("ExtrinsicObject") && o.getAttribute("objectType").length() == 0)
				o.setAttribute("objectType", STABLE);
			if (FOLDER.equals(_kind(o)))
				slot(o, "lastUpdateTime", now);
			// Ids are kept as submitted. A symbolic id, which an XDS registry replaces with a UUID
			// of its own, stays symbolic here, and associations keep pointing at it.
			_objects.put(o.getAttribute("id"), o);
		}
		for (Element a : in.values())
		{
			Element target = _objects.get(a.getAttribute("targetObject"));
			Element source = _objects.get(a.getAttribute("sourceObject"));
			if (a.getAttribute("associationType").matches(".*:(RPLC|XFRM_RPLC)"))
				target.setAttribute("status", DEPRECATED);
			else if (HAS_MEMBER.equals(a.getAttribute("associationType")) && source != null && FOLDER.equals(_kind(source)))
				slot(source, "lastUpdateTime", now);
		}
	}

	/**
	 * ITI-57: the availability status updates (from OriginalStatus to NewStatus) of a
	 * SubmitObjectsRequest; the submission set and the associations are kept.
	 */
	synchronized void update(Element submitObjectsRequest) throws Failure
	{
		Map<String, Element> in = _read(submitObjectsRequest);
		Element set = _submissionSet(in);
		for (Element o : in.values())
		{
			if (o == set)
				continue;
			if (!UPDATE_STATUS.equals(o.getAttribute("associationType")))
				throw new Failure("XDSMetadataUpdateError", "only availability status updates are taken, not " + o.getLocalName() + " " + o.getAttribute("id"));
			Element target = _objects.get(o.getAttribute("targetObject"));
			if (target == null)
				throw new Failure("UnresolvedReferenceException", o.getAttribute("targetObject"));
			String from = _first(slotValues(o, "OriginalStatus")), to = _first(slotValues(o, "NewStatus"));
			if (!target.getAttribute("status").equals(from) || !(APPROVED.equals(to) || DEPRECATED.equals(to)))
				throw new Failure("XDSMetadataUpdateError", target.getAttribute("id") + " is " + target.getAttribute("status") + ", not " + from + " to become " + to);
		}
		for (Element o : in.values())
		{
			if (o != set)
				_objects.get(o.getAttribute("targetObject")).setAttribute("status", _first(slotValues(o, "NewStatus")));
			o.setAttribute("status", APPROVED);
			_objects.put(o.getAttribute("id"), o);
		}
	}

	/**
	 * ITI-62: removes the objects a RemoveObjectsRequest names, with the associations that refer
	 * to them.
	 */
	synchronized void delete(Element removeObjectsRequest) throws Failure
	{
		Set<String> gone = new HashSet<String>();
		NodeList refs = removeObjectsRequest.getElementsByTagNameNS("*", "ObjectRef");
		for (int i = 0; i < refs.getLength(); i++)
		{
			String id = ((Element) refs.item(i)).getAttribute("id");
			if (!_objects.containsKey(id))
				throw new Failure("UnresolvedReferenceException", id);
			gone.add(id);
		}
		// The removal cascades to every association that points at a removed object, and then to
		// associations that point at those. An ITI-62 registry instead refuses, with
		// ReferencesExistException, to remove an object that associations outside the request
		// still reference.
		while (!gone.isEmpty())
		{
			_objects.keySet().removeAll(gone);
			Set<String> dangling = new HashSet<String>();
			for (Element o : _objects.values())
				if (gone.contains(o.getAttribute("sourceObject")) || gone.contains(o.getAttribute("targetObject")))
					dangling.add(o.getAttribute("id"));
			gone = dangling;
		}
	}

	//--- stored queries
	/**
	 * The objects a stored query finds (copies), by the values of its slots: each slot name with
	 * the value lists of its Slot elements, which must all match (the values of one list are
	 * alternatives).
	 */
	synchronized List<Element> query(String queryId, Map<String, List<List<String>>> p) throws Failure
	{
		List<Element> found = new ArrayList<Element>();
		// Only the queries below are served. The ITI-18 queries FindSubmissionSets,
		// GetSubmissionSets, GetSubmissionSetAndContents, GetAssociations and
		// GetDocumentsAndAssociations fall through to XDSUnknownStoredQuery, just as an unknown
		// query ID does.
		if (FIND_DOCUMENTS.equals(queryId) || FIND_DOCUMENTS_MPQ.equals(queryId))
		{
			_need(p, FIND_DOCUMENTS.equals(queryId) ? "$XDSDocumentEntryPatientId" : "$XDSDocumentEntryStatus", "$XDSDocumentEntryStatus");
			for (Element o : _of(DOCUMENT))
				if (_in(p, "$XDSDocumentEntryPatientId", _patientId(o)) && _documentMatches(o, p))
					found.add(o);
		}
		else if (FIND_FOLDERS.equals(queryId))
		{
			_need(p, "$XDSFolderPatientId", "$XDSFolderStatus");
			for (Element o : _of(FOLDER))
				if (_in(p, "$XDSFolderPatientId", _patientId(o)) && _in(p, "$XDSFolderStatus", o.getAttribute("status"))
				        && _codes(o, p, "$XDSFolderCodeList", FOLDER_CODES) && _time(o, "lastUpdateTime", p, "$XDSFolderLastUpdateTime"))
					found.add(o);
		}
		else if (GET_ALL.equals(queryId))
		{
			_need(p, "$patientId", "$XDSDocumentEntryStatus", "$XDSSubmissionSetStatus", "$XDSFolderStatus");
			for (Element o : _objects.values())
			{
				String kind = _kind(o);
				if (!_in(p, "$patientId", _patientId(o)))
					continue;
				if (DOCUMENT.equals(kind) ? _documentMatches(o, p)
				        : _in(p, SUBMISSION_SET.equals(kind) ? "$XDSSubmissionSetStatus" : "$XDSFolderStatus", o.getAttribute("status")))
					found.add(o);
			}
			for (int pass = 0; pass < 2; pass++)
				found.addAll(_associations(found));
		}
		else if (GET_DOCUMENTS.equals(queryId))
			found.addAll(_byIds(p, DOCUMENT, "$XDSDocumentEntryEntryUUID", "$XDSDocumentEntryUniqueId"));
		else if (GET_FOLDERS.equals(queryId))
			found.addAll(_byIds(p, FOLDER, "$XDSFolderEntryUUID", "$XDSFolderUniqueId"));
		else if (GET_FOLDER_AND_CONTENTS.equals(queryId))
		{
			for (Element folder : _byIds(p, FOLDER, "$XDSFolderEntryUUID", "$XDSFolderUniqueId"))
			{
				found.add(folder);
				for (Element a : _of("Association"))
				{
					Element member = _objects.get(a.getAttribute("targetObject"));
					if (HAS_MEMBER.equals(a.getAttribute("associationType")) && a.getAttribute("sourceObject").equals(folder.getAttribute("id"))
					        && DOCUMENT.equals(_kind(member)) && _documentMatches(member, p))
					{
						found.add(member);
						found.add(a);
					}
				}
			}
		}
		else if (GET_RELATED_DOCUMENTS.equals(queryId))
		{
			_need(p, "$AssociationTypes");
			for (Element doc : _byIds(p, DOCUMENT, "$XDSDocumentEntryEntryUUID", "$XDSDocumentEntryUniqueId"))
			{
				String id = doc.getAttribute("id");
				for (Element a : _of("Association"))
				{
					boolean from = a.getAttribute("sourceObject").equals(id);
					Element other = _objects.get(a.getAttribute(from ? "targetObject" : "sourceObject"));
					if ((from || a.getAttribute("targetObject").equals(id)) && _in(p, "$AssociationTypes", a.getAttribute("associationType"))
					        && DOCUMENT.equals(_kind(other)) && _documentMatches(other, p))
					{
						found.add(other);
						found.add(a);
					}
				}
				if (!found.isEmpty())
					found.add(0, doc);
			}
		}
		else
			throw new Failure("XDSUnknownStoredQuery", queryId);
		List<Element> copies = new ArrayList<Element>();
		for (Element o : found)
			copies.add((Element) o.cloneNode(true));
		return copies;
	}

	/**
	 * The slots of an AdhocQuery: per name the values of each Slot element, read from their
	 * quoted lists ('a' or ('a','b')) or as they stand.
	 */
	static Map<String, List<List<String>>> slots(Element adhocQuery)
	{
		Map<String, List<List<String>>> slots = new LinkedHashMap<String, List<List<String>>>();
		Pattern value = Pattern.compile("'((?:[^']|'')*)'|([^'(),\\s]+)");
		for (Element s : children(adhocQuery, "Slot"))
		{
			List<String> values = new ArrayList<String>();
			NodeList nl = s.getElementsByTagNameNS("*", "Value");
			for (int i = 0; i < nl.getLength(); i++)
			{
				Matcher m = value.matcher(nl.item(i).getTextContent());
				while (m.find())
					values.add(m.group(1) != null ? m.group(1).replace("''", "'") : m.group(2));
			}
			slots.computeIfAbsent(s.getAttribute("name"), k -> new ArrayList<List<String>>()).add(values);
		}
		return slots;
	}

	private boolean _documentMatches(Element o, Map<String, List<List<String>>> p)
	{
		List<List<String>> types = p.get("$XDSDocumentEntryType");
		if (!(types == null ? List.of(STABLE) : _flat(types)).contains(o.getAttribute("objectType")) || !_in(p, "$XDSDocumentEntryStatus", o.getAttribute("status")))
			return false;
		for (String[] code : DOCUMENT_CODES)
			if (!_codes(o, p, code[0], code[1]))
				return false;
		for (String time : new String[] { "creationTime", "serviceStartTime", "serviceStopTime" })
			if (!_time(o, time, p, "$XDSDocumentEntry" + Character.toUpperCase(time.charAt(0)) + time.substring(1)))
				return false;
		for (List<String> persons : p.getOrDefault("$XDSDocumentEntryAuthorPerson", List.of()))
		{
			boolean any = false;
			for (Element c : children(o, "Classification"))
				for (String person : AUTHOR.equals(c.getAttribute("classificationScheme")) ? slotValues(c, "authorPerson") : List.<String> of())
					for (String like : persons)
						any |= person.matches(like.replaceAll("[^%_]+", "\\\\Q$0\\\\E").replace("%", ".*").replace("_", "."));
			if (!any)
				return false;
		}
		return true;
	}

	/** Each Slot of the code slot names one of the object's codes (code^^codingScheme) of the scheme. */
	private static boolean _codes(Element o, Map<String, List<List<String>>> p, String name, String scheme)
	{
		for (List<String> codes : p.getOrDefault(name, List.of()))
		{
			boolean any = false;
			for (String value : codes)
			{
				String[] code = value.split("\\^\\^", 2);
				for (Element c : children(o, "Classification"))
					any |= scheme.equals(c.getAttribute("classificationScheme")) && code[0].equals(c.getAttribute("nodeRepresentation"))
					        && (code.length < 2 || code[1].length() == 0 || slotValues(c, "codingScheme").contains(code[1]));
			}
			if (!any)
				return false;
		}
		return true;
	}

	/** The time slot within <prefix>From (inclusive) and <prefix>To (exclusive), where given. */
	private static boolean _time(Element o, String slot, Map<String, List<List<String>>> p, String prefix)
	{
		String from = _first(_flat(p.get(prefix + "From"))), to = _first(_flat(p.get(prefix + "To"))), value = _first(slotValues(o, slot));
		if (from == null && to == null)
			return true;
		return value != null && (from == null || _pad(value).compareTo(_pad(from)) >= 0) && (to == null || _pad(value).compareTo(_pad(to)) < 0);
	}

	private static String _pad(String time)
	{
		return (time + "00000000000000").substring(0, 14);
	}

	/** The objects of the kind named by entry UUID or by unique id (one of the two slots). */
	private List<Element> _byIds(Map<String, List<List<String>>> p, String kind, String uuids, String uniqueIds) throws Failure
	{
		if (p.containsKey(uuids) == p.containsKey(uniqueIds))
			throw new Failure("XDSStoredQueryParamNumber", "one of " + uuids + " and " + uniqueIds);
		List<Element> found = new ArrayList<Element>();
		for (Element o : _of(kind))
			if (p.containsKey(uuids) ? _in(p, uuids, o.getAttribute("id")) : _in(p, uniqueIds, uniqueId(o)))
				found.add(o);
		return found;
	}

	/** The associations between the objects found that are not among them yet. */
	private List<Element> _associations(List<Element> found)
	{
		Set<String> ids = new HashSet<String>();
		for (Element o : found)
			ids.add(o.getAttribute("id"));
		List<Element> more = new ArrayList<Element>();
		for (Element a : _of("Association"))
			if (!ids.contains(a.getAttribute("id")) && ids.contains(a.getAttribute("sourceObject")) && ids.contains(a.getAttribute("targetObject")))
				more.add(a);
		return more;
	}

	private static void _need(Map<String, List<List<String>>> p, String... names) throws Failure
	{
		for (String name : names)
			if (!p.containsKey(name))
				throw new Failure("XDSStoredQueryParamNumber", "missing " + name);
	}

	/** True when the slot is not given or one of its values is the value. */
	private static boolean _in(Map<String, List<List<String>>> p, String name, String value)
	{
		return !p.containsKey(name) || _flat(p.get(name)).contains(value);
	}

	private static List<String> _flat(List<List<String>> lists)
	{
		List<String> all = new ArrayList<String>();
		for (List<String> l : lists == null ? List.<List<String>> of() : lists)
			all.addAll(l);
		return all;
	}

	private static String _first(List<String> values)
	{
		return values.isEmpty() ? null : values.get(0);
	}

	//--- the objects
	/**
	 * The registry objects of a request's RegistryObjectList, copied, with the classifications
	 * that mark submission sets and folders put into their packages.
	 */
	private Map<String, Element> _read(Element request) throws Failure
	{
		NodeList lists = request.getElementsByTagNameNS("*", "RegistryObjectList");
		if (lists.getLength() == 0)
			throw new Failure("XDSRegistryMetadataError", "no RegistryObjectList");
		Map<String, Element> in = new LinkedHashMap<String, Element>();
		List<Element> marks = new ArrayList<Element>();
		for (Element e : children((Element) lists.item(0), null))
		{
			Element o = (Element) _doc.importNode(e, true);
			if (o.getLocalName().equals("Classification") && o.hasAttribute("classificationNode"))
				marks.add(o);
			else if (o.getAttribute("id").length() == 0)
				throw new Failure("XDSRegistryMetadataError", o.getLocalName() + " without id");
			else
				in.put(o.getAttribute("id"), o);
		}
		for (Element c : marks)
		{
			Element o = in.get(c.getAttribute("classifiedObject"));
			if (o == null)
				throw new Failure("UnresolvedReferenceException", c.getAttribute("classifiedObject"));
			o.appendChild(c);
		}
		return in;
	}

	private static Element _submissionSet(Map<String, Element> in) throws Failure
	{
		Element set = null;
		for (Element o : in.values())
			if (SUBMISSION_SET.equals(_kind(o)))
			{
				if (set != null)
					throw new Failure("XDSRegistryMetadataError", "more than one submission set");
				set = o;
			}
		if (set == null)
			throw new Failure("XDSRegistryMetadataError", "no submission set");
		return set;
	}

	/** The object of the submission or of the registry an association names. */
	private Element _resolve(Map<String, Element> in, String id) throws Failure
	{
		Element o = in.containsKey(id) ? in.get(id) : _objects.get(id);
		if (o == null)
			throw new Failure("UnresolvedReferenceException", id);
		return o;
	}

	private List<Element> _of(String kind)
	{
		List<Element> l = new ArrayList<Element>();
		for (Element o : _objects.values())
			if (kind.equals(_kind(o)))
				l.add(o);
		return l;
	}

	/** DocumentEntry, the submission set or folder node, or the element's name. */
	private static String _kind(Element o)
	{
		if (o == null)
			return null;
		if (o.getLocalName().equals("ExtrinsicObject"))
			return DOCUMENT;
		for (Element c : children(o, "Classification"))
			if (c.hasAttribute("classificationNode"))
				return c.getAttribute("classificationNode");
		return o.getLocalName();
	}

	private static String _patientId(Element o)
	{
		String[] ids = IDS.get(_kind(o));
		return ids == null ? null : externalId(o, ids[0]);
	}

	static String uniqueId(Element o)
	{
		String[] ids = IDS.get(_kind(o));
		return ids == null ? null : externalId(o, ids[1]);
	}

	static String externalId(Element o, String scheme)
	{
		for (Element e : children(o, "ExternalIdentifier"))
			if (scheme.equals(e.getAttribute("identificationScheme")))
				return e.getAttribute("value");
		return null;
	}

	static List<String> slotValues(Element o, String name)
	{
		List<String> values = new ArrayList<String>();
		for (Element s : children(o, "Slot"))
			if (name.equals(s.getAttribute("name")))
			{
				NodeList nl = s.getElementsByTagNameNS("*", "Value");
				for (int i = 0; i < nl.getLength(); i++)
					values.add(nl.item(i).getTextContent().trim());
			}
		return values;
	}

	/** Sets the one value of a slot of the object (first among its children, as ebRIM orders them). */
	static void slot(Element o, String name, String value)
	{
		for (Element s : children(o, "Slot"))
			if (name.equals(s.getAttribute("name")))
				o.removeChild(s);
		Document d = o.getOwnerDocument();
		Element s = d.createElementNS(RIM, "rim:Slot");
		s.setAttribute("name", name);
		s.appendChild(d.createElementNS(RIM, "rim:ValueList")).appendChild(d.createElementNS(RIM, "rim:Value")).setTextContent(value);
		o.insertBefore(s, o.getFirstChild());
	}

	/** The child elements of the local name (all with null). */
	static List<Element> children(Element parent, String name)
	{
		List<Element> l = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || name.equals(n.getLocalName())))
				l.add((Element) n);
		return l;
	}

	private static String _now()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}
}
