/*
 * Holds the configuration and session that bind sets after construction; both are null until then,
 * so subclass constructors and field initialisers cannot use them yet.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.license.ihe.Profile;

/**
 * Does a plug-in's work through its executors (SHandlerExec*). Made by EhrBasePlugin.getHandler
 * with the no-argument constructor, then bound to the plug-in's configuration and session; the
 * executors made in field initialisers read both only when they run.
 */
public abstract class EhrBasePluginHandler<C extends EhrConfigBase>
{
	private C				_cfg;
	private EhrSessionBase	_session;

	//---
	protected abstract String getHandlerName();

	/**
	 * The IHE profile the handler works in; null where it names none.
	 */
	protected Profile getLicenseProfile()
	{
		return null;
	}

	//---
	protected C getCfg()
	{
		return _cfg;
	}

	protected EhrSessionBase getSession()
	{
		return _session;
	}

	//---
	void bind(C cfg, EhrSessionBase session)
	{
		_cfg = cfg;
		_session = session;
	}
}
