/*
 * Talks to the policy repository over HTTP and builds the XACML documents it exchanges.
 * createPolicySetId derives the patient's ID, and createPolicySet wraps policy sets under it. The
 * session store keeps the document until submitPolicy or updatePolicy sends it, and
 * retrievePolicySet reads one back. Every request goes through open, which needs setRepositoryUrl
 * to have been called, and through check, which turns a non-2xx status into an exception.
 */
package com.lanbelor.ehr.base.plugin.pap.utilities;

import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Client of the policy repository, which keeps XACML policy sets by PolicySetId over HTTP:
 * GET &lt;url&gt;/policySets/&lt;id&gt; gives the policy set (404 when there is none), POST &lt;url&gt;/policySets
 * adds one, PUT &lt;url&gt;/policySets/&lt;id&gt; replaces it. The caller's identity assertion, where there
 * is one, goes Base64-encoded in the header "X-Identity-Assertion". Also keeps policy sets in
 * the session and makes the patient's policy set and its ID.
 */
public class PapUtilities
{
	/**
	 * Namespace of every element that createPolicySet makes.
	 */
	private static final String XACML_NS = "urn:oasis:names:tc:xacml:2.0:policy:schema:os";

	/**
	 * Static and shared by all sessions. It is null until setRepositoryUrl is called, and while it
	 * is null or empty every request fails in open.
	 */
	private static String _repositoryUrl;
	/**
	 * Keys are weak, so a session's policy sets go away once nothing else references the session.
	 * Every access synchronizes on this map because WeakHashMap is not thread-safe.
	 */
	private static final Map<EhrSessionBase, HashMap<String, Document>> _sessionStore =
		new WeakHashMap<EhrSessionBase, HashMap<String, Document>>();

	/** The policy repository's base URL (the PAP plug-in setting policyRepositoryUrl). */
	public static void setRepositoryUrl(String strUrl)
	{
		// Used as given: open appends /policySets directly to it.
		_repositoryUrl = strUrl;
	}

	/**
	 * The ID of the patient's policy set: prefix, then (with useOrgId) the OID of the user's login
	 * organisation and the delimiter, then the patient ID of the domain usedPid (else the XDS
	 * submit ID), the delimiter and the domain. With b64 all but the prefix is Base64-encoded.
	 */
	public static String createPolicySetId(Transaction objTrans, EhrPatientClientDto objPatient, EhrSessionBase objSession,
		String strPrefix, String strUsedPid, String strDelimiter, boolean bolUseOrgId, boolean bolB64) throws Exception
	{
		// Searches all of the patient's IDs for one whose assigning authority equals strUsedPid.
		// If several match, the last one is kept.
		EhrPIDClientDto objPid = null;
		if(objPatient.getPid() != null)
		{
			for(EhrPIDClientDto objCandidate : objPatient.getPid())
			{
				if(objCandidate.getDomain() != null && strUsedPid != null
					&& strUsedPid.equals(objCandidate.getDomain().getAuthUniversalID()))
				{
					objPid = objCandidate;
				}
			}
		}
		if(objPid == null)
		{
			// A null strUsedPid never matches, so in that case the XDS submit ID is always used.
			objPid = objPatient.getXDSPIDForSubmit();
		}
		if(objPid == null)
		{
			throw new Exception("Patient has no ID of domain '" + strUsedPid + "' for the PolicySetId.");
		}
		// A null delimiter joins the parts with nothing between them.
		String strDelim = strDelimiter != null ? strDelimiter : "";
		// Example with delimiter ^: patient ID 123 in domain 1.2.3 gives 123^1.2.3. With useOrgId
		// and organisation OID 9.8 it becomes 9.8^123^1.2.3, and with prefix P- and no Base64 the
		// result is P-9.8^123^1.2.3.
		String strId = objPid.getPatientID() + strDelim + objPid.getDomain().getAuthUniversalID();
		if(bolUseOrgId)
		{
			// Needs the JalriRoPlugin in the session and a logged-in user. The cast throws
			// ClassCastException if the session returns another plug-in type.
			SpiritOrganisationClientDto objOrg = ((JalriRoPluginAccess) objSession.getPluginAccess("JalriRoPlugin"))
				.getLoggedInUser().getUser().getLoginOrganisation();
			if(objOrg == null)
			{
				throw new Exception("User has no login organisation for the PolicySetId.");
			}
			strId = objOrg.getOid() + strDelim + strId;
		}
		if(bolB64)
		{
			// Encodes the UTF-8 bytes of everything built so far, so the prefix stays readable.
			// The result is standard Base64, whose + / = characters URLEncoder later
			// percent-encodes in retrieve and update URLs.
			strId = Base64.getEncoder().encodeToString(strId.getBytes(StandardCharsets.UTF_8));
		}
		return (strPrefix != null ? strPrefix : "") + strId;
	}

