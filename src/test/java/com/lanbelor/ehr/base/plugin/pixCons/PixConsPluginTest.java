package com.lanbelor.ehr.base.plugin.pixCons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.uhn.hl7v2.app.HL7Service;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v25.message.RSP_K23;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.pixCons.data.EhrIntPixReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.log.base.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Against a PIX manager made of HAPI's own server: it cross-references 4711 in the local domain to
 * X99 in the XDS domain, knows no other ID, and refuses ID "bad".
 */
public class PixConsPluginTest
{
	private static HL7Service	pixManager;
	private static Terser		lastQuery;
	private static PixConsPluginAccess	pix;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		pixManager = EhrBaseFixture.hl7Peer("PIX_Manager", "Q23", new ReceivingApplication<Message>()
		{
			public Message processMessage(Message in, Map<String, Object> meta)
			{
				try
				{
					lastQuery = new Terser(in);
					RSP_K23 rsp = new RSP_K23();
					rsp.initQuickstart("RSP", "K23", "P");
					Terser r = new Terser(rsp);
					r.set("MSA-1", "AA");
					r.set("MSA-2", lastQuery.get("MSH-10"));
					String id = lastQuery.get("QPD-3-1");
					if ("bad".equals(id))
					{
						r.set("MSA-1", "AE");
						r.set("QAK-2", "AE");
						r.set("ERR-8", "unknown domain");
					}
					else if ("4711".equals(id))
					{
						r.set("QAK-2", "OK");
						r.set("/QUERY_RESPONSE/PID-3(0)-1", "X99");
						r.set("/QUERY_RESPONSE/PID-3(0)-4-2", "1.2.3.4.5.400");
						r.set("/QUERY_RESPONSE/PID-3(0)-4-3", "ISO");
					}
					else
					{
						r.set("QAK-2", "NF");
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
		pix = (PixConsPluginAccess) new EhrSessionBase(new StandInUser(EhrBaseFixture.settings)).getPluginAccess("PixConsPlugin");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		pixManager.stopAndWait();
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
		assertEquals(2, ids.size());
		assertEquals("X99", ids.get(1).getPatientID());
		assertEquals("1.2.3.4.5.400", ids.get(1).getDomain().getAuthUniversalID());
		assertEquals("1.2.3.4.5.100", lastQuery.get("QPD-3-4-2"));
		assertEquals("1.2.3.4.5.400", lastQuery.get("QPD-4-4-2"));
		assertEquals("PIXMGR", lastQuery.get("MSH-5-1"));

		assertEquals(1, pix.queryPatientIds(new EhrPatIdReq(new ArrayList<EhrPIDClientDto>(Collections.singletonList(pid("4712", "1.2.3.4.5.100"))))).getResponseData().size());
	}

	@Test
	public void findXdsPatIdsAsksOnlyForDomainsWithoutId() throws Exception
	{
		HashMap<String, String> xdsDoms = new HashMap<String, String>();
		xdsDoms.put("1.2.3.4.5.400", "XDS");
		ArrayList<EhrPIDClientDto> local = new ArrayList<EhrPIDClientDto>(Collections.singletonList(pid("4711", "1.2.3.4.5.100")));
		Transaction t = new Transaction(new Action("test"), "test", "test");
		assertEquals("X99", ((SpiritInt_PixConsPluginAccess) pix).findXdsPatIDs(new EhrIntPixReq(local, xdsDoms, false), t).getMapXdsPids().get("1.2.3.4.5.400").get(0).getPatientID());

		lastQuery = null;
		local.add(pid("X1", "1.2.3.4.5.400"));
		assertEquals("X1", ((SpiritInt_PixConsPluginAccess) pix).findXdsPatIDs(new EhrIntPixReq(local, xdsDoms, false), t).getMapXdsPids().get("1.2.3.4.5.400").get(0).getPatientID());
		assertEquals(null, lastQuery);
	}

	@Test
	public void refusedQueryIsAnEhrException() throws Exception
	{
		try
		{
			pix.queryPatientIds(new EhrPatIdReq(new ArrayList<EhrPIDClientDto>(Collections.singletonList(pid("bad", "1.2.3.4.5.100")))));
			fail();
		}
		catch (EhrException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("unknown domain"));
		}
	}
}
