/*
 * STAND-IN for the XDS document registry and repository, the XDS-I imaging document source and the
 * WADO server that the project's XDS parts talk to (no registry serves them as a ready program).
 * Written from this project's callers: 011's XDS source (ITI-41/42 over SOAP 1.2, XDS.a as SOAP 1.1
 * with the documents attached, also its XDS.offline request; ITI-57 and ITI-62), 013's MDM forward,
 * 017's XDS source and XDM import plug-ins and 033's XDS consumer (ITI-18 stored queries, ITI-43,
 * RAD-69, WADO). It keeps in memory what is provided and registered and answers from it, at the
 * paths the shipped ehrbase.ldif names: /registry/a, /registry/b, /registry/update,
 * /registry/delete, /repository/a, /repository/b, and /wado. SOAP 1.1 (XDS.a) is answered in
 * ebRS 2.1, SOAP 1.2 in ebRS 3.0.
 *
 *   java -cp "target/classes:target/lib/*" standin.xds.XdsStandIn [port [repositoryUniqueId]]
 *
 * (8081 and 1.2.3.4.5.300, as ehrbase.ldif names them).
 */
package standin.xds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.xds.XdsRegistry.Failure;

public class XdsStandIn implements AutoCloseable
{
	private static final Logger			_log		= Logger.getLogger(XdsStandIn.class);

	private static final String			RS			= "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	private static final String			RS21		= "urn:oasis:names:tc:ebxml-regrep:registry:xsd:2.1";
	private static final String			QUERY		= "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	private static final String			XDSB		= "urn:ihe:iti:xds-b:2007";
	private static final String			STATUS		= "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:";
	private static final String			PARTIAL		= "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess";
	private static final String			DICOM		= "application/dicom";

	/** A document the repository keeps. */
	private record Doc(String mimeType, byte[] bytes)
	{
	}

	private final HttpServer			_server;
	private final ExecutorService		_threads	= Executors.newFixedThreadPool(4);
	private final String				_repositoryUniqueId;
	private final XdsRegistry			_registry	= new XdsRegistry();
	/** The repository's documents by unique id. */
	private final Map<String, Doc>		_documents	= new ConcurrentHashMap<String, Doc>();

