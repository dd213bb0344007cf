package com.lanbelor.xds;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XDS registry and repository on loopback for the tests: it reads the SOAP request (SOAP 1.1
 * with attachments or SOAP 1.2), keeps its action, its security header and the documents it
 * carries, and answers with a RegistryResponse: Failure with XDSMissingDocument or
 * XDSMissingDocumentMetadata when documents and document entries do not match, else Success.
 */
public class LoopbackXdsRepository implements AutoCloseable {
	public static final String RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";

	private final HttpServer server;
	public final List<String> actions = new ArrayList<String>();
	public final List<String> paths = new ArrayList<String>();
	public final List<String> bodies = new ArrayList<String>();
	public final Map<String, byte[]> documents = new LinkedHashMap<String, byte[]>();
	public Element lastBody;
	public boolean lastHadAssertion;
	/** Answer with the bare status of ebRS 2.1 (XDS.a), "Success" or "Failure". */
	public boolean ebRS21;

	public LoopbackXdsRepository() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] answer;
			String type;
			try {
				paths.add(exchange.getRequestURI().getPath());
				MimeHeaders headers = new MimeHeaders();
				for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
					for (String v : h.getValue()) {
						headers.addHeader(h.getKey(), v);
					}
				}
				SOAPMessage rq = MessageFactory.newInstance(SOAPConstants.DYNAMIC_SOAP_PROTOCOL).createMessage(headers, exchange.getRequestBody());
				boolean soap12 = SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(rq.getSOAPPart().getEnvelope().getNamespaceURI());
				SOAPMessage rsp = MessageFactory.newInstance(soap12 ? SOAPConstants.SOAP_1_2_PROTOCOL : SOAPConstants.SOAP_1_1_PROTOCOL).createMessage();
				SOAPElement status = rsp.getSOAPBody().addChildElement("RegistryResponse", "rs", RS);
				String error = handle(rq);
				status.setAttribute("status", (ebRS21 ? "" : "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:") + (error == null ? "Success" : "Failure"));
				if (error != null) {
					SOAPElement e = status.addChildElement("RegistryErrorList", "rs", RS).addChildElement("RegistryError", "rs", RS);
					e.setAttribute("errorCode", error);
					e.setAttribute("codeContext", "checked by the loopback repository");
					e.setAttribute("severity", "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error");
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				rsp.writeTo(out);
				answer = out.toByteArray();
				type = soap12 ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
			} catch (Exception e) {
				answer = e.toString().getBytes();
				type = "text/plain";
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(answer);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private synchronized String handle(SOAPMessage rq) throws Exception {
		String action = null;
		lastHadAssertion = false;
		NodeList headers = rq.getSOAPHeader() == null ? null : rq.getSOAPHeader().getChildNodes();
		for (int i = 0; headers != null && i < headers.getLength(); i++) {
			Node h = headers.item(i);
			if ("Action".equals(h.getLocalName())) {
				action = h.getTextContent().trim();
			}
			if ("Security".equals(h.getLocalName()) && h instanceof Element) {
				lastHadAssertion = ((Element) h).getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion").getLength() > 0;
			}
		}
		actions.add(action);
		Element body = (Element) rq.getSOAPBody().getElementsByTagNameNS("*", "*").item(0);
		lastBody = body;
		bodies.add(body.getLocalName());

		Map<String, byte[]> sent = new LinkedHashMap<String, byte[]>();
		if ("ProvideAndRegisterDocumentSetRequest".equals(body.getLocalName())) {
			NodeList docs = body.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "Document");
			for (int i = 0; i < docs.getLength(); i++) {
				Element d = (Element) docs.item(i);
				sent.put(d.getAttribute("id"), Base64.getMimeDecoder().decode(d.getTextContent()));
			}
		}
		Iterator<?> parts = rq.getAttachments();
		while (parts.hasNext()) {
			AttachmentPart part = (AttachmentPart) parts.next();
			sent.put(part.getContentId().replaceAll("[<>]", ""), readAll(part.getRawContent()));
		}
		List<String> entries = new ArrayList<String>();
		NodeList eos = body.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "ExtrinsicObject");
		for (int i = 0; i < eos.getLength(); i++) {
			entries.add(((Element) eos.item(i)).getAttribute("id"));
		}
		if (!"RemoveObjectsRequest".equals(body.getLocalName()) && !"urn:ihe:iti:2010:UpdateDocumentSet".equals(action)) {
			boolean withDocuments = "ProvideAndRegisterDocumentSetRequest".equals(body.getLocalName()) || !sent.isEmpty();
			for (String id : entries) {
				if (withDocuments && !sent.containsKey(id)) {
					return "XDSMissingDocument";
				}
			}
			for (String id : sent.keySet()) {
				if (!entries.contains(id)) {
					return "XDSMissingDocumentMetadata";
				}
			}
		}
		documents.putAll(sent);
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
