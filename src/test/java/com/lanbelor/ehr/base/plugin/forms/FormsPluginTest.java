package com.lanbelor.ehr.base.plugin.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.rfd.RfdStandIn;

/**
 * Against the RFD stand-in (form manager, receiver and archiver) with the shipped example forms: it
 * serves each endpoint's own action only, answers an unknown form with responseCode 400 and keeps
 * what is submitted and archived.
 */
public class FormsPluginTest
{
	@ClassRule
	public static TemporaryFolder		kept	= new TemporaryFolder();
	private static RfdStandIn			rfd;
	private static String				base;
	private static FormsPluginAccess	forms;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		rfd = new RfdStandIn(0, new File("src/main/resources/rfd/forms"), kept.getRoot());
		base = "http://localhost:" + rfd.getPort() + "/rfd/";
		EhrBaseFixture.settings.setProperty("FormsPlugin/RFD/General/FormManagerURL", base + "manager");
		EhrBaseFixture.settings.setProperty("FormsPlugin/RFD/General/FormReceiverURL", base + "receiver");
		EhrBaseFixture.settings.setProperty("FormsPlugin/RFD/General/FormArchiverURL", base + "archiver");
		forms = (FormsPluginAccess) new EhrSessionBase(new StandInUser(EhrBaseFixture.settings)).getPluginAccess("FormsPlugin");
	}

	@AfterClass
	public static void stop()
	{
		rfd.stop();
	}

	/** What the endpoint kept. */
	private static String kept(String endpoint) throws Exception
	{
		StringBuilder all = new StringBuilder();
		// listFiles returns null when the folder does not exist, so this may only be called after
		// the endpoint has kept something.
		for (File file : new File(kept.getRoot(), endpoint).listFiles())
		{
			// Every kept file is read as UTF-8 and joined, so a search finds content from any of
			// them.
			all.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		return all.toString();
	}

	/**
	 * A minimal CDA document; its templateId is what the checks on the kept files look for.
	 */
	private static final byte[]	CDA	= ("<ClinicalDocument xmlns=\"urn:hl7-org:v3\"><templateId root=\"1.2.3.4.5.600.1\"/><id root=\"1.2.3\"/>"
											+ "<component/></ClinicalDocument>").getBytes();

	@Test
	public void queryAndRetrieveForm() throws Exception
	{
		QueryFormRq q = new QueryFormRq();
		q.setFormID("REFERRAL");
		q.setArchiverURL("http://archiver.test");
		assertEquals(base + "forms/REFERRAL.html?archiveURL=http%3A%2F%2Farchiver.test", forms.queryForm(q).getURL());

		// a form sent as content is kept in the session's data store and opened by the loader
		q.setEncodedResponse(true);
		assertTrue(forms.queryForm(q).getURL().startsWith("LoaderServlet?Act="));

		RetrieveFormRq r = new RetrieveFormRq();
		r.setFormID("REFERRAL");
		r.setEncodedResponse(true);
		RetrieveFormRsp rsp = forms.retrieveForm(r);
		assertTrue(new String(rsp.getForm()), new String(rsp.getForm()).contains("name=\"referredTo\""));
		assertEquals("text/html", rsp.getContentType());
		// Response codes come back as strings.
		assertEquals("200", rsp.getResponseCode());
	}

	@Test
	public void submitAndArchiveTheFilledForm() throws Exception
	{
		// This submit goes to the receiver URL written into the settings.
		assertEquals("200", forms.submitForm(new SubmitFormRq(CDA)).getResponseCode());
		assertTrue(kept("receiver"), kept("receiver").contains("templateId root=\"1.2.3.4.5.600.1\""));

		ArchiveFormRq a = new ArchiveFormRq();
		a.setDocument(CDA);
		assertEquals("200", forms.archiveForm(a).getResponseCode());
		assertTrue(kept("archiver"), kept("archiver").contains("templateId root=\"1.2.3.4.5.600.1\""));
	}

	@Test
	public void faultIsAnEhrException() throws Exception
	{
		// the request's receiver URL is taken: the archiver answers a submit with a fault
		try
		{
			// The two-argument request names its own receiver URL, here the archiver, which does
			// not serve the submit action.
			forms.submitForm(new SubmitFormRq(base + "archiver", CDA));
			fail();
		}
		catch (EhrException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("urn:ihe:iti:2007:SubmitForm is not served at /rfd/archiver"));
		}
		QueryFormRq q = new QueryFormRq();
		q.setFormID("unknown");
		try
		{
			forms.queryForm(q);
			fail();
		}
		catch (EhrException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("The form is unknown"));
		}
	}
}
