package com.lanbelor.ehr.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentByUidReq;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.ehr.ws.clientint.WelreVan;
import com.lanbelor.ehr.ws.clientint.generated.Exception_Exception;
import com.lanbelor.ehr.ws.clientint.generated.SpiritEhrWS;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 021's client against a loopback EHR web service (JAX-WS endpoint of the same port type).
 */
public class WelreVanTest
{
	/**
	 * The EHR web service as the client sees it: greets, and finds the patients of a family name.
	 */
	@WebService(serviceName = "SpiritEhrWSService", portName = "SpiritEhrWSPort", targetNamespace = "http://server.ws.ehr.lanbelor.com/",
	        endpointInterface = "com.lanbelor.ehr.ws.clientint.generated.SpiritEhrWS")
	public static class LoopbackEhrWs implements SpiritEhrWS
	{
		public String sayHello(String arg0) throws Exception_Exception
		{
			if (arg0 == null || arg0.isEmpty())
			{
				com.lanbelor.ehr.ws.clientint.generated.Exception fault = new com.lanbelor.ehr.ws.clientint.generated.Exception();
				fault.setMessage("NO_NAME");
				throw new Exception_Exception("NO_NAME", fault);
			}
			return "Hello " + arg0;
		}

		public EhrPatientRsp queryPatients(EhrPatientRq rq)
		{
			EhrPatientRsp rsp = new EhrPatientRsp();
			if ("Muster".equals(rq.getRequestData().getFamilyName()))
			{
				EhrPatientClientDto p = new EhrPatientClientDto();
				p.setFamilyName("Muster");
				p.setGivenName("Max");
				rsp.getResponseData().add(p);
			}
			return rsp;
		}

		public EhrXdsQRsp queryDocuments(EhrXdsQDocumentRq arg0)
		{
			PatientContentClientDto pc = new PatientContentClientDto();
			pc.setPid(arg0.getRequestData().get(0));
			DocumentClientDto doc = new DocumentClientDto();
			doc.setUniqueId("1.2.3.4.5.400.7.1");
			doc.setMimeType("text/xml");
			pc.getDocuments().add(doc);
			EhrXdsQRsp rsp = new EhrXdsQRsp(null, pc);
			ArrayList<XdsQPartialError> errors = new ArrayList<XdsQPartialError>();
			errors.add(new XdsQPartialError("XDSUnavailableCommunity", "no answer", "urn:oid:1.2.3.77", "Error"));
			rsp.setPartialErros(errors);
			return rsp;
		}

		public EhrXdsQRsp queryDocumentsByUid(EhrXdsQDocumentByUidReq arg0)
		{
			return null;
		}

		public EhrXdsRetrRsp retrieveDocument(EhrXdsRetrReq arg0)
		{
			return null;
		}

		public XdsSrcSubmitRsp submitDocument(XdsSrcSubmitReq arg0)
		{
			return null;
		}
	}

	private static Endpoint	endpoint;
	private static String	url;

	@BeforeClass
	public static void publish() throws Exception
	{
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		url = "http://localhost:" + port;
		endpoint = Endpoint.publish(url + WelreVan.WS_CONTEXT, new LoopbackEhrWs());
	}

	@AfterClass
	public static void stop()
	{
		WelreVan.clearWsPortCache();
		endpoint.stop();
	}

	@Test
	public void clientGreetsAndQueriesPatientsOfTheService() throws Exception
	{
		WelreVan client = new WelreVan(url);
		assertEquals("Hello EHR", client.sayHelloWrapped("EHR"));

		EhrPatientClientDto filter = new EhrPatientClientDto();
		filter.setFamilyName("Muster");
		List<EhrPatientClientDto> found = client.queryPatientsWrapped(filter);
		assertEquals(1, found.size());
		assertEquals("Max", found.get(0).getGivenName());
		filter.setFamilyName("Nobody");
		assertEquals(0, client.queryPatientsWrapped(filter).size());
	}

	@Test
	public void serviceFaultReachesTheCallerAsItsException() throws Exception
	{
		try
		{
			new WelreVan(url).sayHelloWrapped("");
			fail("the service refuses an empty name");
		}
		catch (Exception_Exception e)
		{
			assertEquals("NO_NAME", e.getFaultInfo().getMessage());
		}
	}

	@Test
	public void portsAreSharedPerUrlUntilTheCacheIsCleared() throws Exception
	{
		SpiritEhrWS port = new WelreVan(url).getWS();
		assertSame(port, new WelreVan(url).getWS());
		WelreVan.clearWsPortCache();
		assertNotSame(port, new WelreVan(url).getWS());
	}

	@Test
	public void documentQueryOfThePortCarriesThePidsAndTheContentFound() throws Exception
	{
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID("4711");
		ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
		pids.add(pid);
		EhrXdsQRsp rsp = new WelreVan(url).getWS().queryDocuments(new EhrXdsQDocumentRq(pids, new XdsQArgsDocument()));
		assertEquals("4711", rsp.getResponseData().getPid().getPatientID());
		assertEquals("1.2.3.4.5.400.7.1", rsp.getResponseData().getDocuments().get(0).getUniqueId());
		assertEquals("text/xml", rsp.getResponseData().getDocuments().get(0).getMimeType());
		assertEquals("XDSUnavailableCommunity", rsp.getPartialErros().get(0).getErrorCode());
	}
}
