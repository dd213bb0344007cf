/*
 * Builds a small EFA policy-set template by hand and fills it through
 * EFAUtilities.setPermissionValues with one folder code, one stakeholder permission, the
 * management's permission, a patient identifier and a validity period. It then reads the
 * permissions back with readEFAPermissionValues. The assertions show the template's single policy
 * serving as the model copied for each stakeholder. The original policy is left with the
 * management's values, and reading back recovers both kinds of permission.
 */
package com.lanbelor.ehr.base.plugin.pap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.ehr.base.plugin.pap.data.EFAPermission;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRsp;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;
import com.lanbelor.ehr.base.plugin.pap.data.template.Environment;
import com.lanbelor.ehr.base.plugin.pap.data.template.Policy;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
import com.lanbelor.ehr.base.plugin.pap.data.template.Resource;
import com.lanbelor.ehr.base.plugin.pap.data.template.Subject;
import com.lanbelor.ehr.base.plugin.pap.utilities.EFAUtilities;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.log.base.Action;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

/**
 * An EFA policy-set template (one policy whose subject, resource and current-time environment
 * the permissions fill) made into a policy set for a stakeholder and the health record
 * management, and read back.
 */
public class EFAUtilitiesTest
{
	/**
	 * The set's own target names the patient ID and the code. The policy names the subject ID,
	 * organization ID and role in that order, plus a resource and the current time.
	 */
	private static PolicySet template()
	{
		PolicySet ps = new PolicySet();
		Resource res = new Resource();
		// Order matters: the assertions read index 0 as the patient ID and index 1 as the code.
		res.getAttributeList().add(new Attribute("patient-id"));
		res.getAttributeList().add(new Attribute("code"));
		ps.getTarget().getResourceList().add(res);
		Policy p = new Policy();
		Subject s = new Subject();
		// These subject attributes are later read back by position 0, 1 and 2.
		for (String id : new String[] { "subject-id", "organization-id", "role" })
		{
			s.getAttributeList().add(new Attribute(id));
		}
		p.getTarget().getSubjectList().add(s);
		// The policy gets its own resource object through clone() rather than sharing res with the
		// set's target.
		p.getTarget().getResourceList().add(res.clone());
		Environment env = new Environment();
		env.getAttributeList().add(new Attribute("current-time"));
		p.getTarget().getEnvironmentList().add(env);
		ps.getPolicyList().add(p);
		return ps;
	}

	/**
	 * Wraps the person, one institution and one role in author metadata, with the given end of
	 * validity; a null end lets the utilities apply the validity period instead.
	 */
	private static EFAPermission permission(String person, String institution, String role, Date to)
	{
		AuthorMetadataClientDto a = new AuthorMetadataClientDto();
		a.setPerson(person);
		a.getInstitution().add(institution);
		a.getRole().add(role);
		EFAPermission p = new EFAPermission();
		p.setPerson(a);
		p.setValidityTo(to);
		return p;
	}

	@Test
	public void permissionsMadeIntoThePolicySetAndReadBack() throws Exception
	{
		Transaction t = new Transaction(new Action("test"), "test", "test");
		PolicySet ps = template();
		// A fixed end of validity for the stakeholder, expected unchanged after the read-back.
		Date until = new Date(1893456000000L);
		// The arguments, in order, are the folder codes, the stakeholder permissions, the
		// management's permission, the patient identifier, the validity period and the value that
		// marks the management's subject.
		EFAUtilities.setPermissionValues(t, ps,
				Collections.singletonList(new IHEClassificationClientDto("F1", "Folder 1", new String[] { "1.2.3.4.5.700" })),
				Collections.singletonList(permission("Dr. A", "Org A", "GP", until)), permission(null, "HRM Org", null, null),
				new Identifier("1.2.3.4.5.100", "4711"), 30, "HRM");

		// One policy for the single stakeholder plus the one kept for the management.
		assertEquals(2, ps.getPolicyList().size());
		// The set's own target carries no subjects; subjects appear only in the policies.
		assertTrue(ps.getTarget().getSubjectList().isEmpty());
		Attribute code = ps.getTarget().getResourceList().get(0).getAttributeList().get(1);
		assertEquals("F1", code.getCodedValueList().get(0).getCode());
		assertEquals("4711", ps.getTarget().getResourceList().get(0).getAttributeList().get(0).getInstanceIdentifier().getExtension());
		// the stakeholder's policy is a copy: the template's subject keeps only the management's values
		Subject hrm = ps.getPolicyList().get(1).getTarget().getSubjectList().get(0);
		assertEquals(Arrays.asList("HRM"), hrm.getAttributeList().get(2).getValueList());
		assertTrue(hrm.getAttributeList().get(0).getValueList().isEmpty());
		assertTrue(ps.getPolicyList().get(1).getTarget().getResourceList().isEmpty());

		// Reading uses the same marker value to tell the management's policy apart from the
		// stakeholders'.
		EFAQueryRsp read = EFAUtilities.readEFAPermissionValues(t, ps, "HRM");
		assertEquals(1, read.getStakeholderList().size());
		EFAPermission stakeholder = read.getStakeholderList().get(0);
		assertEquals("Dr. A", stakeholder.getPerson().getPerson());
		assertEquals(Arrays.asList("Org A"), stakeholder.getPerson().getInstitution());
		assertEquals(Arrays.asList("GP"), stakeholder.getPerson().getRole());
		assertEquals(until, stakeholder.getValidityTo());
		assertEquals(Arrays.asList("HRM Org"), read.getHealthRecordManagement().getPerson().getInstitution());
		// without an end the management's permission lasts the validity period (30 days)
		long days = (read.getHealthRecordManagement().getValidityTo().getTime() - System.currentTimeMillis()) / 86400000L;
		// The whole days come from integer division by 86400000 ms, so an end set 30 days ahead,
		// read a few milliseconds later, gives 29, for example 30 days minus 5 ms. Hence the range
		// 29 to 30.
		assertTrue(String.valueOf(days), days >= 29 && days <= 30);
	}
}
