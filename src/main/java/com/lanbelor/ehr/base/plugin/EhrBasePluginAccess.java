/*
 * Callers read a plug-in's name, vendor and version without knowing its type.
 */
package com.lanbelor.ehr.base.plugin;

/**
 * What every plug-in shows its callers; each plug-in's access interface extends it.
 */
public interface EhrBasePluginAccess
{
	public String getPluginName();

	public String getPluginVendor();

	public String getPluginVersion();
}
