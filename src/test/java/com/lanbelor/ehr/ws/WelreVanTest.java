/*
 * Tests the WelreVan client against the web service of the Jetty server that EhrBaseFixture
 * starts, taking the port from the server's first connector. Class setup inserts one patient
 * through the ADT source and keeps the local PI ID it gets back. It then points the registry and
 * repository LDAP entries at an XdsStandIn and submits one document for XDS ID 4711 in domain
 * 1.2.3.4.5.400; the query, retrieve and fault tests rely on this data. Teardown clears WelreVan's
 * port cache, restores the $XDS_HOST URLs, closes the XdsStandIn and stops the PixPdqStandIn.
 */
package com.lanbelor.ehr.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.adtSrc.AdtSrcPluginAccess;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsSrc.XdsSrcPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitReq;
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
import com.lanbelor.xds.XdsSourceTest;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.log.base.Action;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.hl7.PixPdqStandIn;
import standin.xds.XdsStandIn;

/**
 * 021's client against the EHR web service of the started program, whose plug-ins ask a PDQ
 * supplier (the stand-in, fed one patient Muster, Max by the ADT source) and the XDS stand-in (one document of patient 4711,
 * submitted by the XDS source).
 */
public class WelreVanTest
{
	private static final String	REG_DN	= "xdsDeviceName=Registry,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example";
	private static final String	REP_DN	= "xdsDeviceName=Repository,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example";

	/**
	 * These are set once in start and read by the tests; maxId is the ID from the ADT insert
	 * response, which the patient query has to return.
	 */
	private static PixPdqStandIn		pixPdq;
	private static String				maxId;
	private static XdsStandIn			xds;
	private static String				url;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		// The fixture has already started the server, so getLocalPort gives the port actually
		// bound, and every WelreVan here uses that URL.
		url = "http://localhost:" + ((ServerConnector) EhrBaseFixture.server.getConnectors()[0]).getLocalPort();
		pixPdq = EhrBaseFixture.pixPdq();
		EhrPatientClientDto max = new EhrPatientClientDto();
		max.setFamilyName("Muster");
		max.setGivenName("Max");
		max.setBirthdate("19700101");
		max.setSex("M");
		EhrSessionBase session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
		AdtSrcPluginAccess adt = (AdtSrcPluginAccess) session.getPluginAccess("AdtSrcPlugin");
		// The ID is read from the insert response's local PI PID, because the request sent no ID,
		// so the test compares against the ID the program assigned.
		maxId = adt.insertPatient(new EhrPatientRq(max)).getResponseData().get(0).getLocalPIPID().getPatientID();
		xds = XdsSourceTest.standIn();
		// The LDAP URLs have to change before the submit below, so that the document reaches the
		// XdsStandIn.
		_devices(xds.url("/registry/b"), xds.url("/repository/b"));
		// one document of patient 4711, submitted by the XDS source
		EhrPatientClientDto patient = new EhrPatientClientDto();
		EhrPIDClientDto xdsId = _pid("4711");
		xdsId.setFlagLocalXDS();
		patient.addPid(xdsId);
		((XdsSrcPluginAccess) session.getPluginAccess("XdsSrcPlugin")).submit(new XdsSrcSubmitReq(patient, _submission(session, "1.2.3.4.5.400.7.1")));
	}

	/**
	 * Uploads fixed content through a session's XdsSrcPlugin and sets a unique ID chosen by the
	 * caller, so the tests can find the document as 1.2.3.4.5.400.7.1 or 1.2.3.4.5.400.7.2.
	 */
	private static SourceSubmissionClientDto _submission(EhrSessionBase session, String uniqueId) throws Exception
	{
		DocumentClientDto doc = new DocumentClientDto();
		doc.setUri(((XdsSrcPluginAccess) session.getPluginAccess("XdsSrcPlugin")).uploadFile(new ByteArrayInputStream("discharge letter".getBytes())).getFileID());
		doc.setUniqueId(uniqueId);
		doc.setMimeType("text/plain");
		doc.setClassCode(new IHEClassificationClientDto("11488-4", "Consult note", new String[] { "2.16.840.1.113883.6.1" }));
		SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
		submission.getDocuments().add(doc);
		return submission;
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// Clearing the cache means WelreVan instances created later for this URL do not get the
		// ports cached during these tests.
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

	/**
	 * The domain matches the one used when the documents were submitted, so a query with this PID
	 * finds them; no domain type is set.
	 */
	private static EhrPIDClientDto _pid(String id)
	{
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		EhrDomainClientDto dom = new EhrDomainClientDto();
		dom.setAuthUniversalID("1.2.3.4.5.400");
		pid.setDomain(dom);
		return pid;
	}

	private static List<DocumentClientDto> _documents(String id) throws Exception
	{
		ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
		pids.add(_pid(id));
		// Queries through the web service, not the plug-in, with a single PID, and returns the
		// documents of the response.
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
		List<DocumentClientDto> docs = _documents("4711");
		assertEquals(1, docs.size());
		assertEquals("1.2.3.4.5.400.7.1", docs.get(0).getUniqueId());
		// The submission set no repository unique ID, so this value comes from the XdsStandIn's
		// repository.
		assertEquals("1.2.3.4.5.300", docs.get(0).getRepositoryUniqueId());
	}

	@Test
	public void retrieveReadsTheDocumentFromTheRepository() throws Exception
	{
		assertEquals("text/plain", new WelreVan(url).getWS().retrieveDocument(new EhrXdsRetrReq(_documents("4711").get(0))).getMimeType());
	}

	@Test
	public void submissionRegistersUnderTheXdsIdItsCallerFlagged() throws Exception
	{
		// without its flag the program would ask the PIX manager, feed a new XDS ID and register under that
		EhrPatientClientDto patient = new EhrPatientClientDto();
		EhrPIDClientDto xdsId = _pid("4712");
		xdsId.setFlagLocalXDS();
		patient.addPid(xdsId);
		// The fresh session is used only to upload the file; the submit itself goes through the
		// web service.
		new WelreVan(url).getWS().submitDocument(new XdsSrcSubmitReq(patient, _submission(new EhrSessionBase(new StandInUser(EhrBaseFixture.settings)), "1.2.3.4.5.400.7.2")));
		List<DocumentClientDto> docs = _documents("4712");
		assertEquals(1, docs.size());
		assertEquals("1.2.3.4.5.400.7.2", docs.get(0).getUniqueId());
	}

	@Test
	public void failureReachesTheCallerAsTheServiceFault() throws Exception
	{
		// The metadata of an existing entry is given a unique ID that was never stored. The
		// repository's XDSDocumentUniqueIdError should reach the client as an Exception_Exception
		// carrying that text in its fault info.
		DocumentClientDto doc = _documents("4711").get(0);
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
