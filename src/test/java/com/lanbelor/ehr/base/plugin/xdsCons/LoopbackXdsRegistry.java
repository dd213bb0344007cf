package com.lanbelor.ehr.base.plugin.xdsCons;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An XDS registry (ITI-18 FindDocuments, /reg/b) and repository (ITI-43, /rep/b) on loopback for
 * the consumer's tests, over SOAP 1.2: the registry answers with the document entries of the
 * queried patient id (none for a query without one), the repository with the bytes of the asked unique id, or a Failure with
 * XDSDocumentUniqueIdError.
 */
public class LoopbackXdsRegistry implements AutoCloseable
{
	static final String	RIM		= "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	static final String	RS		= "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	static final String	QUERY	= "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	static final String	XDSB	= "urn:ihe:iti:xds-b:2007";

	/** One stored document. */
	static class Doc
	{
		String	uuid, uniqueId, patientId, sourcePatientId, mimeType, classCode, confidentialityCode;
		byte[]	bytes;
	}

	private final HttpServer		server;
	final Map<String, Doc>			docs		= new LinkedHashMap<String, Doc>();
	final List<String>				actions		= new ArrayList<String>();
	final Map<String, String>		lastSlots	= new LinkedHashMap<String, String>();
	String							lastQueryId;
	/** When set, query answers are a PartialSuccess with this error code (an XCA community missing). */
	String							partialError;

	public LoopbackXdsRegistry() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] answer;
			try
			{
				MimeHeaders headers = new MimeHeaders();
				for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet())
					for (String v : h.getValue())
						headers.addHeader(h.getKey(), v);
				SOAPMessage rq = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(headers, exchange.getRequestBody());
				actions.add(rq.getSOAPHeader().getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "Action").item(0).getTextContent());
				SOAPMessage rsp = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
				if (exchange.getRequestURI().getPath().startsWith("/reg"))
					query(rq, rsp);
				else
					retrieve(rq, rsp);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				rsp.writeTo(out);
				answer = out.toByteArray();
			}
			catch (Exception e)
			{
				answer = e.toString().getBytes();
			}
			exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream os = exchange.getResponseBody())
			{
				os.write(answer);
			}
		});
		server.start();
	}

	public String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public Doc add(String uniqueId, String patientId, String mimeType, String content)
	{
		Doc d = new Doc();
		d.uuid = "urn:uuid:" + java.util.UUID.randomUUID();
		d.uniqueId = uniqueId;
		d.patientId = patientId;
		d.sourcePatientId = patientId;
		d.mimeType = mimeType;
		d.classCode = "11488-4";
		d.bytes = content.getBytes();
		docs.put(uniqueId, d);
		return d;
	}

	private void query(SOAPMessage rq, SOAPMessage rsp) throws Exception
	{
		Element aq = (Element) rq.getSOAPBody().getElementsByTagNameNS(RIM, "AdhocQuery").item(0);
		lastQueryId = aq.getAttribute("id");
		lastSlots.clear();
		NodeList slots = aq.getElementsByTagNameNS(RIM, "Slot");
		for (int i = 0; i < slots.getLength(); i++)
			lastSlots.put(((Element) slots.item(i)).getAttribute("name"), slots.item(i).getTextContent().trim());
		String pid = String.valueOf(lastSlots.get("$XDSDocumentEntryPatientId")).replace("'", "");
		SOAPElement ar = rsp.getSOAPBody().addChildElement("AdhocQueryResponse", "query", QUERY);
		ar.setAttribute("status", partialError == null ? "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success"
		        : "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess");
		if (partialError != null)
		{
			SOAPElement e = ar.addChildElement("RegistryErrorList", "rs", RS).addChildElement("RegistryError", "rs", RS);
			e.setAttribute("errorCode", partialError);
			e.setAttribute("codeContext", "community 1.2.3.77 did not answer");
			e.setAttribute("location", "urn:oid:1.2.3.77");
			e.setAttribute("severity", "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error");
		}
		SOAPElement list = ar.addChildElement("RegistryObjectList", "rim", RIM);
		for (Doc d : docs.values())
		{
			if (!d.patientId.equals(pid))
				continue;
			SOAPElement eo = list.addChildElement("ExtrinsicObject", "rim", RIM);
			eo.setAttribute("id", d.uuid);
			eo.setAttribute("mimeType", d.mimeType);
			eo.setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
			slot(eo, "repositoryUniqueId", "1.2.3.4.5.300");
			slot(eo, "sourcePatientId", d.sourcePatientId);
			SOAPElement c = eo.addChildElement("Classification", "rim", RIM);
			c.setAttribute("classificationScheme", "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a");
			c.setAttribute("nodeRepresentation", d.classCode);
			slot(c, "codingScheme", "2.16.840.1.113883.6.1");
			if (d.confidentialityCode != null)
			{
				c = eo.addChildElement("Classification", "rim", RIM);
				c.setAttribute("classificationScheme", "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f");
				c.setAttribute("nodeRepresentation", d.confidentialityCode);
				slot(c, "codingScheme", "2.16.840.1.113883.5.25");
			}
			extId(eo, "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", d.patientId);
			extId(eo, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab", d.uniqueId);
		}
	}

	private void retrieve(SOAPMessage rq, SOAPMessage rsp) throws Exception
	{
		String uid = rq.getSOAPBody().getElementsByTagNameNS(XDSB, "DocumentUniqueId").item(0).getTextContent();
		Doc d = docs.get(uid);
		SOAPElement r = rsp.getSOAPBody().addChildElement("RetrieveDocumentSetResponse", "xdsb", XDSB);
		SOAPElement status = r.addChildElement("RegistryResponse", "rs", RS);
		if (d == null)
		{
			status.setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure");
			SOAPElement e = status.addChildElement("RegistryErrorList", "rs", RS).addChildElement("RegistryError", "rs", RS);
			e.setAttribute("errorCode", "XDSDocumentUniqueIdError");
			e.setAttribute("codeContext", uid);
			return;
		}
		status.setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success");
		SOAPElement dr = r.addChildElement("DocumentResponse", "xdsb", XDSB);
		dr.addChildElement("RepositoryUniqueId", "xdsb", XDSB).addTextNode("1.2.3.4.5.300");
		dr.addChildElement("DocumentUniqueId", "xdsb", XDSB).addTextNode(uid);
		dr.addChildElement("mimeType", "xdsb", XDSB).addTextNode(d.mimeType);
		dr.addChildElement("Document", "xdsb", XDSB).addTextNode(Base64.getEncoder().encodeToString(d.bytes));
	}

	private static void slot(SOAPElement parent, String name, String value) throws Exception
	{
		SOAPElement s = parent.addChildElement("Slot", "rim", RIM);
		s.setAttribute("name", name);
		s.addChildElement("ValueList", "rim", RIM).addChildElement("Value", "rim", RIM).addTextNode(value);
	}

	private static void extId(SOAPElement parent, String scheme, String value) throws Exception
	{
		SOAPElement e = parent.addChildElement("ExternalIdentifier", "rim", RIM);
		e.setAttribute("identificationScheme", scheme);
		e.setAttribute("value", value);
	}

	@Override
	public void close()
	{
		server.stop(0);
	}
}
