/*
 * Reads the three kinds of adapter connections (XDS consumer, XDS source, HL7) from LDAP entries
 * under ou=connections of the configured base DN. Each kind is selected by its objectclass and
 * loaded into a map keyed by cn. XDS connections resolve their device DNs through the matching
 * device managers. Each map is cached in a static field, and the methods are static synchronized,
 * so concurrent callers share one lock and one cached map per kind.
 */
package com.lanbelor.adapter.config.valuesloader;

import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.adapter.config.SpiritXdsConsumerConnectionCfgBase;
import com.lanbelor.configuration.xds.manager.XdsBaseManager;
import com.lanbelor.configuration.xds.manager.XdsRegistryManager;
import com.lanbelor.configuration.xds.manager.XdsRepositoryManager;
import com.lanbelor.configuration.xds.manager.XdsSourceManager;
import com.melvitro.hl7.util.forwardQ.SpiritHL7ConnectionCfg;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

/**
 * Reads the adapter's connections from LDAP, below ou=connections of the base DN, keyed by their
 * cn. XDS connections name their devices by DN (xdsSourceDN, xdsRegistryDN, xdsRepositoryDN).
 * With useCache the maps of the last read are given again.
 */
public class AdapterValuesLoaderFac
{
	/**
	 * Each cache starts as null, which means not loaded yet. The getters hand these map objects
	 * out directly, so every caller shares the same instance.
	 */
	private static Map<String, SpiritXdsConsumerConnectionCfgBase>	_xdsConsumer	= null;
	private static Map<String, BrineZaConnectionCfg>				_xdsSource		= null;
	private static HashMap<String, SpiritHL7ConnectionCfg>			_hl7			= null;

	//---
	public static synchronized Map<String, SpiritXdsConsumerConnectionCfgBase> getMapXdsConsumerConnections(boolean useCache) throws Exception
	{
		// With useCache false the entries are always read again. The new map replaces the cached
		// one, and the previously returned map is left unchanged.
		if (!useCache || (_xdsConsumer == null))
		{
			Map<String, SpiritXdsConsumerConnectionCfgBase> map = new HashMap<String, SpiritXdsConsumerConnectionCfgBase>();
			XdsRegistryManager registries = new XdsRegistryManager();
			for (Attributes attrs : _readConnections("xdsConsumerConnection").values())
			{
				String name = _get(attrs, "cn");
				// Entries with the same cn overwrite each other, so the last one in the
				// Hashtable's unspecified iteration order wins. An entry without cn is stored
				// under the null key, which HashMap allows.
				map.put(name, new SpiritXdsConsumerConnectionCfgBase(name, registries.getDeviceForDN(_get(attrs, "xdsRegistryDN"))));
			}
			_xdsConsumer = map;
		}
		return _xdsConsumer;
	}

	//---
	public static synchronized Map<String, BrineZaConnectionCfg> getMapXdsSourceConnections(boolean useCache) throws Exception
	{
		if (!useCache || (_xdsSource == null))
		{
			Map<String, BrineZaConnectionCfg> map = new HashMap<String, BrineZaConnectionCfg>();
			XdsSourceManager sources = new XdsSourceManager();
			XdsRegistryManager registries = new XdsRegistryManager();
			XdsRepositoryManager repositories = new XdsRepositoryManager();
			for (Attributes attrs : _readConnections("xdsSourceConnection").values())
			{
				String name = _get(attrs, "cn");
				// A missing DN attribute is passed to the manager as null. What getDeviceForDN
				// does with null, or with an unknown DN, is left to that manager.
				map.put(name, new BrineZaConnectionCfg(
				        name,
				        _get(attrs, "xdsDomainID"),
				        sources.getDeviceForDN(_get(attrs, "xdsSourceDN")),
				        registries.getDeviceForDN(_get(attrs, "xdsRegistryDN")),
				        repositories.getDeviceForDN(_get(attrs, "xdsRepositoryDN"))));
			}
			_xdsSource = map;
		}
		return _xdsSource;
	}

	//---
	public static synchronized HashMap<String, SpiritHL7ConnectionCfg> getMapHl7Connections(boolean useCache) throws Exception
	{
		if (!useCache || (_hl7 == null))
		{
			HashMap<String, SpiritHL7ConnectionCfg> map = new HashMap<String, SpiritHL7ConnectionCfg>();
			for (Attributes attrs : _readConnections("hl7Connection").values())
			{
				String name = _get(attrs, "cn");
				// A missing or non-numeric hl7Port makes Integer.parseInt throw
				// NumberFormatException. That exception aborts the whole load, and the cache keeps
				// its previous value.
				map.put(name, new SpiritHL7ConnectionCfg(
				        name,
				        _get(attrs, "hl7Host"),
				        Integer.parseInt(_get(attrs, "hl7Port")),
				        _get(attrs, "hl7RcvApp"),
				        _get(attrs, "hl7RcvFac")));
			}
			_hl7 = map;
		}
		return _hl7;
	}

	//---
	private static Hashtable<String, Attributes> _readConnections(String objectClass) throws Exception
	{
		XdsBaseManager ldap = new XdsBaseManager();
		// The context is opened per call and closed in finally, so it is released even when the
		// search throws.
		LdapContext ctx = ldap.openConnection();
		try
		{
			return ldap.getLdapEntries(
			        ctx,
			        "ou=connections," + ldap.getLdapConnection().getLdapConfiguration().getBaseDN(),
			        "(objectclass=" + objectClass + ")");
		}
		finally
		{
			ctx.close();
		}
	}

	//---
	private static String _get(Attributes attrs, String id) throws NamingException
	{
		// Only the first value of a possibly multi-valued attribute is read, and it is cast to
		// String. A missing attribute yields null rather than an exception.
		Attribute attr = attrs.get(id);
		return attr == null ? null : (String) attr.get();
	}
}
