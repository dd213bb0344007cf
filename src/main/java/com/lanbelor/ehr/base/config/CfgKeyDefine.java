/*
 * Immutable triple whose toString builds the lookup key that EhrConfigBase uses, e.g. group g,
 * section s and key k give g/s/k; a slash inside a part is not escaped.
 */
package com.lanbelor.ehr.base.config;

/**
 * Names one configuration value by group, section and key. In the settings file a plug-in's value
 * stands under "configName/group/section/key".
 */
public final class CfgKeyDefine
{
	private final String	_group;
	private final String	_section;
	private final String	_key;

	//---
	public CfgKeyDefine(String group, String section, String key)
	{
		_group = group;
		_section = section;
		_key = key;
	}

	//---
	public String getGroup()
	{
		return _group;
	}

	public String getSection()
	{
		return _section;
	}

	public String getKey()
	{
		return _key;
	}

	//---
	@Override
	public String toString()
	{
		return _group + "/" + _section + "/" + _key;
	}
}
