/*
 * Stand-in for the IHE RFD form manager, form receiver and form archiver that 006's forms plug-in
 * (FormHandler) calls over SOAP 1.2 with WS-Addressing: <base>/rfd/manager takes ITI-34 Retrieve
 * Form, /rfd/receiver ITI-35 Submit Form and /rfd/archiver ITI-36 Archive Form (another action at an
 * endpoint, or a request 006's XmlConverter cannot read, gets a SOAP fault). The forms are the files
 * of a folder, the form ID being the file name without its extension: retrieve answers with the
 * form itself (Structured when it is XML, else Unstructured) when the request asks for an encoded
 * response, else with its URL at <base>/rfd/forms/<file> (served from the folder, with the
 * request's archiveURL as query parameter); an unknown form ID gets responseCode 400. Submitted and
 * archived documents are kept as files in the subfolders receiver/ and archiver/ of a second folder.
 * Start: RfdStandIn [port [formFolder [keptFolder]]] (8090, src/main/resources/rfd/forms, target/rfd).
 */
package standin.rfd;

import com.lanbelor.ehr.base.plugin.forms.converter.XmlConverter;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RfdStandIn
{
	private static final String	WSA	= "http://www.w3.org/2005/08/addressing";

	private final HttpServer	_server;
	private final File			_forms;
	private final File			_kept;

	/** Serves on localhost at the port (0: a free one), forms from formFolder, keeping into keptFolder. */
	public RfdStandIn(int port, File formFolder, File keptFolder) throws IOException
	{
		_forms = formFolder;
		_kept = keptFolder;
		_server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		_server.createContext("/rfd/", this::handle);
		_server.start();
	}

	public int getPort()
	{
		return _server.getAddress().getPort();
	}

	public void stop()
	{
		_server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		RfdStandIn rfd = new RfdStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
			new File(args.length > 1 ? args[1] : "src/main/resources/rfd/forms"), new File(args.length > 2 ? args[2] : "target/rfd"));
		System.out.println("RfdStandIn: http://localhost:" + rfd.getPort() + "/rfd/manager, /rfd/receiver, /rfd/archiver; forms from "
			+ rfd._forms.getAbsolutePath() + ", kept in " + rfd._kept.getAbsolutePath());
	}

	//---
	private void handle(HttpExchange ex) throws IOException
	{
		String endpoint = ex.getRequestURI().getPath().substring("/rfd/".length());
		if (endpoint.startsWith("forms/"))
		{
			File form = new File(_forms, endpoint.substring("forms/".length()));
			byte[] bytes = form.isFile() && form.getParentFile().equals(_forms) ? Files.readAllBytes(form.toPath()) : null;
			if (bytes != null)
			{
				ex.getResponseHeaders().add("Content-Type", contentType(form));
			}
			ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
			ex.getResponseBody().write(bytes == null ? new byte[0] : bytes);
			ex.close();
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int status = 200;
		try
		{
			MimeHeaders headers = new MimeHeaders();
			headers.addHeader("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			MessageFactory mf = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
			SOAPMessage out = mf.createMessage();
			try
			{
				SOAPMessage in = mf.createMessage(headers, ex.getRequestBody());
				String action = addressing(in, "Action");
				Element body = in.getSOAPBody();
				XmlConverter conv = new XmlConverter();
				Document answer;
				if (endpoint.equals("manager") && "urn:ihe:iti:2007:RetrieveForm".equals(action))
				{
					answer = retrieve(conv, conv.createRetrieveFormRq(body), ex.getRequestHeaders().getFirst("Host"));
				}
				else if (endpoint.equals("receiver") && "urn:ihe:iti:2007:SubmitForm".equals(action))
				{
					SubmitFormRsp rsp = new SubmitFormRsp();
					keep(endpoint, conv.createSubmitFormRq(body).getDocument());
					rsp.setResponseCode("200");
					answer = conv.createSubmitFormRsp(rsp);
				}
				else if (endpoint.equals("archiver") && "urn:ihe:iti:2007:ArchiveForm".equals(action))
				{
					ArchiveFormRsp rsp = new ArchiveFormRsp();
					keep(endpoint, conv.createArchiveFormRq(body).getDocument());
					rsp.setResponseCode("200");
					answer = conv.createArchiveFormRsp(rsp);
				}
				else
				{
					throw new SOAPException("The action " + action + " is not served at /rfd/" + endpoint);
				}
				// WS-Addressing To and ReplyTo are neither checked nor honoured. The response
				// always goes back on the same HTTP exchange, carrying only Action and RelatesTo,
				// even when a ReplyTo asks for a reply elsewhere.
				out.getSOAPHeader().addHeaderElement(new QName(WSA, "Action", "wsa")).addTextNode(action + "Response");
				String messageId = addressing(in, "MessageID");
				if (messageId != null)
				{
					out.getSOAPHeader().addHeaderElement(new QName(WSA, "RelatesTo", "wsa")).addTextNode(messageId);
				}
				out.getSOAPBody().appendChild(out.getSOAPPart().importNode(answer.getDocumentElement(), true));
			}
			catch (Exception e)
			{
				out.getSOAPBody().addFault(e instanceof IOException ? SOAPConstants.SOAP_RECEIVER_FAULT : SOAPConstants.SOAP_SENDER_FAULT,
					String.valueOf(e.getMessage()));
				status = 500;
			}
			out.saveChanges();
			out.writeTo(bytes);
		}
		catch (SOAPException e)
		{
			throw new IOException(e);
		}
		ex.getResponseHeaders().add("Content-Type", SOAPConstants.SOAP_1_2_CONTENT_TYPE + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.size());
		ex.getResponseBody().write(bytes.toByteArray());
		ex.close();
	}

	private static String addressing(SOAPMessage in, String name) throws SOAPException
	{
		NodeList list = in.getSOAPHeader() == null ? null : in.getSOAPHeader().getElementsByTagNameNS(WSA, name);
		return list == null || list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	/**
	 * The form of the asked ID: as URL, or itself for an encoded response; responseCode 400 when
	 * the folder has no such form.
	 */
	private Document retrieve(XmlConverter conv, RetrieveFormRq rq, String host) throws Exception
	{
		// The request's context and prepopulation data are not used, so every request for a form
		// ID gets the same file unchanged. An RFD form manager may instead fill the form in from
		// that data.
		RetrieveFormRsp rsp = new RetrieveFormRsp();
		File[] forms = _forms.listFiles((dir, name) -> name.replaceFirst("\\.[^.]*$", "").equals(rq.getFormID()));
		if (forms == null || forms.length == 0)
		{
			rsp.setResponseCode("400");
			return conv.createRetrieveFormRsp(rsp);
		}
		rsp.setResponseCode("200");
		rsp.setContentType(contentType(forms[0]));
		if (!rq.isEncodedResponse())
		{
			String archive = rq.getArchiverURL();
			rsp.setURL("http://" + host + "/rfd/forms/" + URLEncoder.encode(forms[0].getName(), "UTF-8")
				+ (archive == null || archive.isEmpty() ? "" : "?archiveURL=" + URLEncoder.encode(archive, "UTF-8")));
			return conv.createRetrieveFormRsp(rsp);
		}
		rsp.setForm(Files.readAllBytes(forms[0].toPath()));
		try
		{
			return conv.createRetrieveFormRsp(rsp);
		}
		catch (org.xml.sax.SAXException notXml)
		{
			rsp.setB64Encoded(true);
			return conv.createRetrieveFormRsp(rsp);
		}
	}

	private void keep(String endpoint, byte[] document) throws IOException
	{
		File folder = new File(_kept, endpoint);
		folder.mkdirs();
		File file = File.createTempFile("form-", ".xml", folder);
		Files.write(file.toPath(), document);
		System.out.println("RfdStandIn: kept " + file.getPath());
	}

	private static String contentType(File form)
	{
		String type = URLConnection.getFileNameMap().getContentTypeFor(form.getName());
		return type != null ? type : "application/octet-stream";
	}
}
