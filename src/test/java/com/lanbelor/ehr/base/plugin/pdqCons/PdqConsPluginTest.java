/*
 * Runs the session's PDQ consumer plug-in against the fixture's PIX/PDQ server, after the ADT
 * source plug-in of that same session has fed the patients the queries look for. start feeds
 * fourteen patients once for the whole class: Erika0 and Erika1 as "Muster", one "Öztürk" and
 * eleven "Crowd". Every query sets only the family name. A query goes either through queryPatients
 * or through PdqThread, which runs one query in its own thread and keeps either its response or
 * its exception. stop halts the server after all tests.
 */
package com.lanbelor.ehr.base.plugin.pdqCons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.adtSrc.AdtSrcPluginAccess;
import com.lanbelor.ehr.base.plugin.pdqCons.thread.PdqThread;
import com.lanbelor.ehr.base.plugin.pdqCons.thread.PdqThreadRq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.hl7.PixPdqStandIn;

/**
 * Against the PDQ supplier stand-in, fed by the ADT source: family name "Muster" finds two patients
 * (the first also with an XDS ID), "Öz*" one (Öztürk, Jürgen), "Crowd" more than the consumer's maxResults (10),
 * any other none.
 */
public class PdqConsPluginTest
{
	private static PixPdqStandIn		pixPdq;
	/**
	 * The local primary ID the ADT source assigned to Erika1 on insertion; the query test compares
	 * the PDQ answer against it.
	 */
	private static String				erika1;
	private static EhrSessionBase		session;
	private static PdqConsPluginAccess	pdq;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		pixPdq = EhrBaseFixture.pixPdq();
		session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
		pdq = (PdqConsPluginAccess) session.getPluginAccess("PdqConsPlugin");
		AdtSrcPluginAccess adt = (AdtSrcPluginAccess) session.getPluginAccess("AdtSrcPlugin");
		EhrPatientClientDto withXdsId = patient("Muster", "Erika0");
		// Erika0 gets an extra XDS ID from the ADT source before insertion, so the query test can
		// show that this ID is left out of the answer.
		withXdsId.addPid(adt.createLocalXDSPID().getResponseData().get(0));
		adt.insertPatient(new EhrPatientRq(withXdsId));
		erika1 = adt.insertPatient(new EhrPatientRq(patient("Muster", "Erika1"))).getResponseData().get(0).getLocalPIPID().getPatientID();
		adt.insertPatient(new EhrPatientRq(patient("Öztürk", "Jürgen")));
		// Eleven patients, one more than the consumer's maxResults of 10, make the supplier refuse
		// the "Crowd" query.
		for (int i = 0; i < 11; i++)
		{
			adt.insertPatient(new EhrPatientRq(patient("Crowd", "Erika" + i)));
		}
	}

	@AfterClass
	public static void stop()
	{
		pixPdq.stop();
	}

	/**
	 * Every fed patient has the same birthdate and sex; the query test checks that the birthdate
	 * comes back unchanged.
	 */
	private static EhrPatientClientDto patient(String familyName, String givenName)
	{
		EhrPatientClientDto pat = new EhrPatientClientDto();
		pat.setFamilyName(familyName);
		pat.setGivenName(givenName);
		pat.setBirthdate("19700101");
		pat.setSex("F");
		return pat;
	}

	private static EhrPatientRq query(String familyName)
	{
		EhrPatientClientDto pat = new EhrPatientClientDto();
		pat.setFamilyName(familyName);
		return new EhrPatientRq(pat);
	}

	@Test
	public void queryGivesTheMatchingPatients() throws Exception
	{
		EhrPatientRsp rsp = pdq.queryPatients(query("Muster"));
		assertEquals(2, rsp.getResponseData().size());
		// The second answer is expected to be Erika1, the patient inserted after Erika0.
		EhrPatientClientDto pat = rsp.getResponseData().get(1);
		assertEquals("Erika1", pat.getGivenName());
		assertEquals("19700101", pat.getBirthdate());
		assertEquals(erika1, pat.getPid().get(0).getPatientID());
		assertEquals("1.2.3.4.5.100", pat.getPid().get(0).getDomain().getAuthUniversalID());
		// flagged by the affinity domain: its local working domain issues primary IDs
		assertTrue(pat.getPid().get(0).isLocalPI());
		assertTrue(pat.getPid().get(0).isPI());
		// the IDs of the asked return domain (the local one) only: not the XDS ID
		assertEquals(1, rsp.getResponseData().get(0).getPid().size());

		// A name that matches nobody gives an empty response list and no exception.
		assertEquals(0, pdq.queryPatients(query("Nobody")).getResponseData().size());
	}

	@Test
	public void servletActionReachesThePluginsExecuter() throws Exception
	{
		// Only the HTTP status of the servlet's PdqConsAction is checked, not the body it sends.
		assertEquals(200, ((HttpURLConnection) new URL(EhrBaseFixture.url("?Act=PdqConsAction")).openConnection()).getResponseCode());
	}

	@Test
	public void supplierErrorIsTheResponsesQueryError() throws Exception
	{
		// The supplier's refusal arrives as empty data plus the response's query error, not as an
		// exception from queryPatients.
		EhrPatientRsp rsp = pdq.queryPatients(query("Crowd"));
		assertEquals(0, rsp.getResponseData().size());
		assertTrue(rsp.getQueryError().getText(), rsp.getQueryError().getText().startsWith("too many matches"));
	}

	@Test
	public void pdqThreadWantsExactlyOnePatient() throws Exception
	{
		// Both threads are joined before any check, so both queries have finished; each thread
		// then holds either a response or an exception.
		PdqThread one = new PdqThread(new PdqThreadRq(query("Öz*"), session, false), true);
		PdqThread two = new PdqThread(new PdqThreadRq(query("Muster"), session, false), true);
		one.join();
		two.join();
		assertEquals(1, one.getRsp().getResponseData().size());
		// a name beyond ASCII is fed and found intact (the character set of MSH-18)
		assertEquals("Öztürk, Jürgen", one.getRsp().getResponseData().get(0).getFamilyName() + ", " + one.getRsp().getResponseData().get(0).getGivenName());
		// "Muster" matches two patients, which breaks the one-patient rule, so that thread keeps
		// no response and only the exception.
		assertNull(two.getRsp());
		assertTrue(two.getException() instanceof EhrException);
		assertTrue(two.getException().getMessage().contains("FOUND_NO_OR_MORE_THEN_ONE_PATIENT"));
	}
}
