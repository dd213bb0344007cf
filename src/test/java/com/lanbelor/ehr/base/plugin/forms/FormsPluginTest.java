package com.lanbelor.ehr.base.plugin.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Against a form manager, receiver and archiver on one loopback HTTP server answering SOAP 1.2:
 * the manager gives form "inline" as content, "broken" as a SOAP fault and any other as URL.
 */
public class FormsPluginTest
{
	private static final String	RFD	= "urn:ihe:iti:rfd:2007";
	private static HttpServer	rfd;
	private static Element		lastRequest;
	private static String		lastAction;
	private static FormsPluginAccess	forms;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		rfd = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		rfd.createContext("/rfd/", FormsPluginTest::answer);
		rfd.start();
		String base = "http://localhost:" + rfd.getAddress().getPort() + "/rfd/";
		EhrBaseFixture.settings.setProperty("FormsPlugin/RFD/General/FormManagerURL", base + "manager");
		EhrBaseFixture.settings.setProperty("FormsPlugin/RFD/General/FormReceiverURL", base + "receiver");
		EhrBaseFixture.settings.setProperty("FormsPlugin/RFD/General/FormArchiverURL", base + "archiver");
		forms = (FormsPluginAccess) new EhrSessionBase(new StandInUser(EhrBaseFixture.settings)).getPluginAccess("FormsPlugin");
	}

	@AfterClass
	public static void stop()
	{
		rfd.stop(0);
	}

	private static void answer(HttpExchange ex)
	{
		try
		{
			MimeHeaders headers = new MimeHeaders();
			headers.addHeader("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			MessageFactory mf = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
			SOAPMessage in = mf.createMessage(headers, ex.getRequestBody());
			lastRequest = (Element) in.getSOAPBody().getFirstChild();
			lastAction = in.getSOAPHeader().getElementsByTagNameNS("http://www.w3.org/2005/08/addressing", "Action").item(0).getTextContent();
			SOAPMessage out = mf.createMessage();
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("manager"))
			{
				String formId = lastRequest.getElementsByTagNameNS(RFD, "formID").item(0).getTextContent();
				if ("broken".equals(formId))
				{
					out.getSOAPBody().addFault(SOAPConstants.SOAP_RECEIVER_FAULT, "unknown form");
				}
				else
				{
					Element rsp = out.getSOAPBody().addChildElement("RetrieveFormResponse", "rfd", RFD);
					Element form = (Element) rsp.appendChild(rsp.getOwnerDocument().createElementNS(RFD, "rfd:form"));
					if ("inline".equals(formId))
					{
						Element structured = (Element) form.appendChild(rsp.getOwnerDocument().createElementNS(RFD, "rfd:Structured"));
						structured.appendChild(rsp.getOwnerDocument().createElementNS("http://www.w3.org/1999/xhtml", "html")).setTextContent("the form");
					}
					else
					{
						form.appendChild(rsp.getOwnerDocument().createElementNS(RFD, "rfd:URL")).setTextContent("http://forms.test/" + formId);
					}
					rsp.appendChild(rsp.getOwnerDocument().createElementNS(RFD, "rfd:contentType")).setTextContent("text/html");
					rsp.appendChild(rsp.getOwnerDocument().createElementNS(RFD, "rfd:responseCode")).setTextContent("200");
				}
			}
			else
			{
				String name = path.endsWith("receiver") ? "SubmitFormResponse" : "ArchiveFormResponse";
				Element rsp = out.getSOAPBody().addChildElement(name, "rfd", RFD);
				rsp.appendChild(rsp.getOwnerDocument().createElementNS(RFD, "rfd:responseCode")).setTextContent(name + " OK");
			}
			out.saveChanges();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			out.writeTo(bytes);
			ex.getResponseHeaders().add("Content-Type", SOAPConstants.SOAP_1_2_CONTENT_TYPE);
			ex.sendResponseHeaders(out.getSOAPBody().hasFault() ? 500 : 200, bytes.size());
			ex.getResponseBody().write(bytes.toByteArray());
			ex.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static final byte[]	CDA	= ("<ClinicalDocument xmlns=\"urn:hl7-org:v3\"><templateId root=\"1.2.3.4.5.600.1\"/><id root=\"1.2.3\"/>"
											+ "<component/></ClinicalDocument>").getBytes();

	@Test
	public void queryAndRetrieveForm() throws Exception
	{
		QueryFormRq q = new QueryFormRq();
		q.setFormID("referral");
		q.setArchiverURL("http://archiver.test");
		assertEquals("http://forms.test/referral", forms.queryForm(q).getURL());
		assertEquals("urn:ihe:iti:2007:RetrieveForm", lastAction);
		assertEquals("RetrieveFormRequest", lastRequest.getLocalName());
		assertEquals("http://archiver.test", lastRequest.getElementsByTagNameNS(RFD, "archiveURL").item(0).getTextContent());

		// a form sent as content is kept in the session's data store and opened by the loader
		q.setFormID("inline");
		assertTrue(forms.queryForm(q).getURL().startsWith("LoaderServlet?Act="));

		RetrieveFormRq r = new RetrieveFormRq();
		r.setFormID("inline");
		RetrieveFormRsp rsp = forms.retrieveForm(r);
		assertTrue(new String(rsp.getForm()), new String(rsp.getForm()).contains("the form"));
		assertEquals("text/html", rsp.getContentType());
		assertEquals("200", rsp.getResponseCode());
	}

	@Test
	public void submitAndArchiveTheFilledForm() throws Exception
	{
		assertEquals("SubmitFormResponse OK", forms.submitForm(new SubmitFormRq(CDA)).getResponseCode());
		assertEquals("urn:ihe:iti:2007:SubmitForm", lastAction);
		assertEquals("1.2.3.4.5.600.1", ((Element) lastRequest.getElementsByTagNameNS("urn:hl7-org:v3", "templateId").item(0)).getAttribute("root"));

		ArchiveFormRq a = new ArchiveFormRq();
		a.setDocument(CDA);
		assertEquals("ArchiveFormResponse OK", forms.archiveForm(a).getResponseCode());
		assertEquals("ArchiveFormRequest", lastRequest.getLocalName());
	}

	@Test
	public void faultIsAnEhrException() throws Exception
	{
		QueryFormRq q = new QueryFormRq();
		q.setFormID("broken");
		try
		{
			forms.queryForm(q);
			fail();
		}
		catch (EhrException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("unknown form"));
		}
	}
}
