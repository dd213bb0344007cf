package com.lanbelor.ehr.base.plugin.pdqCons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.uhn.hl7v2.app.HL7Service;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v25.message.RSP_K21;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.ehr.base.EhrBaseFixture;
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
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Against a PDQ supplier made of HAPI's own server: family name "Muster" finds two patients,
 * "Single" one, "Broken" is answered with an application error, any other none.
 */
public class PdqConsPluginTest
{
	private static HL7Service			pdqSupplier;
	private static Terser				lastQuery;
	private static EhrSessionBase		session;
	private static PdqConsPluginAccess	pdq;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		pdqSupplier = EhrBaseFixture.hl7Peer("PDQ_Supplier", "Q22", new ReceivingApplication<Message>()
		{
			public synchronized Message processMessage(Message in, Map<String, Object> meta)
			{
				try
				{
					lastQuery = new Terser(in);
					RSP_K21 rsp = new RSP_K21();
					rsp.initQuickstart("RSP", "K22", "P");
					Terser r = new Terser(rsp);
					r.set("MSA-1", "AA");
					r.set("MSA-2", lastQuery.get("MSH-10"));
					String name = lastQuery.get("QPD-3(0)-2");
					int found = "Muster".equals(name) ? 2 : "Single".equals(name) ? 1 : 0;
					r.set("QAK-2", "Broken".equals(name) ? "AE" : found > 0 ? "OK" : "NF");
					r.set("ERR-8", "Broken".equals(name) ? "too many matches" : null);
					for (int i = 0; i < found; i++)
					{
						String pid = "/QUERY_RESPONSE(" + i + ")/PID-";
						r.set(pid + "3-1", "P" + i);
						r.set(pid + "3-4-2", "1.2.3.4.5.100");
						r.set(pid + "5-1-1", name);
						r.set(pid + "5-2", "Erika" + i);
						r.set(pid + "7-1", "19700101");
						r.set(pid + "8", "F");
						r.set(pid + "11-3", "Wien");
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
		session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
		pdq = (PdqConsPluginAccess) session.getPluginAccess("PdqConsPlugin");
	}

	@AfterClass
	public static void stop()
	{
		pdqSupplier.stopAndWait();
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
		EhrPatientClientDto pat = rsp.getResponseData().get(1);
		assertEquals("Erika1", pat.getGivenName());
		assertEquals("19700101", pat.getBirthdate());
		assertEquals("P1", pat.getPid().get(0).getPatientID());
		assertEquals("1.2.3.4.5.100", pat.getPid().get(0).getDomain().getAuthUniversalID());
		// flagged by the affinity domain: its local working domain issues primary IDs
		assertTrue(pat.getPid().get(0).isLocalPI());
		assertTrue(pat.getPid().get(0).isPI());
		assertEquals("@PID.5.1.1", lastQuery.get("QPD-3(0)-1"));
		assertEquals("L", lastQuery.get("QPD-3(1)-2"));
		assertEquals("1.2.3.4.5.100", lastQuery.get("QPD-8-4-2"));
		assertEquals("10", lastQuery.get("RCP-2-1"));

		assertEquals(0, pdq.queryPatients(query("Nobody")).getResponseData().size());
	}

	@Test
	public void servletActionReachesThePluginsExecuter() throws Exception
	{
		assertEquals(200, ((HttpURLConnection) new URL(EhrBaseFixture.url("?Act=PdqConsAction")).openConnection()).getResponseCode());
	}

	@Test
	public void supplierErrorIsTheResponsesQueryError() throws Exception
	{
		EhrPatientRsp rsp = pdq.queryPatients(query("Broken"));
		assertEquals(0, rsp.getResponseData().size());
		assertEquals("too many matches", rsp.getQueryError().getText());
	}

	@Test
	public void pdqThreadWantsExactlyOnePatient() throws Exception
	{
		PdqThread one = new PdqThread(new PdqThreadRq(query("Single"), session, false), true);
		PdqThread two = new PdqThread(new PdqThreadRq(query("Muster"), session, false), true);
		one.join();
		two.join();
		assertEquals(1, one.getRsp().getResponseData().size());
		assertNull(two.getRsp());
		assertTrue(two.getException() instanceof EhrException);
		assertTrue(two.getException().getMessage().contains("FOUND_NO_OR_MORE_THEN_ONE_PATIENT"));
	}
}
