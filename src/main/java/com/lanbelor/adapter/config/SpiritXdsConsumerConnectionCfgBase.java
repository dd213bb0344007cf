/*
 * Describes an XDS consumer connection as a name and the registry device it queries. The static
 * factories turn such a connection into a stored-query client. Both share _registryEndpoint, which
 * picks the registry URL and the SOAP version of the endpoint, so the two clients differ only in
 * the query class they wrap.
 */
package com.lanbelor.adapter.config;

import com.lanbelor.configuration.xds.dataobjects.XdsRegistry;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.xds.io.XdsB11Endpoint;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.XdsStoredQuery;

import org.w3c.dom.Element;

/**
 * An XDS consumer connection: the registry it queries.
 */
public class SpiritXdsConsumerConnectionCfgBase
{
	private String		_name;
	private XdsRegistry	_xdsRegistry;

	//---
	public SpiritXdsConsumerConnectionCfgBase(String name, XdsRegistry registry)
	{
		_name = name;
		_xdsRegistry = registry;
	}

	//---
	public String getName()
	{
		return _name;
	}

	public XdsRegistry getXdsRegistryDevice()
	{
		return _xdsRegistry;
	}

	//---
	/**
	 * The stored queries of the connection's registry (XDS.b URL, the secure one where no plain
	 * one is set), sent with the given protocol and tokens.
	 */
	public static XdsStoredQuery createXdsStoredQuery(SpiritXdsConsumerConnectionCfgBase cfg, String protocol, Element[] tokens) throws Exception
	{
		// Both factories go through the same endpoint selection, so a missing URL fails the same
		// way in each. Only the query class differs: this one wraps the endpoint in an
		// XdsQualifiedQuery.
		return new XdsQualifiedQuery(_registryEndpoint(cfg, protocol, tokens));
	}

	/**
	 * The retrieves of imaging sets (RAD-69), sent with the connection's protocol and tokens.
	 */
	public static XdsStoredQuery createXdsStoredQueryForRetrieveImaging(SpiritXdsConsumerConnectionCfgBase cfg, String protocol, Element[] tokens) throws Exception
	{
		// Uses the same endpoint as createXdsStoredQuery but wraps it in a plain XdsStoredQuery
		// rather than the qualified subclass.
		return new XdsStoredQuery(_registryEndpoint(cfg, protocol, tokens));
	}

	/**
	 * The plain WSDL URL is preferred, and an empty string counts as unset just like null. If both
	 * URLs are null or empty, the method throws an exception naming the registry device instead of
	 * building an endpoint.
	 */
	private static SoapEndpoint _registryEndpoint(SpiritXdsConsumerConnectionCfgBase cfg, String protocol, Element[] tokens) throws Exception
	{
		XdsRegistry reg = cfg.getXdsRegistryDevice();
		String url = reg.getXdsRegistryWsdlURLTranslated();
		if (url == null || url.length() == 0)
		{
			url = reg.getXdsRegistryWsdlSecureURLTranslated();
		}
		if (url == null || url.length() == 0)
		{
			throw new Exception("No endpoint found for '" + reg.getXdsDeviceName() + "'");
		}
		// A null protocol falls through to SOAP 1.2, as does the exact string "SOAP 1.2 Protocol".
		// Any other value, including differently spelled or cased text, selects the SOAP 1.1
		// endpoint.
		if (protocol != null && !protocol.equals("SOAP 1.2 Protocol"))
		{
			return new XdsB11Endpoint(url, tokens);
		}
		return new XdsB12Endpoint(url, tokens);
	}
}
