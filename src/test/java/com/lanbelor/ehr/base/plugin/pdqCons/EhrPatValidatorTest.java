/*
 * Checks how EhrPatValidator flags patient IDs by their domain, through flagPatient over a whole
 * patient and flagEhrPidType over a single ID. Both tests build IDs with the pid helper and need
 * EhrBaseFixture started once before them.
 */
package com.lanbelor.ehr.base.plugin.pdqCons;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.pdqCons.mapper.EhrPatValidator;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.log.base.Action;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The flags by the shipped ID domains (IDDomainCodes): LOCAL 1.2.3.4.5.100 issues primary IDs,
 * XDSDOM 1.2.3.4.5.400 XDS IDs.
 */
public class EhrPatValidatorTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
	}

	/**
	 * The ID value is always "1", so only the domain's universal ID and namespace vary; passing a
	 * null OID leaves the namespace as the domain's only mark.
	 */
	private static EhrPIDClientDto pid(String oid, String ns)
	{
		EhrDomainClientDto d = new EhrDomainClientDto();
		d.setAuthUniversalID(oid);
		d.setAuthNamespaceID(ns);
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID("1");
		pid.setDomain(d);
		return pid;
	}

	@Test
	public void localIdMatchesByNamespaceWithoutOid() throws Exception
	{
		EhrPatientClientDto pat = new EhrPatientClientDto();
		pat.addPid(pid(null, "LOCAL"));
		pat.addPid(pid("9.9.9", "OTHER"));
		// The validator gets the primary domain's OID and namespace and the XDS domain's OID, all
		// as the class comment lists them, then behaviour 1; the domain without an OID is still
		// flagged local primary.
		new EhrPatValidator("1.2.3.4.5.100", "LOCAL", "1.2.3.4.5.400", 1, false, false).flagPatient(pat, new Transaction(new Action("test"), "test", "test"));
		assertTrue(pat.getPid().get(0).isLocalPI());
		assertFalse(pat.getPid().get(1).isLocalPI());
		assertFalse(pat.getPid().get(1).isPI());
	}

	@Test
	public void localXdsIdNeedsTheLocalNamespaceUnlessBehaviorTwo() throws Exception
	{
		Transaction t = new Transaction(new Action("test"), "test", "test");
		EhrPIDClientDto xds = pid("1.2.3.4.5.400", "XDSDOM");
		new EhrPatValidator("1.2.3.4.5.100", "LOCAL", "1.2.3.4.5.400", 1, false, false).flagEhrPidType(xds, t.getLog());
		assertFalse(xds.isLocalXDS());
		assertTrue(xds.isXDS());
		// With behaviour 2 the same ID, still in namespace XDSDOM rather than LOCAL, is now
		// flagged local XDS, which behaviour 1 above refused.
		new EhrPatValidator("1.2.3.4.5.100", "LOCAL", "1.2.3.4.5.400", 2, false, false).flagEhrPidType(xds, t.getLog());
		assertTrue(xds.isLocalXDS());
	}
}