	/** The policy set of the ID from the repository; null when it has none. */
	public static Element retrievePolicySet(String strPolicySetId, Transaction objTrans) throws Exception
	{
		// The ID is URL-encoded as one path segment using form encoding, so a space becomes +. No
		// identity assertion is sent on reads.
		HttpURLConnection objConn = open("/" + URLEncoder.encode(strPolicySetId, "UTF-8"), "GET", null);
		int intStatus = objConn.getResponseCode();
		objTrans.addFine("retrievePolicySet: " + strPolicySetId + " -> HTTP " + intStatus);
		// 404 is the only status treated as "no policy set". It is tested before check, which
		// would otherwise throw.
		if(intStatus == HttpURLConnection.HTTP_NOT_FOUND)
		{
			return null;
		}
		check(objConn, intStatus);
		// Returns the root element of a freshly parsed document. A caller that adds it to another
		// document must import it, as createPolicySet does.
		try(InputStream in = objConn.getInputStream())
		{
			return parse(in).getDocumentElement();
		}
	}

	public static void submitPolicy(Transaction objTrans, Element elemAssertion, Document xmlPolicySet) throws Exception
	{
		// Posts to the collection path with no ID in the URL; the ID travels only in the
		// document's PolicySetId attribute.
		send("", "POST", elemAssertion, xmlPolicySet, objTrans);
	}

	public static void updatePolicy(Transaction objTrans, Element elemAssertion, Document xmlPolicySet) throws Exception
	{
		// The URL ID is read from the root's PolicySetId attribute, so the document must carry the
		// ID it is stored under. A missing attribute gives an empty string and a PUT to
		// /policySets/.
		send("/" + URLEncoder.encode(xmlPolicySet.getDocumentElement().getAttribute("PolicySetId"), "UTF-8"),
			"PUT", elemAssertion, xmlPolicySet, objTrans);
	}

	/**
	 * The patient's policy set: the given policy sets under one of the ID, algorithm and description.
	 */
	public static Document createPolicySet(Transaction objTrans, Element[] elemPolicySets, String strPolicySetId,
		String strCombiningAlg, String strDescription) throws Exception
	{
		// Namespace-aware, so that createElementNS gives real XACML-namespaced elements.
		DocumentBuilderFactory objFactory = DocumentBuilderFactory.newInstance();
		objFactory.setNamespaceAware(true);
		Document xmlDoc = objFactory.newDocumentBuilder().newDocument();
		// Builds the root layout: PolicySet with its ID and algorithm attributes, an optional
		// Description, an empty Target, then the given policy sets in array order.
		Element elemRoot = xmlDoc.createElementNS(XACML_NS, "PolicySet");
		elemRoot.setAttribute("PolicySetId", strPolicySetId);
		elemRoot.setAttribute("PolicyCombiningAlgId", strCombiningAlg);
		xmlDoc.appendChild(elemRoot);
		if(strDescription != null)
		{
			elemRoot.appendChild(xmlDoc.createElementNS(XACML_NS, "Description")).setTextContent(strDescription);
		}
		// Description comes before Target, which keeps the element order that the XACML schema
		// requires.
		elemRoot.appendChild(xmlDoc.createElementNS(XACML_NS, "Target"));
		for(Element elemPolicySet : elemPolicySets)
		{
			// importNode with deep copying adds a copy of each element to this document and leaves
			// the sources in their own documents. An empty array gives a policy set with nothing
			// after the target.
			elemRoot.appendChild(xmlDoc.importNode(elemPolicySet, true));
		}
		return xmlDoc;
	}

