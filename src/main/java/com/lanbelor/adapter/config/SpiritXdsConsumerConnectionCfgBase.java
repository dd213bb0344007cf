package com.lanbelor.adapter.config;

import com.lanbelor.configuration.xds.dataobjects.XdsRegistry;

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
}
