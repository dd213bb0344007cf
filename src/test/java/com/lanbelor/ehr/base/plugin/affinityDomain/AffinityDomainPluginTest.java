/*
 * Checks the affinity domain configuration as another plug-in sees it. The session's affinity
 * domain plug-in is looked up by name and asked for its configuration under a fixed test
 * transaction. One test reads single settings and the shared configuration list. The others use
 * that list to resolve HL7 and XDS connections and to build SOAP endpoints for the XDS devices,
 * whose class and URL depend on the flags passed. All tests share one session, created once by the
 * class setup.
 */
package com.lanbelor.ehr.base.plugin.affinityDomain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.affinityDomain.data.AffinityDomainCfgList;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.xds.io.XdsAEndpoint;
import com.lanbelor.xds.io.XdsB11Endpoint;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class AffinityDomainPluginTest
{
	private static EhrSessionBase	session;
	/**
	 * One transaction serves every call and is passed on to the plug-in and to the list lookups.
	 */
	private static Transaction		t	= new Transaction(new Action("test"), "test", "test");

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
	}

	private static AffinityDomainPluginCfg cfg() throws Exception
	{
		// The plug-in is looked up anew on each call, so a test can compare two lookups for
		// identity.
		return ((AffinityDomainPluginAccess) session.getPluginAccess("AffinityDomainPlugin")).getAffDomCfg(t).getAffinityDomainCfg();
	}

	@Test
	public void anotherPluginGetsTheConfiguredAffinityDomain() throws Exception
	{
		AffinityDomainPluginCfg cfg = cfg();
		assertEquals("1.2.3.4.5.100", cfg.getStringValueFor(AffinityDomainPluginCfg.STR_localWorkingDom));
		assertEquals("1.2.3.4.5.200", cfg.getStringValueFor(AffinityDomainPluginCfg.STR_regionalID));
		assertFalse(cfg.isWsPdq());
		// With false as the second argument an unset key gives null, as the alternative consumer
		// below shows.
		assertEquals("XDS_Source", cfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedXdsSrc, false));
		assertEquals("EHRBASE", cfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedHl7SndApp));
		assertArrayEquals(new String[] { "PDQ_Supplier" }, cfg.getStrgArrayValueFor(AffinityDomainPluginCfg.STRA_addPixFeedConn));
		assertEquals(1, cfg.getIntValueFor(AffinityDomainPluginCfg.INT_subSetPatIdBehavior));
		assertTrue(cfg.getBooleanValueFor(AffinityDomainPluginCfg.BOOL_feedXdsId));
		assertNull(cfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedAltXdsCons, false));
		// The configuration holds the instance that AffinityDomainCfgList.instance returns for the
		// same transaction, not another object.
		assertSame(AffinityDomainCfgList.instance(t), cfg.getAffDomCfgList());
		// the same plug-in, and so the same configuration, for every call of the session
		assertSame(cfg, cfg());
	}

	@Test
	public void cfgListGivesTheConnectionsFromLdap() throws Exception
	{
		AffinityDomainCfgList list = cfg().getAffDomCfgList();
		assertEquals("PIXMGR", list.getHl7ConnCfgForName("PIX_Manager").getRcvApp());
		// Looking up an array of names gives one entry per name, in the same order, with null for
		// a name that has no connection.
		assertNull(list.getHl7ConnCfgForName(new String[] { "PIX_Manager", "None" })[1]);
		assertEquals("Registry", list.getXdsConsCfg("XDS_Consumer").getXdsRegistryDevice().getXdsDeviceName());
		BrineZaConnectionCfg src = list.getXdsSrcCfg("XDS_Source");
		assertEquals("1.2.3.4.5.400", src.getXdsDomainID());
		assertTrue(AffinityDomainCfgList.isXdsSrcSecure(src));
		// Plain_Source is the counterpart that is not secure; it is used below for the fallback to
		// the plain URL.
		assertFalse(AffinityDomainCfgList.isXdsSrcSecure(list.getXdsSrcCfg("Plain_Source")));
		// The source device's DN leads to the XDR source device.
		assertEquals("EhrSource", list.getXdrSource(src.getXdsSourceDevice().getDN()).getXdsDeviceName());
	}

	@Test
	public void cfgListBuildsTheXdsEndpointsFromTheDevices() throws Exception
	{
		AffinityDomainCfgList list = cfg().getAffDomCfgList();
		BrineZaConnectionCfg src = list.getXdsSrcCfg("XDS_Source");
		// An empty token array; only its identity is checked on the built endpoint.
		Element[] tokens = new Element[0];

		// With true for both flags the result is the XDS.b 1.2 endpoint on the https URL, carrying
		// exactly the tokens given. With true, false and the SOAP 1.1 protocol it is the 1.1
		// variant on the http URL.
		SoapEndpoint rep = list.getXdsRepositoryEndpoint(src, true, true, null, tokens);
		assertTrue(rep instanceof XdsB12Endpoint);
		assertEquals("https://xds.test/rep/b", rep.getEndpoint());
		assertSame(tokens, ((SoapSecurityEndpoint) rep).getSecurityTokens());
		rep = list.getXdsRepositoryEndpoint(src, true, false, "SOAP 1.1 Protocol", tokens);
		assertTrue(rep instanceof XdsB11Endpoint);
		assertEquals("http://xds.test/rep/b", rep.getEndpoint());
		// a plain source falls back to the plain URL
		assertEquals("http://xds.test/reg/b", list.getXdsRegistryEndpoint(list.getXdsSrcCfg("Plain_Source"), true, true, null, tokens).getEndpoint());

		// False as the first flag selects XDS.a, for which the registry device has a URL.
		SoapEndpoint reg = list.getXdsRegistryEndpoint(src, false, false, null, tokens);
		assertTrue(reg instanceof XdsAEndpoint);
		assertEquals("http://xds.test/reg/a", reg.getEndpoint());
		try
		{
			// The repository device has no XDS.a URL, so the call must throw with a message naming
			// the repository.
			list.getXdsRepositoryEndpoint(src, false, false, null, tokens);
			fail("the repository has no XDS.a URL");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage().contains("Repository"));
		}

		assertEquals("https://xds.test/reg/update", list.getXdsRegistryUpdateEndpoint(src, true, tokens).getEndpoint());
		// The XDR recipient is found by the registry device's DN, and the true flag gives its
		// https XDS.b URL.
		assertEquals("https://xds.test/reg/b", list.getXdrRecipientEndpoint(src.getXdsRegistryDevice().getDN(), true, tokens).getEndpoint());
	}
}
