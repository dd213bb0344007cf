/*
 * Tests the PIX consumer plug-in against the fixture's PIX/PDQ server. start feeds that server
 * once, through the ADT source, with one patient whose three IDs are thereby linked to each other.
 * queryPatientIds and the plug-in's findXdsPatIDs both ask the server with a local ID. The tests
 * check which linked IDs come back and that a refused query surfaces as an EhrException. The pid
 * helper gives every ID an ISO-typed universal ID and no namespace.
 */
package com.lanbelor.ehr.base.plugin.pixCons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.adtSrc.AdtSrcPluginAccess;
import com.lanbelor.ehr.base.plugin.pixCons.data.EhrIntPixReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.log.base.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.hl7.PixPdqStandIn;

/**
 * Against the PIX manager stand-in, fed by the ADT source with one patient: 4711 in the local
 * domain, X99 in the XDS domain and H1 in the health-card domain; it knows no other ID and no
 * domain that no fed ID bears.
 */
public class PixConsPluginTest
{
	/**
	 * Server taken from the fixture in start and stopped once all tests have run.
	 */
	private static PixPdqStandIn		pixPdq;
	private static PixConsPluginAccess	pix;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		pixPdq = EhrBaseFixture.pixPdq();
		EhrSessionBase session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
		pix = (PixConsPluginAccess) session.getPluginAccess("PixConsPlugin");
		EhrPatientClientDto pat = new EhrPatientClientDto();
		pat.setFamilyName("Muster");
		// The three IDs are inserted as one patient, which is what links them in the server.
		pat.addPid(pid("4711", "1.2.3.4.5.100"));
		pat.addPid(pid("X99", "1.2.3.4.5.400"));
		pat.addPid(pid("H1", "1.2.3.4.5.500"));
		((AdtSrcPluginAccess) session.getPluginAccess("AdtSrcPlugin")).insertPatient(new EhrPatientRq(pat));
	}

	@AfterClass
	public static void stop() throws Exception
	{
		pixPdq.stop();
	}

	private static EhrPIDClientDto pid(String id, String dom)
	{
		EhrDomainClientDto d = new EhrDomainClientDto();
		d.setAuthUniversalID(dom);
		d.setAuthUniversalIDType("ISO");
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		pid.setDomain(d);
		return pid;
	}

	@Test
	public void queryGivesTheCrossReferencedIds() throws Exception
	{
		ArrayList<EhrPIDClientDto> ids = pix.queryPatientIds(new EhrPatIdReq(new ArrayList<EhrPIDClientDto>(Collections.singletonList(pid("4711", "1.2.3.4.5.100"))))).getResponseData();
		// the asked ID and the one in the return domain (the XDS domain): not H1
		assertEquals(2, ids.size());
		assertEquals("X99", ids.get(1).getPatientID());
		assertEquals("1.2.3.4.5.400", ids.get(1).getDomain().getAuthUniversalID());

		// An ID the server was never fed gives a list of one entry, so no linked ID is added to
		// it.
		assertEquals(1, pix.queryPatientIds(new EhrPatIdReq(new ArrayList<EhrPIDClientDto>(Collections.singletonList(pid("4712", "1.2.3.4.5.100"))))).getResponseData().size());
	}

	@Test
	public void findXdsPatIdsAsksOnlyForDomainsWithoutId() throws Exception
	{
		// Keys are the XDS domain OIDs to look up; the results come back from getMapXdsPids under
		// the same key.
		HashMap<String, String> xdsDoms = new HashMap<String, String>();
		xdsDoms.put("1.2.3.4.5.400", "XDS");
		ArrayList<EhrPIDClientDto> local = new ArrayList<EhrPIDClientDto>(Collections.singletonList(pid("4711", "1.2.3.4.5.100")));
		Transaction t = new Transaction(new Action("test"), "test", "test");
		// With only the local ID in the request, findXdsPatIDs asks the server and finds X99 for
		// 1.2.3.4.5.400.
		assertEquals("X99", ((SpiritInt_PixConsPluginAccess) pix).findXdsPatIDs(new EhrIntPixReq(local, xdsDoms, false), t).getMapXdsPids().get("1.2.3.4.5.400").get(0).getPatientID());

		// not asked, else X99 would come too
		local.add(pid("X1", "1.2.3.4.5.400"));
		// The request now already holds X1 in that domain, so the answer under the domain's key is
		// X1 alone.
		ArrayList<EhrPIDClientDto> xds = ((SpiritInt_PixConsPluginAccess) pix).findXdsPatIDs(new EhrIntPixReq(local, xdsDoms, false), t).getMapXdsPids().get("1.2.3.4.5.400");
		assertEquals(1, xds.size());
		assertEquals("X1", xds.get(0).getPatientID());
	}

	@Test
	public void refusedQueryIsAnEhrException() throws Exception
	{
		try
		{
			// Domain 1.2.3.4.5.999 was never fed, so the server refuses the query; fail() is
			// reached only if no EhrException is thrown.
			pix.queryPatientIds(new EhrPatIdReq(new ArrayList<EhrPIDClientDto>(Collections.singletonList(pid("4711", "1.2.3.4.5.999")))));
			fail();
		}
		catch (EhrException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("unknown domain"));
		}
	}
}
