/*
 * Runs the XDS configuration managers against the directory started by EhrBaseFixture, whose
 * registry, domain and repository mapping the assertions depend on. Tests read devices by DN, name
 * and search term, add, update and remove domains and devices, and check that a stale copy is
 * refused by the concurrency guard. Repository unique IDs are mapped to URLs, and a domain added
 * locally must also appear on a second in-memory LDAP server registered as a remote node.
 */
package com.lanbelor.configuration.xds.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.configuration.xca.actor.XcaRespondingGatewayCreator;
import com.lanbelor.configuration.xca.manager.XcaRespondingGatewayManager;
import com.lanbelor.configuration.xds.dataobjects.XdsDomain;
import com.lanbelor.configuration.xds.dataobjects.XdsRegistry;
import com.lanbelor.configuration.xds.dataobjects.XdsRepository;
import com.lanbelor.configuration.xds.dataobjects.base.XdsLdapObject;
import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.xds.io.retrieve.RepositoryUniqueIdMappingException;
import com.lanbelor.xds.io.retrieve.RepositoryUrlMapper;
import com.lanbelor.xds.io.retrieve.RepositoryUrlMapperClient;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import org.junit.BeforeClass;
import org.junit.Test;

public class XdsManagerTest
{
	/**
	 * DN of the registry entry the fixture provides; both registry tests read it.
	 */
	private static final String	REGISTRY_DN	= "xdsDeviceName=Registry,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example";

