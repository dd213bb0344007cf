package com.lanbelor.ehr.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.adtSrc.AdtSrcPluginAccess;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.base.plugin.xdsCons.LoopbackXdsRegistry;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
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

import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.hl7.PixPdqStandIn;

/**
 * 021's client against the EHR web service of the started program, whose plug-ins ask a PDQ
 * supplier (the stand-in, fed one patient Muster, Max by the ADT source) and a loopback XDS registry and
 * repository (one document of patient 4711).
 */
public class WelreVanTest
{
	private static final String	REG_DN	= "xdsDeviceName=Registry,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example";
	private static final String	REP_DN	= "xdsDeviceName=Repository,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example";

	private static PixPdqStandIn		pixPdq;
	private static String				maxId;
	private static LoopbackXdsRegistry	xds;
	private static String				url;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		url = "http://localhost:" + ((ServerConnector) EhrBaseFixture.server.getConnectors()[0]).getLocalPort();
		pixPdq = EhrBaseFixture.pixPdq();
		EhrPatientClientDto max = new EhrPatientClientDto();
		max.setFamilyName("Muster");
		max.setGivenName("Max");
		max.setBirthdate("19700101");
		max.setSex("M");
		AdtSrcPluginAccess adt = (AdtSrcPluginAccess) new EhrSessionBase(new StandInUser(EhrBaseFixture.settings)).getPluginAccess("AdtSrcPlugin");
		maxId = adt.insertPatient(new EhrPatientRq(max)).getResponseData().get(0).getLocalPIPID().getPatientID();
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
		pixPdq.stop();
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
		assertEquals(maxId, found.get(0).getPid().get(0).getPatientID());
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
