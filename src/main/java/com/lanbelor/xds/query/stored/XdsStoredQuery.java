/*
 * Builds each request as a SAAJ message in createMessage, and the public methods fill in the body.
 * call then sends the message, throws on a fault or a Failure status, and records PartialSuccess
 * errors in a field shared by all calls on this object. Retrieve answers go through
 * _readDocuments, which turns each DocumentResponse into bytes taken from inline base64 or from an
 * MTOM attachment. XdsQualifiedQuery reuses createMessage, call and the element helpers for stored
 * queries.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.xds.metadata.DicomSet;
import com.lanbelor.xds.query.DocumentResponse;
import com.lanbelor.xds.query.PartialError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XDS consumer's link to the registry (or gateway) it queries: sends the ebXML requests over SOAP
 * (WS-Addressing, the endpoint's security tokens in a WS-Security header) and reads the answers.
 * Besides the registry's stored queries it retrieves documents (ITI-43) and imaging sets (RAD-69)
 * from the repositories or imaging sources whose URLs the caller finds. Errors of a partly
 * successful answer are kept for getPartialSuccessErrorList; a failed answer throws.
 */
public class XdsStoredQuery
{
	/**
	 * Answers are searched by namespace and local name, so the prefixes a server uses do not
	 * matter.
	 */
	public static final String		NS_RIM				= "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	public static final String		NS_QUERY			= "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	public static final String		NS_RS				= "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	public static final String		NS_XDSB				= "urn:ihe:iti:xds-b:2007";
	public static final String		NS_XDSI				= "urn:ihe:rad:xdsi-b:2009";
	private static final String		NS_WSA				= "http://www.w3.org/2005/08/addressing";
	private static final String		NS_WSSE				= "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private static final String		NS_XOP				= "http://www.w3.org/2004/08/xop/include";

	/**
	 * Compared whole against the status attribute in call. Any other value, Success included,
	 * neither throws nor keeps errors.
	 */
	public static final String		STATUS_FAILURE		= "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";
	public static final String		STATUS_PARTIAL		= "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess";

	public static final String		ACTION_QUERY		= "urn:ihe:iti:2007:RegistryStoredQuery";
	public static final String		ACTION_RETRIEVE		= "urn:ihe:iti:2007:RetrieveDocumentSet";
	public static final String		ACTION_RETRIEVE_IMG	= "urn:ihe:rad:2009:RetrieveImagingDocumentSet";

	private final SoapEndpoint		_endpoint;
	/**
	 * Replaced rather than cleared on every call, so a list handed out earlier keeps its contents.
	 * One field serves all calls on this object.
	 */
	private List<PartialError>		_partialErrors		= new ArrayList<PartialError>();

	//---
	public XdsStoredQuery(SoapEndpoint endpoint)
	{
		_endpoint = endpoint;
	}

	//---
	public SoapEndpoint getEndpoint()
	{
		return _endpoint;
	}

	/**
	 * The errors of the last answer whose status was PartialSuccess; empty otherwise.
	 */
	public List<PartialError> getPartialSuccessErrorList()
	{
		return _partialErrors;
	}

	//---
	/**
	 * ITI-43: the documents of one repository (or, with a home community id, of a responding
	 * gateway) by their unique ids.
	 */
	public List<DocumentResponse> retrieveDocumentSet(String url, String repositoryUniqueId, String[] documentUniqueIds, String homeCommunityId)
	        throws Exception
	{
		SOAPMessage msg = createMessage(url, ACTION_RETRIEVE);
		SOAPElement rq = msg.getSOAPBody().addChildElement("RetrieveDocumentSetRequest", "xdsb", NS_XDSB);
		// Adds one DocumentRequest per id, all sharing the same repository and community; a null
		// array throws.
		for (String uid : documentUniqueIds)
		{
			_addDocumentRequest(rq, homeCommunityId, repositoryUniqueId, uid);
		}
		// Results follow the order of the answer, not the order of the ids asked for.
		return _readDocuments(call(msg, url));
	}

	/**
	 * RAD-69: one DICOM instance of the imaging document source named by the set's retrieve
	 * location UID, in one of the set's transfer syntaxes.
	 */
	public List<DocumentResponse> retrieveImagingDocumentSet(String url, DicomSet set) throws Exception
	{
		SOAPMessage msg = createMessage(url, ACTION_RETRIEVE_IMG);
		SOAPElement rq = msg.getSOAPBody().addChildElement("RetrieveImagingDocumentSetRequest", "xdsi", NS_XDSI);
		SOAPElement study = rq.addChildElement("StudyRequest", "xdsi", NS_XDSI);
		study.setAttribute("studyInstanceUID", set.getStudyInstanceUID());
		SOAPElement series = study.addChildElement("SeriesRequest", "xdsi", NS_XDSI);
		series.setAttribute("seriesInstanceUID", set.getSeriesInstanceUID());
		// The retrieve location UID goes into RepositoryUniqueId, and the SOP instance UID into
		// DocumentUniqueId.
		_addDocumentRequest(series, set.getHomeCommunityID(), set.getRetrieveLocationUID(), set.getSopInstanceUID());
		// This element is written even when the set has no transfer syntaxes, and is then left
		// empty.
		SOAPElement tsList = rq.addChildElement("TransferSyntaxUIDList", "xdsi", NS_XDSI);
		if (set.getTransferSyntaxUIDs() != null)
		{
			for (String ts : set.getTransferSyntaxUIDs())
			{
				tsList.addChildElement("TransferSyntaxUID", "xdsi", NS_XDSI).addTextNode(ts);
			}
		}
		return _readDocuments(call(msg, url));
	}

