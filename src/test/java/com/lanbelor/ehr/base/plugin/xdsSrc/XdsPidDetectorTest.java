package com.lanbelor.ehr.base.plugin.xdsSrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanbelor.adapter.util.Hl7PatId;
import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.xdsSrc.handler.PatientHolder;
import com.lanbelor.ehr.base.plugin.xdsSrc.handler.XdsPidDetector;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.log.base.Action;

import java.util.Map;

import ca.uhn.hl7v2.app.HL7Service;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v25.message.RSP_K23;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.util.Terser;

import org.junit.Test;

/**
 * 017's XdsPidDetector (subSetPatIdBehavior 1 of the shipped settings): a patient's own local XDS
 * ID is taken; without one the PIX manager (HAPI's own) is asked, and a patient it does not know
 * has none.
 */
public class XdsPidDetectorTest
{
	private static EhrPatientClientDto patient(String id)
	{
		EhrDomainClientDto d = new EhrDomainClientDto();
		d.setAuthUniversalID("1.2.3.4.5.100");
		d.setAuthUniversalIDType("ISO");
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		pid.setDomain(d);
		EhrPatientClientDto pat = new EhrPatientClientDto();
		pat.addPid(pid);
		return pat;
	}

	@Test
	public void theOwnXdsIdIsTakenAndWithoutOneThePixManagerIsAskedAndNoFeedIsAnError() throws Exception
	{
		EhrBaseFixture.start();
		HL7Service pixManager = EhrBaseFixture.hl7Peer("PIX_Manager", "Q23", new ReceivingApplication<Message>()
		{
			public Message processMessage(Message in, Map<String, Object> meta)
			{
				try
				{
					Terser q = new Terser(in);
					RSP_K23 rsp = new RSP_K23();
					rsp.initQuickstart("RSP", "K23", "P");
					Terser r = new Terser(rsp);
					r.set("MSA-1", "AA");
					r.set("MSA-2", q.get("MSH-10"));
					r.set("QAK-2", "4711".equals(q.get("QPD-3-1")) ? "OK" : "NF");
					if ("4711".equals(q.get("QPD-3-1")))
					{
						r.set("/QUERY_RESPONSE/PID-3(0)-1", "X99");
						r.set("/QUERY_RESPONSE/PID-3(0)-4-2", "1.2.3.4.5.400");
						r.set("/QUERY_RESPONSE/PID-3(0)-4-3", "ISO");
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
		try
		{
			XdsPidDetector detector = new XdsPidDetector(new EhrSessionBase(new StandInUser(EhrBaseFixture.settings)));
			Transaction t = new Transaction(new Action("test"), "XdsPidDetectorTest", "test");
			EhrPatientClientDto withXdsId = patient("4711");
			EhrPIDClientDto xds = patient("X99").getPid().get(0);
			xds.getDomain().setAuthUniversalID("1.2.3.4.5.400");
			xds.setFlagLocalXDS();
			withXdsId.addPid(xds);
			PatientHolder known = new PatientHolder(withXdsId, new Hl7PatId("4711", "1.2.3.4.5.100"));
			detector.findXdsPID(false, known, t);
			assertEquals("X99^^^&1.2.3.4.5.400&ISO", known.getXdsID().createXdsPatId());
			try
			{
				detector.findXdsPID(false, new PatientHolder(patient("0815"), new Hl7PatId("0815", "1.2.3.4.5.100")), t);
				fail("no XDS ID and no feed allowed");
			}
			catch (EhrException e)
			{
				assertEquals("XDSSRC_XDSSRC: NO_XDSPID_FOUND", e.getMessage());
			}
		}
		finally
		{
			pixManager.stopAndWait();
		}
	}
}
