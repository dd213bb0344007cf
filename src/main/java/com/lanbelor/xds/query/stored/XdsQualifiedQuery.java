/*
 * Builds an ebXML AdhocQueryRequest for a stored query id and sends it through XdsStoredQuery's
 * createMessage and call. Those add the addressing and security headers, and throw on a fault or a
 * Failure status. The result is the AdhocQueryResponse element. Errors of a PartialSuccess answer
 * stay readable through getPartialSuccessErrorList after the call.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.soap.io.SoapEndpoint;

import java.util.Map;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * The registry stored queries (ITI-18, ITI-51; ITI-38 through an initiating gateway): a query id,
 * the community asked and the query's slots, answered with the registry objects found (LeafClass)
 * or their references (ObjectRef).
 */
public class XdsQualifiedQuery extends XdsStoredQuery
{
	/**
	 * Written as the AdhocQuery id attribute; query accepts any other id string as well.
	 */
	public static final String	FIND_DOCUMENTS						= "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
	public static final String	FIND_DOCUMENTS_FOR_MULTIPLE_PATIENTS	= "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f";
	public static final String	FIND_FOLDERS						= "urn:uuid:958f3006-baad-4929-a4de-ff1114824431";
	public static final String	GET_ALL								= "urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3";
	public static final String	GET_DOCUMENTS						= "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4";
	public static final String	GET_FOLDERS							= "urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4";
	public static final String	GET_FOLDER_AND_CONTENTS				= "urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7";
	public static final String	GET_RELATED_DOCUMENTS				= "urn:uuid:d90e5407-b356-4d91-a89f-873917b4b0e6";

	//---
	public XdsQualifiedQuery(SoapEndpoint registry)
	{
		super(registry);
	}

	//---
	/**
	 * Runs the stored query and gives the answer's AdhocQueryResponse. Each slot's values are sent
	 * as they are given (quoted, or a list in brackets, by the caller).
	 */
	public Element query(String queryId, String homeCommunityId, Map<String, String[]> slots, boolean objectRef) throws Exception
	{
		String url = getEndpoint().getEndpoint();
		SOAPMessage msg = createMessage(url, ACTION_QUERY);
		SOAPElement rq = msg.getSOAPBody().addChildElement("AdhocQueryRequest", "query", NS_QUERY);
		SOAPElement opt = rq.addChildElement("ResponseOption", "query", NS_QUERY);
		opt.setAttribute("returnComposedObjects", "true");
		opt.setAttribute("returnType", objectRef ? "ObjectRef" : "LeafClass");
		SOAPElement aq = rq.addChildElement("AdhocQuery", "rim", NS_RIM);
		aq.setAttribute("id", queryId);
		// A null or empty community id leaves the home attribute off entirely, rather than writing
		// an empty one.
		if (homeCommunityId != null && homeCommunityId.length() > 0)
		{
			aq.setAttribute("home", homeCommunityId);
		}
		// Slots follow the map's iteration order, and a null map throws here. Each array entry
		// becomes its own Value element: a key with two strings gives one Slot whose ValueList
		// holds two Value elements, and an empty array gives an empty ValueList.
		for (Map.Entry<String, String[]> slot : slots.entrySet())
		{
			SOAPElement s = aq.addChildElement("Slot", "rim", NS_RIM);
			s.setAttribute("name", slot.getKey());
			SOAPElement vl = s.addChildElement("ValueList", "rim", NS_RIM);
			for (String v : slot.getValue())
			{
				vl.addChildElement("Value", "rim", NS_RIM).addTextNode(v);
			}
		}
		// Searches the whole body, and gives null when the answer has no AdhocQueryResponse.
		return firstElement(call(msg, url).getSOAPBody(), NS_QUERY, "AdhocQueryResponse");
	}
}