	//---SESSION---
	public static void storePolicySetToSession(EhrSessionBase objSession, Transaction objTrans, String strId, Document xmlPolicySet)
	{
		// Replaces any document stored earlier under the same ID for this session.
		synchronized(_sessionStore)
		{
			_sessionStore.computeIfAbsent(objSession, s -> new HashMap<String, Document>()).put(strId, xmlPolicySet);
		}
	}

	/**
	 * Unlike retrievePolicySet, a missing entry throws instead of returning null.
	 */
	public static Document getPolicySetFromSession(EhrSessionBase objSession, Transaction objTrans, String strId) throws Exception
	{
		synchronized(_sessionStore)
		{
			HashMap<String, Document> objMap = _sessionStore.get(objSession);
			Document xmlPolicySet = objMap != null ? objMap.get(strId) : null;
			if(xmlPolicySet == null)
			{
				throw new Exception("PolicySet '" + strId + "' is not in the session.");
			}
			return xmlPolicySet;
		}
	}

	/**
	 * Removing an ID that is not stored does nothing.
	 */
	public static void removePolicySetToSession(EhrSessionBase objSession, Transaction objTrans, String strId)
	{
		synchronized(_sessionStore)
		{
			HashMap<String, Document> objMap = _sessionStore.get(objSession);
			if(objMap != null)
			{
				objMap.remove(strId);
			}
		}
	}

	//---HTTP---
	private static void send(String strPath, String strMethod, Element elemAssertion, Document xmlPolicySet, Transaction objTrans) throws Exception
	{
		// The assertion header is set inside open, before any output is written, since request
		// headers cannot change once the body has started.
		HttpURLConnection objConn = open(strPath, strMethod, elemAssertion);
		objConn.setDoOutput(true);
		objConn.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
		try(OutputStream out = objConn.getOutputStream())
		{
			// The stream is closed before the status is read, which completes the request body.
			out.write(serialize(xmlPolicySet));
		}
		// getResponseCode sends the request if needed and waits for the answer.
		int intStatus = objConn.getResponseCode();
		objTrans.addFine(strMethod + " PolicySet " + xmlPolicySet.getDocumentElement().getAttribute("PolicySetId") + " -> HTTP " + intStatus);
		check(objConn, intStatus);
	}

	private static HttpURLConnection open(String strPath, String strMethod, Element elemAssertion) throws Exception
	{
		if(_repositoryUrl == null || _repositoryUrl.equals(""))
		{
			throw new Exception("No policy repository URL configured.");
		}
		// Only builds the connection; nothing is sent until the output is opened or the response
		// code is read.
		HttpURLConnection objConn = (HttpURLConnection) new URL(_repositoryUrl + "/policySets" + strPath).openConnection();
		objConn.setRequestMethod(strMethod);
		if(elemAssertion != null)
		{
			// The whole assertion element is serialized to XML bytes and Base64-encoded so it fits
			// in one header line.
			objConn.setRequestProperty("X-Identity-Assertion", Base64.getEncoder().encodeToString(serialize(elemAssertion)));
		}
		return objConn;
	}

	private static void check(HttpURLConnection objConn, int intStatus) throws Exception
	{
		// Integer division groups statuses by hundreds: 201 or 204 pass, while 302, 400, 404 and
		// 500 throw.
		if(intStatus / 100 != 2)
		{
			throw new Exception("Policy repository answered HTTP " + intStatus + " " + objConn.getResponseMessage());
		}
	}

	static Document parse(InputStream in) throws Exception
	{
		// Namespace-aware so that XACML elements keep their namespace. External entities and
		// external DTD loading are switched off, so parsing a document cannot pull in other
		// resources.
		DocumentBuilderFactory objFactory = DocumentBuilderFactory.newInstance();
		objFactory.setNamespaceAware(true);
		objFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		objFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		objFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return objFactory.newDocumentBuilder().parse(in);
	}

	private static byte[] serialize(Node node) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A default Transformer writes the node as it is, with an XML declaration, in its default
		// UTF-8 encoding, which matches the Content-Type that send declares.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
		return out.toByteArray();
	}
}