	/**
	 * Started once for the class; tests share its directory and remove what they add.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
	}

	@Test
	public void registryManagerReadsDevicesWithTheirDomain() throws Exception
	{
		XdsRegistryManager manager = new XdsRegistryManager();
		XdsRegistry registry = manager.getDeviceForDN(REGISTRY_DN);
		assertEquals("Registry", registry.getXdsDeviceName());
		assertEquals("TestDomain", registry.getXdsDomainObject().getXdsDomainName());
		assertEquals("Registry", manager.getDeviceForName("Registry").getXdsDeviceName());
		// A plain substring finds the registry, while "*" finds nothing, so a bare asterisk is not
		// treated as match-all.
		assertEquals(1, manager.searchFor("egis").length);
		assertEquals(0, manager.searchFor("*").length);
		// A DN with no entry gives null rather than an exception.
		assertNull(manager.getDeviceForDN("xdsDeviceName=None,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example"));
		assertEquals("Gateway", new XcaRespondingGatewayCreator().config(null).getXdsDeviceName());
	}

	@Test
	public void managersAddUpdateAndRemoveEntries() throws Exception
	{
		XdsDomainManager domains = new XdsDomainManager();
		BasicAttributes attrs = new BasicAttributes(true);
		attrs.put(new BasicAttribute("objectClass", "xdsDomain"));
		attrs.put(new BasicAttribute("xdsDomainName", "NewDomain"));
		// The domain has no DN yet; the manager places it under ou=domains using its name, as the
		// next line checks.
		XdsDomain domain = domains.addDomain(new XdsDomain(null, attrs), false);
		assertEquals("xdsDomainName=NewDomain,ou=domains,ou=xdsConfiguration,dc=ehr,dc=example", domain.getDN());
		assertTrue(domains.isDomainExisting("NewDomain"));
		assertTrue(domains.removeDomain(domain));
		assertNull(domains.getDomainForName("NewDomain"));

		XdsRegistryManager registries = new XdsRegistryManager();
		// Two reads of the same entry: once the fresh copy is written with the check on (true),
		// writing the stale copy with the check must fail with ConcurrentModificationException
		// carrying that stale object.
		XdsRegistry stale = registries.getDeviceForDN(REGISTRY_DN);
		XdsRegistry fresh = registries.getDeviceForDN(REGISTRY_DN);
		Thread.sleep(10);
		XdsRegistry written = registries.addDevice(fresh, true);
		assertNotNull(written);
		try
		{
			registries.addDevice(stale, true);
			fail("the stale copy must be refused");
		}
		catch (ConcurrentModificationException e)
		{
			assertEquals(REGISTRY_DN, ((XdsRegistry) e.getLdapObject()).getDN());
		}
		// After the registry writes, the responding gateway list still holds exactly one device.
		assertEquals(1, new XcaRespondingGatewayManager().getDevicesList().length);

		XdsRepositoryManager repositories = new XdsRepositoryManager();
		XdsLdapObject repository = repositories.addDevice(new XdsRepository("NewRepository"), false);
		assertEquals("NewRepository", repositories.getDeviceForDN(repository.getDN()).getXdsDeviceName());
		assertTrue(repositories.removeDevice(repository));
	}

	@Test
	public void repositoryUrlsAreFoundByUniqueIdInLdap() throws Exception
	{
		RepositoryUrlMapper mapper = RepositoryUrlMapperClient.getInstance().getRepositoryUrlMapper();
		// Both URLs mapped to this unique ID come back, in this order.
		assertArrayEquals(new String[] { "http://xds.test/rep/b", "https://xds.test/rep/b" }, mapper.getRepositoryURLForRepositoryUniqueID("1.2.3.4.5.300"));
		try
		{
			mapper.getRepositoryURLForRepositoryUniqueID("9.9.9");
			fail();
		}
		catch (RepositoryUniqueIdMappingException e)
		{
			// An unmapped ID fails with an exception whose message names it.
			assertTrue(e.getMessage().contains("9.9.9"));
		}
	}

	@Test
	public void addedDomainIsCopiedToTheRemoteNodes() throws Exception
	{
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=ehr,dc=example");
		cfg.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		// Schema checking is off on the remote server, so entries with the xdsDomain object class
		// are accepted without a schema for it.
		cfg.setSchema(null);
		InMemoryDirectoryServer remote = new InMemoryDirectoryServer(cfg);
		// The parent entries must exist on the remote server before a domain can be added below
		// them.
		remote.add("dn: dc=ehr,dc=example", "objectClass: domain", "dc: ehr");
		remote.add("dn: ou=xdsConfiguration,dc=ehr,dc=example", "objectClass: organizationalUnit", "ou: xdsConfiguration");
		remote.add("dn: ou=domains,ou=xdsConfiguration,dc=ehr,dc=example", "objectClass: organizationalUnit", "ou: domains");
		remote.startListening();
		try
		{
			LdapConfiguration local = new LdapConfiguration(EhrBaseFixture.settings.getProperty("ldap.url"), "cn=Directory Manager", "secret");
			// The remote node is registered on the local configuration with the same bind
			// credentials.
			local.addRemoteNode(new LdapConfiguration("ldap://localhost:" + remote.getListenPort() + "/dc=ehr,dc=example", "cn=Directory Manager", "secret"));
			XdsDomainManager domains = new XdsDomainManager(new LdapConnection(local));
			BasicAttributes attrs = new BasicAttributes(true);
			attrs.put(new BasicAttribute("objectClass", "xdsDomain"));
			attrs.put(new BasicAttribute("xdsDomainName", "Replicated"));
			XdsDomain added = domains.addDomain(new XdsDomain(null, attrs), false);

			String dn = "xdsDomainName=Replicated,ou=domains,ou=xdsConfiguration,dc=ehr,dc=example";
			// Polls up to 50 times at 100 ms, about five seconds, because the entry may reach the
			// remote server after addDomain returns.
			for (int i = 0; i < 50 && remote.getEntry(dn) == null; i++)
			{
				Thread.sleep(100);
			}
			assertEquals("Replicated", remote.getEntry(dn).getAttributeValue("xdsDomainName"));
			// the copy leaves the caller's domain as it is, so it can be updated with the concurrency check
			domains.addDomain(added, true);
			// Removes by DN string here, unlike the earlier removal by object.
			domains.removeDomain(dn);
		}
		finally
		{
			// Stops the remote server even when an assertion fails; true also closes its open
			// connections.
			remote.shutDown(true);
		}
	}
}