	public static void main(String[] args) throws Exception
	{
		XdsStandIn xds = new XdsStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8081, args.length > 1 ? args[1] : "1.2.3.4.5.300");
		_log.info("XDS registry and repository " + xds._repositoryUniqueId + " at " + xds.url("/registry/b") + " and " + xds.url("/repository/b")
		        + " (XDS.a: .../a), WADO at " + xds.url("/wado"));
	}

	/** Starts the stand-in on the loopback address (port 0: a free one) for the repository unique id. */
	public XdsStandIn(int port, String repositoryUniqueId) throws Exception
	{
		_repositoryUniqueId = repositoryUniqueId;
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/registry/", this::_soap);
		_server.createContext("/repository/", this::_soap);
		_server.createContext("/wado", this::_wado);
		_server.setExecutor(_threads);
		_server.start();
	}

	public int getPort()
	{
		return _server.getAddress().getPort();
	}

	/** The URL of a path of the stand-in, e.g. /repository/b. */
	public String url(String path)
	{
		return "http://localhost:" + getPort() + path;
	}

	@Override
	public void close()
	{
		_server.stop(0);
		_threads.shutdownNow();
	}

	//---
	private void _soap(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		try
		{
			MimeHeaders headers = new MimeHeaders();
			ex.getRequestHeaders().forEach((name, values) -> values.forEach(v -> headers.addHeader(name, v)));
			SOAPMessage rq = MessageFactory.newInstance(SOAPConstants.DYNAMIC_SOAP_PROTOCOL).createMessage(headers, ex.getRequestBody());
			boolean xdsA = SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE.equals(rq.getSOAPPart().getEnvelope().getNamespaceURI());
			SOAPMessage rsp = MessageFactory.newInstance(xdsA ? SOAPConstants.SOAP_1_1_PROTOCOL : SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
			Element body = XdsRegistry.children(rq.getSOAPBody(), null).get(0);
			_log.info(path + " " + body.getLocalName() + ": " + _answer(path, body, rq, xdsA, rsp.getSOAPBody()));
			rsp.saveChanges();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			rsp.writeTo(out);
			_send(ex, 200, rsp.getMimeHeaders().getHeader("Content-Type")[0], out.toByteArray());
		}
		catch (Exception e)
		{
			_log.warn(path + ": " + e, e);
			_send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Handles the request body of the path and writes the answer; gives its outcome. */
	private String _answer(String path, Element body, SOAPMessage rq, boolean xdsA, SOAPElement out) throws Exception
	{
		String name = body.getLocalName();
		boolean registry = path.startsWith("/registry/");
		if (registry && name.equals("AdhocQueryRequest"))
			return _query(body, out);
		if (!registry && name.startsWith("Retrieve"))
			return _retrieve(body, name.equals("RetrieveImagingDocumentSetRequest"), out);
		SOAPElement status = xdsA ? out.addChildElement("RegistryResponse", "rs", RS21) : out.addChildElement("RegistryResponse", "rs", RS);
		try
		{
			if (registry && name.equals("SubmitObjectsRequest") && path.endsWith("/update"))
				_registry.update(body);
			else if (registry && name.equals("SubmitObjectsRequest"))
				_registry.register(body);
			else if (registry && name.equals("RemoveObjectsRequest"))
				_registry.delete(body);
			else if (!registry && name.equals("ProvideAndRegisterDocumentSetRequest"))
				_provide((Element) body.getElementsByTagNameNS("*", "SubmitObjectsRequest").item(0), _inline(body));
			else if (!registry && name.equals("SubmitObjectsRequest"))
				_provide(body, _attached(rq));
			else
				throw new Failure("XDSRegistryError", name + " is not taken at " + path);
			status.setAttribute("status", xdsA ? "Success" : STATUS + "Success");
			return "Success";
		}
		catch (Failure f)
		{
			status.setAttribute("status", xdsA ? "Failure" : STATUS + "Failure");
			_errors(status, xdsA ? RS21 : RS, List.of(f));
			return f.code + " " + f.getMessage();
		}
	}

	/** ITI-18: the objects the stored query finds, or their references. */
	private String _query(Element rq, SOAPElement out) throws Exception
	{
		SOAPElement answer = out.addChildElement("AdhocQueryResponse", "query", QUERY);
		Element aq = (Element) rq.getElementsByTagNameNS("*", "AdhocQuery").item(0);
		NodeList option = rq.getElementsByTagNameNS("*", "ResponseOption");
		boolean refs = option.getLength() > 0 && "ObjectRef".equals(((Element) option.item(0)).getAttribute("returnType"));
		List<Element> found;
		try
		{
			found = _registry.query(aq.getAttribute("id"), XdsRegistry.slots(aq));
			answer.setAttribute("status", STATUS + "Success");
		}
		catch (Failure f)
		{
			found = List.of();
			answer.setAttribute("status", STATUS + "Failure");
			_errors(answer, RS, List.of(f));
		}
		SOAPElement list = answer.addChildElement("RegistryObjectList", "rim", XdsRegistry.RIM);
		for (Element o : found)
		{
			if (refs)
				list.addChildElement("ObjectRef", "rim", XdsRegistry.RIM).setAttribute("id", o.getAttribute("id"));
			else
				list.appendChild(list.getOwnerDocument().importNode(o, true));
		}
		return answer.getAttribute("status").replaceAll(".*:", "") + ", " + found.size() + " found";
	}

	/**
	 * ITI-43 (or RAD-69 for a DICOM instance of the study and series asked for): the documents of
	 * the DocumentRequests; the unknown ones are the errors of a partial success or failure.
	 */
	private String _retrieve(Element rq, boolean imaging, SOAPElement out) throws Exception
	{
		SOAPElement answer = out.addChildElement("RetrieveDocumentSetResponse", "xdsb", XDSB);
		SOAPElement status = answer.addChildElement("RegistryResponse", "rs", RS);
		List<Failure> errors = new ArrayList<Failure>();
		NodeList requests = rq.getElementsByTagNameNS(XDSB, "DocumentRequest");
		for (int i = 0; i < requests.getLength(); i++)
		{
			Element dr = (Element) requests.item(i);
			String repository = _text(dr, "RepositoryUniqueId"), uid = _text(dr, "DocumentUniqueId");
			Doc doc = _documents.get(uid);
			if (!_repositoryUniqueId.equals(repository))
				errors.add(new Failure("XDSUnknownRepositoryId", repository));
			else if (doc == null || imaging && !(DICOM.equals(doc.mimeType()) && _inSeries(doc, dr)))
				errors.add(new Failure("XDSDocumentUniqueIdError", uid));
			else
			{
				SOAPElement d = answer.addChildElement("DocumentResponse", "xdsb", XDSB);
				d.addChildElement("RepositoryUniqueId", "xdsb", XDSB).addTextNode(repository);
				d.addChildElement("DocumentUniqueId", "xdsb", XDSB).addTextNode(uid);
				d.addChildElement("mimeType", "xdsb", XDSB).addTextNode(doc.mimeType());
				// The kept bytes go back inline as Base64 text, not as an MTOM/XOP attachment,
				// which XDS.b retrieve responses use. For RAD-69 the request's
				// TransferSyntaxUIDList is never read, so the instance comes back exactly as it
				// was stored. An XDS-I imaging document source instead returns it in one of the
				// transfer syntaxes asked for.
				d.addChildElement("Document", "xdsb", XDSB).addTextNode(Base64.getEncoder().encodeToString(doc.bytes()));
			}
		}
		int found = requests.getLength() - errors.size();
		status.setAttribute("status", errors.isEmpty() ? STATUS + "Success" : found > 0 ? PARTIAL : STATUS + "Failure");
		_errors(status, RS, errors);
		return found + " of " + requests.getLength() + " found";
	}

	/** True unless the instance names another study or series than the request around dr. */
	private static boolean _inSeries(Doc doc, Element dr)
	{
		try
		{
			DicomInstance dicom = new DicomInstance(doc.bytes());
			Element series = (Element) dr.getParentNode(), study = (Element) series.getParentNode();
			return _same(dicom.string(DicomInstance.SERIES_UID), series.getAttribute("seriesInstanceUID"))
			        && _same(dicom.string(DicomInstance.STUDY_UID), study.getAttribute("studyInstanceUID"));
		}
		catch (IOException e)
		{
			return true;
		}
	}

	private static boolean _same(String kept, String asked)
	{
		return kept == null || asked == null || asked.length() == 0 || kept.equals(asked);
	}

	/**
	 * ITI-41: the documents must match the document entries; they are kept once the entries
	 * (given their size, hash and this repository's unique id) are registered.
	 */
	private void _provide(Element submitObjectsRequest, Map<String, byte[]> sent) throws Exception
	{
		List<String> entries = new ArrayList<String>();
		Map<String, Doc> kept = new HashMap<String, Doc>();
		NodeList eos = submitObjectsRequest.getElementsByTagNameNS("*", "ExtrinsicObject");
		for (int i = 0; i < eos.getLength(); i++)
		{
			Element eo = (Element) eos.item(i);
			byte[] bytes = sent.get(eo.getAttribute("id"));
			if (bytes == null)
				throw new Failure("XDSMissingDocument", "no document for the entry " + eo.getAttribute("id"));
			entries.add(eo.getAttribute("id"));
			StringBuilder hash = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes))
				hash.append(String.format("%02x", b));
			// The size, hash and repositoryUniqueId slots are always written from the received
			// bytes, replacing any values the submitter sent without comparing them. An ITI-41
			// Document Repository instead checks a submitted size or hash against the document and
			// reports a mismatch as an error.
			XdsRegistry.slot(eo, "size", String.valueOf(bytes.length));
			XdsRegistry.slot(eo, "hash", hash.toString());
			XdsRegistry.slot(eo, "repositoryUniqueId", _repositoryUniqueId);
			kept.put(XdsRegistry.uniqueId(eo), new Doc(eo.getAttribute("mimeType"), bytes));
		}
		for (String id : sent.keySet())
			if (!entries.contains(id))
				throw new Failure("XDSMissingDocumentMetadata", "no document entry for the document " + id);
		_registry.register(submitObjectsRequest);
		_documents.putAll(kept);
	}

	/** The documents of an XDS.b request, inline in Base64, by entry UUID. */
	private static Map<String, byte[]> _inline(Element provideAndRegister)
	{
		Map<String, byte[]> docs = new LinkedHashMap<String, byte[]>();
		for (Element d : XdsRegistry.children(provideAndRegister, "Document"))
			docs.put(d.getAttribute("id"), Base64.getMimeDecoder().decode(d.getTextContent().trim()));
		return docs;
	}

	/** The documents attached to an XDS.a request, by their content ids (entry UUIDs). */
	private static Map<String, byte[]> _attached(SOAPMessage rq) throws Exception
	{
		Map<String, byte[]> docs = new LinkedHashMap<String, byte[]>();
		for (Iterator<?> it = rq.getAttachments(); it.hasNext();)
		{
			AttachmentPart part = (AttachmentPart) it.next();
			docs.put(part.getContentId().replaceAll("^<|>$", ""), part.getRawContentBytes());
		}
		return docs;
	}

	private static void _errors(SOAPElement parent, String ns, List<Failure> errors) throws Exception
	{
		if (errors.isEmpty())
			return;
		SOAPElement list = parent.addChildElement("RegistryErrorList", "rs", ns);
		for (Failure f : errors)
		{
			SOAPElement e = list.addChildElement("RegistryError", "rs", ns);
			e.setAttribute("errorCode", f.code);
			e.setAttribute("codeContext", f.getMessage());
			e.setAttribute("location", "XdsStandIn");
			e.setAttribute("severity", RS21.equals(ns) ? "Error" : "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error");
		}
	}

	private static String _text(Element parent, String name)
	{
		NodeList nl = parent.getElementsByTagNameNS(XDSB, name);
		return nl.getLength() == 0 ? null : nl.item(0).getTextContent().trim();
	}

	//---
	/**
	 * WADO (requestType=WADO): the kept DICOM instance objectUID of studyUID and seriesUID, as it
	 * is for contentType=application/dicom, else its first frame as a JPEG of the rows and columns
	 * asked for.
	 */
	private void _wado(HttpExchange ex) throws IOException
	{
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&"))
		{
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		Doc doc = q.get("objectUID") == null ? null : _documents.get(q.get("objectUID"));
		int code = 200;
		String type = "text/plain";
		byte[] body;
		try
		{
			DicomInstance dicom = doc == null || !DICOM.equals(doc.mimeType()) ? null : new DicomInstance(doc.bytes());
			if (!"WADO".equals(q.get("requestType")))
			{
				code = 400;
				body = "requestType must be WADO".getBytes();
			}
			else if (dicom == null || !_same(dicom.string(DicomInstance.STUDY_UID), q.get("studyUID"))
			        || !_same(dicom.string(DicomInstance.SERIES_UID), q.get("seriesUID")))
			{
				code = 404;
				body = "no such DICOM instance".getBytes();
			}
			else if (DICOM.equals(q.get("contentType")))
			{
				type = DICOM;
				body = doc.bytes();
			}
			else
			{
				body = dicom.jpeg(_int(q.get("rows")), _int(q.get("columns")));
				type = "image/jpeg";
			}
		}
		catch (IOException | NumberFormatException e)
		{
			code = e instanceof IOException ? 406 : 400;
			body = String.valueOf(e.getMessage()).getBytes();
		}
		_log.info("/wado " + q.get("objectUID") + ": " + code);
		_send(ex, code, type, body);
	}

	private static int _int(String s)
	{
		return s == null || s.length() == 0 ? 0 : Integer.parseInt(s);
	}

	private static void _send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(body);
		}
	}
}
