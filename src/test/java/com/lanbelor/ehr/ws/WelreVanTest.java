package com.lanbelor.ehr.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.uhn.hl7v2.app.HL7Service;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v25.message.RSP_K21;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.xdsCons.LoopbackXdsRegistry;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.ws.clientint.WelreVan;
import com.lanbelor.ehr.ws.clientint.generated.Exception_Exception;
import com.lanbelor.ehr.ws.clientint.generated.SpiritEhrWS;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.log.base.Action;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 021's client against the EHR web service of the started program, whose plug-ins ask a PDQ
 * supplier (HAPI's server; family name "Muster" finds one patient) and a loopback XDS registry and
 * repository (one document of patient 4711).
 */
public class WelreVanTest
{
	private static final String	REG_DN	= "xdsDeviceName=Registry,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example";
	private static final String	REP_DN	= "xdsDeviceName=Repository,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example";

	private static HL7Service			pdqSupplier;
	private static LoopbackXdsRegistry	xds;
	private static String				url;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		url = "http://localhost:" + ((ServerConnector) EhrBaseFixture.server.getConnectors()[0]).getLocalPort();
		pdqSupplier = EhrBaseFixture.hl7Peer("PDQ_Supplier", "Q22", new ReceivingApplication<Message>()
		{
			public Message processMessage(Message in, Map<String, Object> meta)
			{
				try
				{
					Terser q = new Terser(in);
					RSP_K21 rsp = new RSP_K21();
					rsp.initQuickstart("RSP", "K22", "P");
					Terser r = new Terser(rsp);
					r.set("MSA-1", "AA");
					r.set("MSA-2", q.get("MSH-10"));
					boolean found = "Muster".equals(q.get("QPD-3(0)-2"));
					r.set("QAK-2", found ? "OK" : "NF");
					if (found)
					{
						r.set("/QUERY_RESPONSE(0)/PID-3-1", "P1");
						r.set("/QUERY_RESPONSE(0)/PID-3-4-2", "1.2.3.4.5.100");
						r.set("/QUERY_RESPONSE(0)/PID-5-1-1", "Muster");
						r.set("/QUERY_RESPONSE(0)/PID-5-2", "Max");
					}
					return rsp;
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}

			public boolean canProcess(Message in)
			{
				return true;
			}
		});
		xds = new LoopbackXdsRegistry();
		_devices(xds.url("/reg/b"), xds.url("/rep/b"));
		xds.add("1.2.3.4.5.400.7.1", "4711^^^&1.2.3.4.5.400&ISO", "text/plain", "discharge letter");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		WelreVan.clearWsPortCache();
		_devices("http://$XDS_HOST/reg/b", "http://$XDS_HOST/rep/b");
		xds.close();
		pdqSupplier.stopAndWait();
	}

	private static void _devices(String registry, String repository) throws Exception
	{
		EhrBaseFixture.ldap.modify(REG_DN, new Modification(ModificationType.REPLACE, "xdsRegistryWsdlURL", registry));
		EhrBaseFixture.ldap.modify(REP_DN, new Modification(ModificationType.REPLACE, "xdsRepositoryWsdlURL", repository));
		EhrApplication.getInstance().reloadApplCfgs(new Transaction(new Action("reload"), "test", "test"));
	}

	private static List<DocumentClientDto> _documents() throws Exception
	{
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID("4711");
		EhrDomainClientDto dom = new EhrDomainClientDto();
		dom.setAuthUniversalID("1.2.3.4.5.400");
		pid.setDomain(dom);
		ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
		pids.add(pid);
		return new WelreVan(url).getWS().queryDocuments(new EhrXdsQDocumentRq(pids, new XdsQArgsDocument())).getResponseData().getDocuments();
	}

	@Test
	public void serviceGreets() throws Exception
	{
		assertEquals("Hello EHR", new WelreVan(url).sayHelloWrapped("EHR"));
	}

	@Test
	public void patientQueryGivesThePatientsOfThePdqSupplier() throws Exception
	{
		EhrPatientClientDto filter = new EhrPatientClientDto();
		filter.setFamilyName("Muster");
		List<EhrPatientClientDto> found = new WelreVan(url).queryPatientsWrapped(filter);
		assertEquals(1, found.size());
		assertEquals("Max", found.get(0).getGivenName());
		assertEquals("P1", found.get(0).getPid().get(0).getPatientID());
	}

	@Test
	public void documentQueryGivesTheRegistrysEntriesOfThePatient() throws Exception
	{
		List<DocumentClientDto> docs = _documents();
		assertEquals(1, docs.size());
		assertEquals("1.2.3.4.5.400.7.1", docs.get(0).getUniqueId());
		assertEquals("1.2.3.4.5.300", docs.get(0).getRepositoryUniqueId());
	}

	@Test
	public void retrieveReadsTheDocumentFromTheRepository() throws Exception
	{
		assertEquals("text/plain", new WelreVan(url).getWS().retrieveDocument(new EhrXdsRetrReq(_documents().get(0))).getMimeType());
	}

	@Test
	public void failureReachesTheCallerAsTheServiceFault() throws Exception
	{
		DocumentClientDto doc = _documents().get(0);
		doc.setUniqueId("1.2.3.4.5.400.7.99");
		try
		{
			new WelreVan(url).getWS().retrieveDocument(new EhrXdsRetrReq(doc));
			fail("the repository has no such document");
		}
		catch (Exception_Exception e)
		{
			assertTrue(e.getFaultInfo().getMessage(), e.getFaultInfo().getMessage().contains("XDSDocumentUniqueIdError"));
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
}
