/*
 * Builds an eight-system tree once through SpiritSysManag and removes it afterwards. The tests
 * resolve XCA URLs whose host is the marker ${XCA_HIERARCHICAL_SYSTEM_HOST}. The local system is
 * the one whose host is this machine's name, so each expected host depends on where a domain sits
 * relative to it. A .STEP_MODE=n suffix inside the marker selects how that host is chosen.
 */
package com.lanbelor.archive.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanbelor.configuration.xca.HierarchicalUrlResolver;
import com.lanbelor.system.SpiritSysManag;
import com.lanbelor.system.SpiritSysXdsHelper;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.system.SystemDto;
import com.melvitro.log.base.Action;

import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The XCA host marker resolved in a system tree: region, two aggregations, the local system under
 * the first, on-site systems below.
 */
public class SpiritSysXdsHelperTest
{
	private static final ArchiveLogMessage	log		= new ArchiveLogMessage(new Action("test"), "SpiritSysXdsHelperTest");
	/**
	 * Every id created in tree, so removeTree can drop them all.
	 */
	private static final String[]			IDS		= { "XH_REGION", "XH_AGG_1", "XH_LOCAL", "XH_OS_1", "XH_AGG_2", "XH_OS_3", "XH_LOC_AGG", "XH_LOC_OS" };
	private static final String			URL		= "http://${XCA_HIERARCHICAL_SYSTEM_HOST}:8080/xca";
	private static String					local;
	private final HierarchicalUrlResolver	resolver	= new SpiritSysXdsHelper();

	private static void system(String id, String parent, String xds, String hc, String host)
	{
		SystemDto dto = new SystemDto();
		dto.setId(id);
		dto.setName(id);
		dto.setParentSysId(parent);
		dto.setXdsId(xds);
		dto.setHomeCommunityId(hc);
		dto.setHost(host);
		// Each node is registered with its parent, XDS id, home community id and host; only
		// XH_OS_3 gets a home community id.
		SpiritSysManag.getInstance().checkOneSystem(dto, log, true);
	}

	@BeforeClass
	public static void tree() throws Exception
	{
		// The local host name is what makes XH_LOCAL, under XH_AGG_1, the system the test runs on.
		local = InetAddress.getLocalHost().getHostName();
		// The tree has XH_REGION over XH_AGG_1 and XH_AGG_2. XH_AGG_1 is over XH_LOCAL and
		// XH_OS_1, and XH_AGG_2 over XH_OS_3. XH_LOCAL is over XH_LOC_AGG, which is over
		// XH_LOC_OS.
		system("XH_REGION", null, null, null, "region");
		system("XH_AGG_1", "XH_REGION", null, null, "agg-1");
		system("XH_LOCAL", "XH_AGG_1", "XDS-LOCAL", null, local);
		system("XH_OS_1", "XH_AGG_1", "XDS-OS-1", null, "os-1");
		system("XH_AGG_2", "XH_REGION", null, null, "agg-2");
		system("XH_OS_3", "XH_AGG_2", "XDS-OS-3", "urn:oid:1.2.3", "os-3");
		system("XH_LOC_AGG", "XH_LOCAL", null, null, "loc-agg");
		system("XH_LOC_OS", "XH_LOC_AGG", "XDS-LOC-OS", null, "loc-os");
	}

	@AfterClass
	public static void removeTree()
	{
		for (String id : IDS)
		{
			SpiritSysManag.getInstance().removeSystem(SpiritSysManag.getInstance().getSystem(id), log);
		}
	}

	private static String url(String host)
	{
		return "http://" + host + ":8080/xca";
	}

	@Test
	public void markerIsReplacedByTheHostOnTheWayToTheDomainsSystem() throws Exception
	{
		// The domain's own system is local, so the marker becomes this machine's name; the
		// &1.2&ISO suffix does not stop the match.
		assertEquals(url(local), resolver.getUrlForDomain(URL, "XDS-LOCAL&1.2&ISO"));
		// below: step down by default, the matching system itself in direct mode
		assertEquals(url("loc-agg"), resolver.getUrlForDomain(URL, "XDS-LOC-OS"));
		assertEquals(url("loc-os"), resolver.getUrlForDomain(URL.replace("}", ".STEP_MODE=0}"), "XDS-LOC-OS"));
		// beside: the ancestor whose subtree holds it, the system itself in the direct modes, the
		// parent in step-up mode
		assertEquals(url("region"), resolver.getUrlForDomain(URL, "XDS-OS-3"));
		assertEquals(url("agg-1"), resolver.getUrlForDomain(URL, "XDS-OS-1"));
		assertEquals(url("os-3"), resolver.getUrlForDomain(URL.replace("}", ".STEP_MODE=0}"), "XDS-OS-3"));
		assertEquals(url("os-3"), resolver.getUrlForDomain(URL.replace("}", ".STEP_MODE=1}"), "XDS-OS-3"));
		// STEP_MODE=2 is the step-up mode; agg-1 belongs to XH_AGG_1, XH_LOCAL's parent.
		assertEquals(url("agg-1"), resolver.getUrlForDomain(URL.replace("}", ".STEP_MODE=2}"), "XDS-OS-3"));
		// The home community id finds the same system as XDS-OS-3 and resolves to the same host.
		assertEquals(url("region"), resolver.getUrlForHomeCommunity(URL, "urn:oid:1.2.3"));
	}

	@Test
	public void urlWithoutMarkerOrValueStaysAndUnknownDomainFails() throws Exception
	{
		// Without the marker the URL comes back untouched, even for a known domain.
		assertEquals("http://host/xca", resolver.getUrlForDomain("http://host/xca", "XDS-OS-3"));
		// A null domain leaves the marker in place.
		assertEquals(URL, resolver.getUrlForDomain(URL, null));
		try
		{
			resolver.getUrlForDomain(URL, "XDS-NONE");
			// fail throws an AssertionError, which the Exception catch doesn't take, so a call
			// that returns normally fails the test.
			fail();
		}
		catch (Exception expected)
		{
		}
	}
}
