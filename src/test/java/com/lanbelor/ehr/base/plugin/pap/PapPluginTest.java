package com.lanbelor.ehr.base.plugin.pap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapCfgRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapTemplateRq;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyGroup;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyTemplate;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
import com.lanbelor.ehr.base.plugin.pap.utilities.SortingUtilities;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.pap.PolicyRepositoryStandIn;

/**
 * The PAP plug-in of a session on the XACML path, against the policy repository stand-in (policy
 * sets kept by PolicySetId over HTTP; a POST of a kept ID and a PUT of an unknown one fail).
 */
public class PapPluginTest
{
	/**
	 * The ID under which patient 4711's consent in domain 1.2.3.4.5.100 is stored: the consent
	 * prefix, the patient ID, a caret and the domain's universal ID.
	 */
	private static final String			PATIENT_SET	= "urn:ehr:consent:4711^1.2.3.4.5.100";
	@ClassRule
	public static TemporaryFolder			folder		= new TemporaryFolder();
	private static PolicyRepositoryStandIn	repository;
	private static PapPluginAccess		pap;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		repository = new PolicyRepositoryStandIn(0, folder.getRoot());
		// Set on the application's settings before the session and its plug-in are created.
		EhrApplication.getInstance().getSettings().setProperty("PapPlugin/PAP/PolicyRepository/policyRepositoryUrl",
			"http://localhost:" + repository.getPort() + "/pap");
		EhrSessionBase session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
		pap = (PapPluginAccess) session.getPluginAccess("PapPlugin");
		// This must run before any query or submit, since those work on the loaded groups and
		// presets.
		pap.loadPapConfiguration(new EhrPapCfgRq());
	}

	@AfterClass
	public static void stop()
	{
		repository.stop();
	}

	/** The file in which the repository keeps the policy set of the ID. */
	private static Path kept(String id) throws Exception
	{
		return folder.getRoot().toPath().resolve(URLEncoder.encode(id, "UTF-8") + ".xml");
	}

	private static String stored(String id) throws Exception
	{
		// Files.readAllBytes throws NoSuchFileException if nothing was stored under the ID.
		return new String(Files.readAllBytes(kept(id)), StandardCharsets.UTF_8);
	}

	private static EhrPatientClientDto patient()
	{
		return patient("4711");
	}

	/**
	 * The patient carries a single PID made of the ID and the domain's universal ID, the two parts
	 * that appear in the stored set's ID.
	 */
	private static EhrPatientClientDto patient(String id)
	{
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthUniversalID("1.2.3.4.5.100");
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		pid.setDomain(domain);
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setPid(new ArrayList<EhrPIDClientDto>(Collections.singletonList(pid)));
		return patient;
	}

	@Test
	public void theLoadedConfigurationGivesTheGroupsWithNothingSelected() throws Exception
	{
		// A null patient queries the configuration alone, so no stored consent selects anything.
		EhrPapQRsp rsp = pap.queryConsent(new EhrPapQRq(null));
		assertEquals(1, rsp.getGroupList().size());
		PolicyGroup group = rsp.getGroupList().get(0);
		assertEquals("GP", group.getCode());
		// searchPolicyPresetInList finds a preset by its policy set ID.
		PolicyPreset optIn = SortingUtilities.searchPolicyPresetInList(group.getPolicyPresetList(), "urn:ehr:policy:optIn");
		assertEquals("Opt-in: all documents may be shared", optIn.getDescription());
		assertFalse(optIn.isSelected());
		assertEquals("ShareWithPerson", group.getPolicyTemplateList().get(0).getName());
		assertNull(rsp.getPolicySetDescription());
		assertTrue(rsp.isEnablePrintConsent());
	}

	@Test
	public void aTemplateInstanceIsACopyUnderACombinedId() throws Exception
	{
		PolicyTemplate template = pap.queryConsent(new EhrPapQRq(null)).getGroupList().get(0).getPolicyTemplateList().get(0);
		// The instance ID is the template name, a hash sign and a generated suffix, and the
		// instance is also recorded in the template's list of created sets.
		PolicySet instance = pap.createTemplateInstance(new EhrPapTemplateRq(template)).getPolicySet();
		assertTrue(instance.getPolicySetId(), instance.getPolicySetId().startsWith("ShareWithPerson#"));
		assertEquals("Share documents with a person", instance.getDescription().getFirstValue());
		assertEquals("subject-id", instance.getPolicyList().get(0).getTarget().getSubjectList().get(0).getAttributeList().get(0).getId());
		assertEquals(Collections.singletonList(instance), template.getCreatedPolicySetList());
	}

	@Test
	public void aSubmittedConsentIsStoredThenQueriedAndUpdated() throws Exception
	{
		EhrPatientClientDto patient = patient();
		// nothing stored: the query selects nothing
		ArrayList<PolicyGroup> groups = pap.queryConsent(new EhrPapQRq(patient)).getGroupList();
		PolicyGroup group = groups.get(0);
		SortingUtilities.searchPolicyPresetInList(group.getPolicyPresetList(), "urn:ehr:policy:optIn").setSelected(true);
		// The suffix is given explicitly here, which yields the ID ShareWithPerson#dr-1 that the
		// stored XML must contain.
		PolicySet share = group.getPolicyTemplateList().get(0).createInstanceFromTemplate("dr-1");
		// The first subject attribute is subject-id, so the instance shares documents with the
		// person dr.who.
		share.getPolicyList().get(0).getTarget().getSubjectList().get(0).getAttributeList().get(0).setValueList("dr.who");

		// The arguments are the patient, the edited groups, a description and the language; with a
		// null description the plug-in makes one from the set's ID.
		EhrPapSubmitRsp rsp = pap.submitConsent(new EhrPapSubmitRq(patient, groups, null, "en"));
		assertEquals("Description of " + PATIENT_SET, rsp.getPolicySetDescription());
		String xml = stored(PATIENT_SET);
		// The returned consent bytes hold the same policy set under the patient's combined ID.
		assertTrue(new String(rsp.getConsentList().get(0), StandardCharsets.UTF_8).contains("PolicySetId=\"" + PATIENT_SET + "\""));
		// The stored set nests the selected preset and the instance and combines them with
		// deny-overrides.
		assertTrue(xml, xml.contains("PolicySetId=\"urn:ehr:policy:optIn\"") && xml.contains("PolicySetId=\"ShareWithPerson#dr-1\"")
			&& xml.contains(">dr.who<") && xml.contains("policy-combining-algorithm:deny-overrides"));

		// the stored consent is read back: the preset selected, the template instance restored
		EhrPapQRsp query = pap.queryConsent(new EhrPapQRq(patient));
		assertEquals("Description of " + PATIENT_SET, query.getPolicySetDescription());
		PolicyGroup back = query.getGroupList().get(0);
		assertTrue(SortingUtilities.searchPolicyPresetInList(back.getPolicyPresetList(), "urn:ehr:policy:optIn").isSelected());
		assertFalse(SortingUtilities.searchPolicyPresetInList(back.getPolicyPresetList(), "urn:ehr:policy:optOut").isSelected());
		PolicySet restored = back.getPolicyTemplateList().get(0).getCreatedPolicySetList().get(0);
		assertEquals("ShareWithPerson#dr-1", restored.getPolicySetId());
		assertEquals("dr.who", restored.getPolicyList().get(0).getTarget().getSubjectList().get(0).getAttributeList().get(0).getValueList().get(0));

		// nothing selected any more: the opt-out preset replaces the stored consent
		SortingUtilities.searchPolicyPresetInList(back.getPolicyPresetList(), "urn:ehr:policy:optIn").setSelected(false);
		// Clearing the created sets drops the instance, so neither a preset nor an instance
		// remains selected.
		back.getPolicyTemplateList().get(0).getCreatedPolicySetList().clear();
		// This time a description is given, and it is stored in place of the generated one.
		pap.submitConsent(new EhrPapSubmitRq(patient, query.getGroupList(), "mine", "en"));
		xml = stored(PATIENT_SET);
		assertTrue(xml, xml.contains("PolicySetId=\"urn:ehr:policy:optOut\"") && !xml.contains("optIn") && xml.contains(">mine<"));
	}

	@Test
	public void theSelectedConsentIsPrintedToAPdfInTheSessionStore() throws Exception
	{
		ArrayList<PolicyGroup> groups = pap.queryConsent(new EhrPapQRq(null)).getGroupList();
		SortingUtilities.searchPolicyPresetInList(groups.get(0).getPolicyPresetList(), "urn:ehr:policy:optIn").setSelected(true);
		// Printing takes the groups as they are selected in memory; nothing has to be stored
		// first.
		EhrPapPrintRsp rsp = pap.printConsent(new EhrPapPrintRq(patient(), groups, "en"));
		// The first five bytes, decoded as ASCII, must be the PDF signature.
		assertTrue(new String(rsp.getPdf(), 0, 5, StandardCharsets.US_ASCII), new String(rsp.getPdf(), 0, 5, StandardCharsets.US_ASCII).equals("%PDF-"));
		// The PDF is also placed in the session's data store and handed back as a loader URI.
		assertTrue(rsp.getLoaderURI(), rsp.getLoaderURI().startsWith("LoaderServlet"));
	}

	@Test
	public void anUnknownPolicySetIsKeptWhileSelectedAndDroppedWhenNot() throws Exception
	{
		String id = "urn:ehr:consent:4712^1.2.3.4.5.100";
		// Written straight into the repository folder, as if stored by other means. It holds a
		// nested set whose ID matches no configured preset, plus an XML comment.
		Files.write(kept(id), ("<PolicySet xmlns='urn:oasis:names:tc:xacml:2.0:policy:schema:os' PolicySetId='" + id + "'><Description>old</Description>"
			+ "<PolicySet PolicySetId='urn:other:policy'><Description>Other</Description><Target/></PolicySet><!-- note --></PolicySet>").getBytes(StandardCharsets.UTF_8));
		EhrPatientClientDto patient = patient("4712");
		EhrPapQRsp query = pap.queryConsent(new EhrPapQRq(patient));
		assertEquals("old", query.getPolicySetDescription());
		// Sets that match no configured preset are collected in a group with the code unknown;
		// this one is selected because it is in the stored consent.
		PolicyGroup unknown = SortingUtilities.searchGroupInSortedList(query.getGroupList(), "unknown");
		PolicyPreset other = unknown.getPolicyPresetList().get(0);
		assertEquals("urn:other:policy", other.getPolicySetId());
		assertTrue(other.isUnknown() && other.isSelected());

		// Submitted unchanged, the unknown set stays in the stored consent.
		pap.submitConsent(new EhrPapSubmitRq(patient, query.getGroupList(), null, "en"));
		assertTrue(stored(id), stored(id).contains("PolicySetId=\"urn:other:policy\""));

		other.setSelected(false);
		// Deselected, the set is left out, and with nothing else selected the opt-out preset is
		// stored in its place.
		pap.submitConsent(new EhrPapSubmitRq(patient, query.getGroupList(), null, "en"));
		assertFalse(stored(id), stored(id).contains("urn:other:policy"));
		assertTrue(stored(id), stored(id).contains("PolicySetId=\"urn:ehr:policy:optOut\""));
		// the dropped policy set is gone from the session as well
		other.setSelected(true);
		try
		{
			// Reselecting the set fails, and the cause of the wrapped exception names it as not in
			// the session.
			pap.submitConsent(new EhrPapSubmitRq(patient, query.getGroupList(), null, "en"));
			fail();
		}
		catch (EhrException e)
		{
			assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains("not in the session"));
		}
		try
		{
			// An empty group list is refused with a cause naming the missing PolicyGroupList.
			pap.submitConsent(new EhrPapSubmitRq(patient, new ArrayList<PolicyGroup>(), null, "en"));
			fail();
		}
		catch (EhrException e)
		{
			assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().startsWith("No PolicyGroupList"));
		}
	}

	@Test
	public void presetsAreSubmittedToTheRepository() throws Exception
	{
		// Stores each configured preset as its own policy set under the preset's ID.
		pap.submitPolicyPresets(new EhrPapCfgRq());
		// Opt-in must permit and opt-out must deny.
		assertTrue(stored("urn:ehr:policy:optIn").contains("Effect=\"Permit\""));
		assertTrue(stored("urn:ehr:policy:optOut").contains("Effect=\"Deny\""));
	}
}
