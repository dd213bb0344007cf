package com.lanbelor.ehr.base.plugin.adtSrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtInfoRsp;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtReportReq;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrMergePatientReq;
import com.lanbelor.ehr.base.plugin.pdqCons.PdqConsPluginAccess;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.hl7.PixPdqStandIn;

/**
 * The PIX feed goes to the PIX manager and the additional feed connection (PDQ_Supplier), the two
 * listeners of the stand-in, whose PDQ supplier then gives the patients fed.
 */
public class AdtSrcPluginTest
{
	/**
	 * Taken from the fixture rather than started here; stop() ends it once all tests have run.
	 */
	private static PixPdqStandIn		pixPdq;
	private static AdtSrcPluginAccess	adt;
	private static PdqConsPluginAccess	pdq;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		pixPdq = EhrBaseFixture.pixPdq();
		EhrSessionBase session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
		// The names must match plug-in names known to the session, and each cast throws a
		// ClassCastException if the access object returned under a name is of another type.
		adt = (AdtSrcPluginAccess) session.getPluginAccess("AdtSrcPlugin");
		pdq = (PdqConsPluginAccess) session.getPluginAccess("PdqConsPlugin");
	}

	@AfterClass
	public static void stop()
	{
		pixPdq.stop();
	}

	/**
	 * Only the family name varies between patients, so a query by family name alone picks one out:
	 * for example, patient("Donor") matches only the donor inserted by the merge test.
	 */
	private static EhrPatientClientDto patient(String familyName)
	{
		EhrPatientClientDto pat = new EhrPatientClientDto();
		pat.setFamilyName(familyName);
		pat.setGivenName("Erika");
		pat.setBirthdate("19700101");
		pat.setSex("F");
		return pat;
	}

	/**
	 * Sends whatever demographics or IDs are set on pat as a PDQ query and returns the patients
	 * the supplier answered.
	 */
	private static List<EhrPatientClientDto> found(EhrPatientClientDto pat) throws Exception
	{
		return pdq.queryPatients(new EhrPatientRq(pat)).getResponseData();
	}

	@Test
	public void insertGetsALocalIdAndIsFedToBothPeers() throws Exception
	{
		// The insert answers the patient as the plug-in completed it; its first PID is the newly
		// assigned local ID.
		EhrPatientClientDto pat = adt.insertPatient(new EhrPatientRq(patient("Muster"))).getResponseData().get(0);
		EhrPIDClientDto pid = pat.getPid().get(0);
		assertTrue(pid.isLocalPI());
		assertTrue(pid.isPI());
		assertFalse(pid.isXDS());
		// The query carries the ID alone, with no demographics, so a hit shows that the feed
		// reached the PDQ supplier under exactly that ID.
		EhrPatientClientDto byId = new EhrPatientClientDto();
		byId.addPid(pid);
		List<EhrPatientClientDto> fed = found(byId);
		assertEquals(1, fed.size());
		EhrPIDClientDto fedPid = fed.get(0).getPid().get(0);
		assertEquals(pid.getPatientID(), fedPid.getPatientID());
		// The fed domain must carry the namespace, universal ID and type of the local working
		// domain set in the fixture's configuration.
		assertEquals("LOCAL", fedPid.getDomain().getAuthNamespaceID());
		assertEquals("1.2.3.4.5.100", fedPid.getDomain().getAuthUniversalID());
		assertEquals("ISO", fedPid.getDomain().getAuthUniversalIDType());
		assertEquals("Muster", fed.get(0).getFamilyName());
		assertEquals("19700101", fed.get(0).getBirthdate());
	}

	@Test
	public void mergeNamesTheDonorInMrg() throws Exception
	{
		EhrPatientClientDto survivor = adt.insertPatient(new EhrPatientRq(patient("Survivor"))).getResponseData().get(0);
		EhrPatientClientDto donor = adt.insertPatient(new EhrPatientRq(patient("Donor"))).getResponseData().get(0);
		// The survivor goes first and the donor second; the constructor's order decides which ID
		// stays.
		EhrMergePatientReq rq = new EhrMergePatientReq(survivor, donor);
		rq.setReasonCode("DUP");
		adt.mergePatient(rq);
		// the donor's ID, named in MRG, is merged away
		assertEquals(survivor.getPid().get(0).getPatientID(), found(patient("Survivor")).get(0).getPid().get(0).getPatientID());
		assertEquals(0, found(patient("Donor")).size());
	}

	@Test
	public void newXdsIdIsOfTheXdsSourceDomain() throws Exception
	{
		EhrPIDClientDto xds = adt.createLocalXDSPID().getResponseData().get(0);
		assertEquals("1.2.3.4.5.400", xds.getDomain().getAuthUniversalID());
		assertEquals("XDSDOM", xds.getDomain().getAuthNamespaceID());
		assertTrue(xds.isXDS());
		assertFalse(xds.isLocalPI());
		// Both IDs are parsed as longs, so both must be purely numeric, and the local ID created
		// later must be the larger one.
		assertTrue(Long.parseLong(adt.createLocalPID().getResponseData().get(0).getPatientID()) > Long.parseLong(xds.getPatientID()));
	}

	@Test
	public void adtInfoGivesTheDomainsAndRequiredDemographics() throws Exception
	{
		EhrAdtInfoRsp info = adt.getAdtInfo();
		// The key set is compared through its toString, so the map's iteration order is part of
		// the expectation: the 500 domain comes before the local 100 domain.
		assertEquals("[1.2.3.4.5.500, 1.2.3.4.5.100]", info.getMapAddRemDoms().keySet().toString());
		assertEquals("XDSDOM", info.getMapKeepDoms().get("1.2.3.4.5.400").getCode());
		// Only the number of required demographic fields is checked, not which fields they are.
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
		// ISO-8859-1 maps each byte to exactly one char, so offsets in raw equal byte offsets in
		// pdf, and m.end() can index the byte array directly.
		String raw = new String(pdf, "ISO-8859-1");
		StringBuilder text = new StringBuilder(raw);
		// Each match marks the start of a stream's data; the optional carriage return accepts both
		// line-ending styles after the keyword.
		Matcher m = Pattern.compile("stream\r?\n").matcher(raw);
		while (m.find())
		{
			// A fresh Inflater is used for each stream, so no state from one stream carries into
			// the next.
			Inflater inf = new Inflater();
			// The input runs from the stream start to the end of the file; inflate stops at the
			// end of the zlib data, so the bytes after it are not decoded.
			inf.setInput(pdf, m.end(), pdf.length - m.end());
			// At most 65536 bytes of each stream are inflated, and anything beyond that is cut
			// off.
			byte[] out = new byte[65536];
			try
			{
				// Inflated text is appended after the raw file, so the result still starts with
				// %PDF and also contains the decompressed content.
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
		// Page text can sit inside compressed content streams, so the search runs on the inflated
		// text rather than on the raw bytes.
		String pdf = text(form.getReport());
		assertTrue(pdf.startsWith("%PDF"));
		assertTrue(pdf.contains("Muster, Erika"));
		// The parentheses are backslash-escaped, as in PDF string literals; the ID is followed by
		// the local domain's display name and its universal ID.
		assertTrue(pdf.contains(pat.getLocalPIPID().getPatientID() + " \\(Local hospital \\(1.2.3.4.5.100\\)\\)"));
		// the affinity domain's date format
		assertEquals("01.01.1970", pat.getBirthdate());
		// The request built with true as its first argument yields the label file instead of the
		// form.
		assertEquals("PatientRegistrationLabel.pdf", adt.createReport(new EhrAdtReportReq(true, pat)).getFileName());
		// a patient without an ID or an address: only what is given is printed
		assertFalse(text(adt.createReport(new EhrAdtReportReq(patient("Muster"))).getReport()).contains("null"));
	}

	@Test
	public void refusedFeedIsAnEhrException() throws Exception
	{
		try
		{
			// a deleted patient gets no ID, and the PIX manager refuses a feed without one
			adt.deletePatient(new EhrPatientRq(patient("Muster")));
			// This line is reached only if the delete returned normally, which counts as a
			// failure.
			fail();
		}
		catch (EhrException e)
		{
			// The message is also passed as the assertion text, so a mismatch shows what the
			// plug-in actually reported.
			assertTrue(e.getMessage(), e.getMessage().contains("PIX_Manager answered AE"));
		}
	}
}
