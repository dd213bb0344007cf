/*
 * Holds one named XDS source connection as plain configuration values: the sending source device,
 * the registry and repository devices, and the affinity domain ID. Nothing is validated, so any
 * argument may be null and is handed back unchanged by the getters.
 */
package com.lanbelor.adapter.config;

import com.lanbelor.configuration.xds.dataobjects.XdsRegistry;
import com.lanbelor.configuration.xds.dataobjects.XdsRepository;
import com.lanbelor.configuration.xds.dataobjects.XdsSource;

/**
 * An XDS source connection: the source device that sends, the registry and repository it sends
 * to, and the affinity domain's id.
 */
public class BrineZaConnectionCfg
{
	private String			_name;
	private String			_xdsDomainID;
	private XdsSource		_xdsSource;
	private XdsRegistry		_xdsRegistry;
	private XdsRepository	_xdsRepository;

	//---
	public BrineZaConnectionCfg(String name, String xdsDomainID, XdsSource source, XdsRegistry registry, XdsRepository repository)
	{
		_name = name;
		_xdsDomainID = xdsDomainID;
		_xdsSource = source;
		_xdsRegistry = registry;
		_xdsRepository = repository;
	}

	/**
	 * The parameter order differs from the five-argument constructor: the repository comes before
	 * the registry. The domain ID is always null here, so callers must cope with getXdsDomainID
	 * returning null.
	 */
	public BrineZaConnectionCfg(String name, XdsSource source, XdsRepository repository, XdsRegistry registry)
	{
		this(name, null, source, registry, repository);
	}

	//---
	public String getName()
	{
		return _name;
	}

	public String getXdsDomainID()
	{
		return _xdsDomainID;
	}

	public XdsSource getXdsSourceDevice()
	{
		return _xdsSource;
	}

	public XdsRegistry getXdsRegistryDevice()
	{
		return _xdsRegistry;
	}

	public XdsRepository getXdsRepositoryDevice()
	{
		return _xdsRepository;
	}
}
