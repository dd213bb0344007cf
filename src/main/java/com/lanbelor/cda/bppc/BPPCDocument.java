package com.lanbelor.cda.bppc;

import com.lanbelor.cda.bppc.data.BPPCPolicy;

import java.util.ArrayList;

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
	 * code as policy set id and the display name as description.
	 */
	public static ArrayList<BPPCPolicy> getBPPCPolicyListFromBPPCDocument(Document xmlBPPCDocument) throws Exception
	{
		ArrayList<BPPCPolicy> objPolicyList = new ArrayList<BPPCPolicy>();
		NodeList objServiceEvents = xmlBPPCDocument.getElementsByTagNameNS("*", "serviceEvent");
		if (objServiceEvents.getLength() == 0) objServiceEvents = xmlBPPCDocument.getElementsByTagName("serviceEvent");
		for (int i = 0; i < objServiceEvents.getLength(); i++)
		{
			for (Node objChild = objServiceEvents.item(i).getFirstChild(); objChild != null; objChild = objChild.getNextSibling())
			{
				String strName = objChild.getLocalName() != null ? objChild.getLocalName() : objChild.getNodeName();
				if (objChild instanceof Element && strName.equals("code"))
				{
					Element elemCode = (Element)objChild;
					BPPCPolicy objPolicy = new BPPCPolicy(elemCode.getAttribute("code"), elemCode.getAttribute("displayName"));
					objPolicy.setCodeSystem(elemCode.getAttribute("codeSystem"));
					objPolicy.setCodeSystemName(elemCode.getAttribute("codeSystemName"));
					objPolicyList.add(objPolicy);
				}
			}
		}
		return objPolicyList;
	}
}
