/*
 * Checks XdsPidDetector.findXdsPID in one session built on the fixture's settings. A patient that
 * carries a PID flagged as local XDS gets that PID as its XDS ID. A patient with no such PID, and
 * no feed through the ADT source, makes the call throw an EhrException. The ADT insert has to run
 * before the first lookup. The PixPdqStandIn taken from the fixture is stopped in the finally
 * block whether the assertions pass or not.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanbelor.adapter.util.Hl7PatId;
import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.adtSrc.AdtSrcPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsSrc.handler.PatientHolder;
import com.lanbelor.ehr.base.plugin.xdsSrc.handler.XdsPidDetector;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.log.base.Action;

import org.junit.Test;

import standin.hl7.PixPdqStandIn;

/**
 * 017's XdsPidDetector (subSetPatIdBehavior 1 of the shipped settings): a patient's own local XDS
 * ID is taken; without one the PIX manager (the stand-in) is asked, and a patient it does not know
 * has none.
 */
public class XdsPidDetectorTest
{
	/**
	 * Builds a patient with a single PID in the ISO domain 1.2.3.4.5.100, which is the same domain
	 * each PatientHolder's Hl7PatId uses.
	 */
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

	/**
	 * The second PID comes from a fresh patient, so its domain object is not shared with the first
	 * PID. Its domain is changed to 1.2.3.4.5.400 and it keeps the ISO type, giving the expected
	 * X99^^^&1.2.3.4.5.400&ISO.
	 */
	private static EhrPatientClientDto withXdsId()
	{
		EhrPatientClientDto pat = patient("4711");
		EhrPIDClientDto xds = patient("X99").getPid().get(0);
		xds.getDomain().setAuthUniversalID("1.2.3.4.5.400");
		xds.setFlagLocalXDS();
		pat.addPid(xds);
		return pat;
	}

	@Test
	public void theOwnXdsIdIsTakenAndWithoutOneThePixManagerIsAskedAndNoFeedIsAnError() throws Exception
	{
		EhrBaseFixture.start();
		PixPdqStandIn pixPdq = EhrBaseFixture.pixPdq();
		try
		{
			EhrSessionBase session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
			XdsPidDetector detector = new XdsPidDetector(session);
			Transaction t = new Transaction(new Action("test"), "XdsPidDetectorTest", "test");
			// the PIX manager knows it, fed by the ADT source
			((AdtSrcPluginAccess) session.getPluginAccess("AdtSrcPlugin")).insertPatient(new EhrPatientRq(withXdsId()));
			EhrPatientClientDto withXdsId = withXdsId();
			PatientHolder known = new PatientHolder(withXdsId, new Hl7PatId("4711", "1.2.3.4.5.100"));
			detector.findXdsPID(false, known, t);
			assertEquals("X99^^^&1.2.3.4.5.400&ISO", known.getXdsID().createXdsPatId());
			try
			{
				// Patient 0815 has no flagged XDS PID and was never inserted, so the detector has
				// no source for an XDS ID and has to throw.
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
			pixPdq.stop();
		}
	}
}