	//---
	/**
	 * A new SOAP message to the URL with the WS-Addressing headers of the action and, for a secure
	 * endpoint, its tokens.
	 */
	protected SOAPMessage createMessage(String url, String action) throws Exception
	{
		// A null endpoint, or any protocol other than SOAP 1.1, gives a SOAP 1.2 message.
		boolean soap11 = _endpoint != null && "SOAP 1.1 Protocol".equals(_endpoint.getProtocol());
		SOAPMessage msg = MessageFactory.newInstance(soap11 ? SOAPConstants.SOAP_1_1_PROTOCOL : SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		SOAPHeader header = msg.getSOAPHeader();
		SOAPHeaderElement a = header.addHeaderElement(new QName(NS_WSA, "Action", "wsa"));
		// mustUnderstand makes a receiver that cannot process WS-Addressing return a fault instead
		// of ignoring the action.
		a.setMustUnderstand(true);
		a.addTextNode(action);
		header.addHeaderElement(new QName(NS_WSA, "MessageID", "wsa")).addTextNode("urn:uuid:" + UUID.randomUUID());
		SOAPHeaderElement replyTo = header.addHeaderElement(new QName(NS_WSA, "ReplyTo", "wsa"));
		// The anonymous address asks for the answer on the same HTTP connection.
		replyTo.addChildElement("Address", "wsa", NS_WSA).addTextNode(NS_WSA + "/anonymous");
		header.addHeaderElement(new QName(NS_WSA, "To", "wsa")).addTextNode(url);
		// Tokens are deep-imported because a DOM node cannot be appended to another document. With
		// no tokens, no Security header is written.
		if (_endpoint instanceof SoapSecurityEndpoint && ((SoapSecurityEndpoint) _endpoint).getSecurityTokens() != null
		        && ((SoapSecurityEndpoint) _endpoint).getSecurityTokens().length > 0)
		{
			SOAPHeaderElement sec = header.addHeaderElement(new QName(NS_WSSE, "Security", "wsse"));
			sec.setMustUnderstand(true);
			for (Element token : ((SoapSecurityEndpoint) _endpoint).getSecurityTokens())
			{
				sec.appendChild(sec.getOwnerDocument().importNode(token, true));
			}
		}
		// SOAP 1.2 carries the action as a Content-Type parameter; SOAP 1.1 carries it in the
		// quoted SOAPAction header.
		if (!soap11)
		{
			msg.getMimeHeaders().setHeader("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + action + "\"");
		}
		else
		{
			msg.getMimeHeaders().setHeader("SOAPAction", "\"" + action + "\"");
		}
		return msg;
	}

	/**
	 * Sends the message and gives the answer; a SOAP fault or an answer with status Failure throws,
	 * the errors of a PartialSuccess are kept.
	 */
	protected SOAPMessage call(SOAPMessage msg, String url) throws Exception
	{
		// Reset before anything can throw, so a failed call never shows the previous call's
		// errors.
		_partialErrors = new ArrayList<PartialError>();
		// Applies pending MIME header and structure changes before sending.
		msg.saveChanges();
		SOAPConnection con = SOAPConnectionFactory.newInstance().createConnection();
		SOAPMessage rsp;
		try
		{
			rsp = con.call(msg, url);
		}
		finally
		{
			con.close();
		}
		if (rsp.getSOAPBody().hasFault())
		{
			SOAPFault f = rsp.getSOAPBody().getFault();
			// A fault throws with its fault string; any RegistryErrors inside it are not read.
			throw new Exception("SOAP fault from " + url + ": " + f.getFaultString());
		}
		// Only element children count, so leading whitespace is skipped; an empty body leaves the
		// status null.
		Element answer = firstChildElement(rsp.getSOAPBody());
		String status = answer == null ? null : answer.getAttribute("status");
		// AdhocQueryResponse and RegistryResponse carry the status themselves. Any other answer,
		// such as a retrieve response, has it on a nested RegistryResponse. A missing attribute
		// gives an empty string, which matches neither status.
		if (answer != null && !NS_QUERY.equals(answer.getNamespaceURI()) && !NS_RS.equals(answer.getNamespaceURI()))
		{
			Element rr = firstElement(answer, NS_RS, "RegistryResponse");
			status = rr == null ? null : rr.getAttribute("status");
		}
		List<PartialError> errors = new ArrayList<PartialError>();
		// Every RegistryError anywhere in the body is read, but the list is kept only for
		// PartialSuccess.
		NodeList nl = rsp.getSOAPBody().getElementsByTagNameNS(NS_RS, "RegistryError");
		for (int i = 0; i < nl.getLength(); i++)
		{
			Element e = (Element) nl.item(i);
			errors.add(new PartialError(e.getAttribute("errorCode"), e.getAttribute("codeContext"), e.getAttribute("location"), e.getAttribute("severity")));
		}
		if (STATUS_FAILURE.equals(status))
		{
			// For example, a first error with code X1 and context 'bad id' gives a message ending
			// 'failed: X1 bad id'.
			throw new Exception("XDS request to " + url + " failed: " + (errors.isEmpty() ? "no error given" : errors.get(0).getErrorCode() + " " + errors.get(0).getCodeContext()));
		}
		if (STATUS_PARTIAL.equals(status))
		{
			_partialErrors = errors;
		}
		return rsp;
	}

	//---
	protected static Element firstChildElement(Node parent)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				return (Element) n;
			}
		}
		return null;
	}

	protected static Element firstElement(Element parent, String ns, String name)
	{
		NodeList nl = parent.getElementsByTagNameNS(ns, name);
		// Searches all descendants in document order, not only the children, and gives null when
		// none match.
		return nl.getLength() == 0 ? null : (Element) nl.item(0);
	}

	protected static String text(Element parent, String ns, String name)
	{
		Element e = firstElement(parent, ns, name);
		// The text is trimmed, so an empty element gives an empty string rather than null.
		return e == null ? null : e.getTextContent().trim();
	}

	//---
	private void _addDocumentRequest(SOAPElement parent, String homeCommunityId, String repositoryUniqueId, String documentUniqueId) throws Exception
	{
		String prefix = "xdsb";
		SOAPElement dr = parent.addChildElement("DocumentRequest", prefix, NS_XDSB);
		// Children are added in a fixed order, and the community id only when it is non-empty.
		if (homeCommunityId != null && homeCommunityId.length() > 0)
		{
			dr.addChildElement("HomeCommunityId", prefix, NS_XDSB).addTextNode(homeCommunityId);
		}
		dr.addChildElement("RepositoryUniqueId", prefix, NS_XDSB).addTextNode(repositoryUniqueId);
		dr.addChildElement("DocumentUniqueId", prefix, NS_XDSB).addTextNode(documentUniqueId);
	}

	/**
	 * The documents of a retrieve answer; a document sent as an MTOM attachment (xop:Include) is
	 * taken from the attachment of that content id.
	 */
	private List<DocumentResponse> _readDocuments(SOAPMessage rsp) throws Exception
	{
		List<DocumentResponse> docs = new ArrayList<DocumentResponse>();
		// Every DocumentResponse in the body counts, whatever element holds it.
		NodeList nl = rsp.getSOAPBody().getElementsByTagNameNS(NS_XDSB, "DocumentResponse");
		for (int i = 0; i < nl.getLength(); i++)
		{
			Element dr = (Element) nl.item(i);
			Element doc = firstElement(dr, NS_XDSB, "Document");
			// Stays null when there is no Document element, and an entry is still added.
			byte[] bytes = null;
			if (doc != null)
			{
				Element inc = firstElement(doc, NS_XOP, "Include");
				// Inline text is base64, and the MIME decoder accepts line breaks in it. An
				// xop:Include instead points by its href to an attachment.
				bytes = inc == null ? Base64.getMimeDecoder().decode(doc.getTextContent().trim()) : _attachment(rsp, inc.getAttribute("href"));
			}
			// Each field is null when it is absent from this DocumentResponse.
			docs.add(new DocumentResponse(text(dr, NS_XDSB, "RepositoryUniqueId"), text(dr, NS_XDSB, "DocumentUniqueId"), text(dr, NS_XDSB, "HomeCommunityId"),
			        text(dr, NS_XDSB, "mimeType"), bytes));
		}
		return docs;
	}

	private byte[] _attachment(SOAPMessage rsp, String href) throws Exception
	{
		// For example, the href 'cid:a%40b' becomes 'a@b': the cid: prefix is dropped and percent
		// escapes are decoded, so it can be compared with the stored Content-ID.
		String cid = java.net.URLDecoder.decode(href.startsWith("cid:") ? href.substring(4) : href, "UTF-8");
		Iterator<?> it = rsp.getAttachments();
		while (it.hasNext())
		{
			AttachmentPart ap = (AttachmentPart) it.next();
			// Surrounding angle brackets are stripped, so '<a@b>' matches. A part with no
			// Content-ID becomes an empty string.
			String id = ap.getContentId() == null ? "" : ap.getContentId().replaceAll("^<|>$", "");
			if (id.equals(cid))
			{
				// getRawContent gives the bytes without a DataContentHandler turning them into an
				// object; the stream is closed after copying.
				try (InputStream in = ap.getRawContent())
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					in.transferTo(out);
					return out.toByteArray();
				}
			}
		}
		// Throws, naming the href, when no attachment matches.
		throw new Exception("no attachment " + href + " in the answer");
	}
}
