package com.lanbelor.ehr.base.plugin.adtSrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.uhn.hl7v2.app.HL7Service;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtInfoRsp;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtReportReq;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrMergePatientReq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PIX feed goes to the PIX manager and the additional feed connection, both HAPI servers that
 * keep what they get and refuse the family name "Refused".
 */
public class AdtSrcPluginTest
{
	private static final List<Terser>	received	= new ArrayList<Terser>();
	private static HL7Service			pixManager;
	private static HL7Service			addFeed;
	private static AdtSrcPluginAccess	adt;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		ReceivingApplication<Message> app = new ReceivingApplication<Message>()
		{
			public synchronized Message processMessage(Message in, Map<String, Object> meta)
			{
				try
				{
					Terser m = new Terser(in);
					received.add(m);
					String pid = "A40".equals(m.get("MSH-9-2")) ? "/PATIENT/PID-" : "PID-";
					return in.generateACK("Refused".equals(m.get(pid + "5-1-1")) ? ca.uhn.hl7v2.AcknowledgmentCode.AE : ca.uhn.hl7v2.AcknowledgmentCode.AA, null);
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
		};
		pixManager = EhrBaseFixture.hl7Peer("PIX_Manager", "ADT", "*", app);
		addFeed = EhrBaseFixture.hl7Peer("PDQ_Supplier", "ADT", "*", app);
		adt = (AdtSrcPluginAccess) new EhrSessionBase(new StandInUser(EhrBaseFixture.settings)).getPluginAccess("AdtSrcPlugin");
	}

	@AfterClass
	public static void stop()
	{
		pixManager.stopAndWait();
		addFeed.stopAndWait();
	}

	private static EhrPatientClientDto patient(String familyName)
	{
		EhrPatientClientDto pat = new EhrPatientClientDto();
		pat.setFamilyName(familyName);
		pat.setGivenName("Erika");
		pat.setBirthdate("19700101");
		pat.setSex("F");
		return pat;
	}

	@Test
	public void insertGetsALocalIdAndIsFedToBothPeers() throws Exception
	{
		received.clear();
		EhrPatientClientDto pat = adt.insertPatient(new EhrPatientRq(patient("Muster"))).getResponseData().get(0);
		EhrPIDClientDto pid = pat.getPid().get(0);
		assertTrue(pid.isLocalPI());
		assertTrue(pid.isPI());
		assertFalse(pid.isXDS());
		assertEquals(2, received.size());
		Terser m = received.get(1);
		assertEquals("A04", m.get("MSH-9-2"));
		assertEquals("PDQSUP", m.get("MSH-5-1"));
		assertEquals(pid.getPatientID(), m.get("PID-3-1"));
		assertEquals("LOCAL", m.get("PID-3-4-1"));
		assertEquals("1.2.3.4.5.100", m.get("PID-3-4-2"));
		assertEquals("ISO", m.get("PID-3-4-3"));
		assertEquals("Muster", m.get("PID-5-1-1"));
		assertEquals("19700101", m.get("PID-7-1"));
	}

	@Test
	public void mergeNamesTheDonorInMrg() throws Exception
	{
		EhrPatientClientDto survivor = adt.insertPatient(new EhrPatientRq(patient("Survivor"))).getResponseData().get(0);
		EhrPatientClientDto donor = adt.insertPatient(new EhrPatientRq(patient("Donor"))).getResponseData().get(0);
		received.clear();
		EhrMergePatientReq rq = new EhrMergePatientReq(survivor, donor);
		rq.setReasonCode("DUP");
		adt.mergePatient(rq);
		Terser m = received.get(0);
		assertEquals("A40", m.get("MSH-9-2"));
		assertEquals("DUP", m.get("EVN-4"));
		assertEquals(survivor.getPid().get(0).getPatientID(), m.get("/PATIENT/PID-3-1"));
		assertEquals(donor.getPid().get(0).getPatientID(), m.get("/PATIENT/MRG-1-1"));
	}

	@Test
	public void newXdsIdIsOfTheXdsSourceDomain() throws Exception
	{
		EhrPIDClientDto xds = adt.createLocalXDSPID().getResponseData().get(0);
		assertEquals("1.2.3.4.5.400", xds.getDomain().getAuthUniversalID());
		assertEquals("XDSDOM", xds.getDomain().getAuthNamespaceID());
		assertTrue(xds.isXDS());
		assertFalse(xds.isLocalPI());
		assertTrue(Long.parseLong(adt.createLocalPID().getResponseData().get(0).getPatientID()) > Long.parseLong(xds.getPatientID()));
	}

	@Test
	public void adtInfoGivesTheDomainsAndRequiredDemographics() throws Exception
	{
		EhrAdtInfoRsp info = adt.getAdtInfo();
		assertEquals("[1.2.3.4.5.500, 1.2.3.4.5.100]", info.getMapAddRemDoms().keySet().toString());
		assertEquals("XDSDOM", info.getMapKeepDoms().get("1.2.3.4.5.400").getCode());
		assertEquals(4, info.getMapReqDemographics().size());
		assertEquals("Local hospital", info.getLocWorkDom().getDisplay());
		assertEquals("REGION", info.getRegionalID().getCode());
		assertEquals("2.5", info.getHl7Version());
	}

	/**
	 * The PDF with its compressed streams inflated.
	 */
	private static String text(byte[] pdf) throws Exception
	{
		String raw = new String(pdf, "ISO-8859-1");
		StringBuilder text = new StringBuilder(raw);
		Matcher m = Pattern.compile("stream\r?\n").matcher(raw);
		while (m.find())
		{
			Inflater inf = new Inflater();
			inf.setInput(pdf, m.end(), pdf.length - m.end());
			byte[] out = new byte[65536];
			try
			{
				text.append(new String(out, 0, inf.inflate(out), "ISO-8859-1"));
			}
			catch (DataFormatException e)
			{
				// not compressed
			}
		}
		return text.toString();
	}

	@Test
	public void registrationFormIsAPdfOfThePatient() throws Exception
	{
		EhrPatientClientDto pat = adt.insertPatient(new EhrPatientRq(patient("Muster"))).getResponseData().get(0);
		ReportRsp form = adt.createReport(new EhrAdtReportReq(pat));
		assertEquals("PatientRegistrationForm.pdf", form.getFileName());
		String pdf = text(form.getReport());
		assertTrue(pdf.startsWith("%PDF"));
		assertTrue(pdf.contains("Muster, Erika"));
		assertTrue(pdf.contains(pat.getLocalPIPID().getPatientID() + " \\(Local hospital \\(1.2.3.4.5.100\\)\\)"));
		// the affinity domain's date format
		assertEquals("01.01.1970", pat.getBirthdate());
		assertEquals("PatientRegistrationLabel.pdf", adt.createReport(new EhrAdtReportReq(true, pat)).getFileName());
	}

	@Test
	public void refusedFeedIsAnEhrException() throws Exception
	{
		try
		{
			adt.updatePatient(new EhrPatientRq(patient("Refused")));
			fail();
		}
		catch (EhrException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("PIX_Manager answered AE"));
		}
	}
}
