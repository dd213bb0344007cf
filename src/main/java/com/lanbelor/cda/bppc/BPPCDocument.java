/*
 * Builds the consent policy list from a parsed document. Each serviceEvent element is scanned for
 * its code and effectiveTime children, and the event's dates are copied onto every policy found in
 * that event. Events are handled in document order and their policies are appended in the same
 * order.
 */
package com.lanbelor.cda.bppc;

import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.cda.utilities.DateTimeUtilities;

import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a BPPC consent document.
 */
public class BPPCDocument
{
	/**
	 * The consent policies of the document: one per documentationOf/serviceEvent/code, with the
	 * code as policy set id, the display name as description and the serviceEvent's effectiveTime
	 * low and high as validity period.
	 */
	public static ArrayList<BPPCPolicy> getBPPCPolicyListFromBPPCDocument(Document xmlBPPCDocument) throws Exception
	{
		ArrayList<BPPCPolicy> objPolicyList = new ArrayList<BPPCPolicy>();
		// The namespace wildcard finds serviceEvent in any namespace, but only in a
		// namespace-aware DOM.
		NodeList objServiceEvents = xmlBPPCDocument.getElementsByTagNameNS("*", "serviceEvent");
		// Fallback for a DOM parsed without namespace awareness, where getElementsByTagNameNS
		// finds nothing.
		if (objServiceEvents.getLength() == 0) objServiceEvents = xmlBPPCDocument.getElementsByTagName("serviceEvent");
		for (int i = 0; i < objServiceEvents.getLength(); i++)
		{
			// Policies are collected per event and dated only after all children are read, because
			// effectiveTime may come after the code elements.
			ArrayList<BPPCPolicy> objEventPolicies = new ArrayList<BPPCPolicy>();
			// Reset for each event, so one event's dates never reach another event's policies.
			Date objFrom = null;
			Date objTo = null;
			for (Node objChild = objServiceEvents.item(i).getFirstChild(); objChild != null; objChild = objChild.getNextSibling())
			{
				// getLocalName is null in a DOM that is not namespace-aware, so the plain node
				// name is used instead.
				String strName = objChild.getLocalName() != null ? objChild.getLocalName() : objChild.getNodeName();
				if (objChild instanceof Element && strName.equals("code"))
				{
					Element elemCode = (Element)objChild;
					// Per DOM, a missing attribute reads as an empty string, not null.
					BPPCPolicy objPolicy = new BPPCPolicy(elemCode.getAttribute("code"), elemCode.getAttribute("displayName"));
					objPolicy.setCodeSystem(elemCode.getAttribute("codeSystem"));
					objPolicy.setCodeSystemName(elemCode.getAttribute("codeSystemName"));
					objEventPolicies.add(objPolicy);
				}
				else if (objChild instanceof Element && strName.equals("effectiveTime"))
				{
					// the validity period of the consent: effectiveTime/low and high
					for (Node objTime = objChild.getFirstChild(); objTime != null; objTime = objTime.getNextSibling())
					{
						String strTime = objTime.getLocalName() != null ? objTime.getLocalName() : objTime.getNodeName();
						// An empty value gives null from DateTimeUtilities.getDate, so a missing
						// low or high leaves that end open.
						if (objTime instanceof Element && strTime.equals("low")) objFrom = DateTimeUtilities.getDate(((Element)objTime).getAttribute("value"));
						if (objTime instanceof Element && strTime.equals("high")) objTo = DateTimeUtilities.getDate(((Element)objTime).getAttribute("value"));
					}
				}
			}
			for (BPPCPolicy objPolicy : objEventPolicies)
			{
				objPolicy.setEffectiveDateFrom(objFrom);
				objPolicy.setEffectiveDateTo(objTo);
			}
			// An event without a code element adds nothing, even when it has an effectiveTime.
			objPolicyList.addAll(objEventPolicies);
		}
		return objPolicyList;
	}
}
