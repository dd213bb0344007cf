/*
 * Holds a plug-in's configuration and session and caches its handlers. The constructor loads the
 * configuration in a Transaction that is stopped even when loading throws, so a subclass
 * constructor runs with it loaded. getHandler builds each handler once by reflection and returns
 * the bound instance afterwards.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;

import java.util.HashMap;
import java.util.Map;

/**
 * A plug-in bound to one session, with its configuration (which may be null). The configuration is
 * loaded when the plug-in is made. Handlers are found by name: the class of that simple name in the
 * plug-in's "handler" package, made once per plug-in and bound to its configuration and session.
 */
public abstract class EhrBasePlugin<C extends EhrConfigBase> implements EhrBasePluginAccess
{
	private final C									_cfg;
	private final EhrSessionBase					_session;
	/**
	 * Keyed by the name passed to getHandler and guarded by the plug-in's monitor.
	 */
	private final Map<String, EhrBasePluginHandler<C>>	_handlers	= new HashMap<String, EhrBasePluginHandler<C>>();

	//---
	protected EhrBasePlugin(C cfg, EhrSessionBase session) throws Exception
	{
		_cfg = cfg;
		_session = session;

		if (cfg != null)
		{
			Transaction t = new Transaction(new Action("loadPluginCfg"), cfg.getCfgName(), getClass().getSimpleName());
			try
			{
				cfg.load(t);
			}
			finally
			{
				t.stop();
			}
		}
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
	@SuppressWarnings("unchecked")
	protected synchronized EhrBasePluginHandler<?> getHandler(String name) throws EhrException
	{
		EhrBasePluginHandler<C> handler = _handlers.get(name);
		if (handler == null)
		{
			// E.g. a plug-in in package p asking for "PixFeedHandler" loads
			// p.handler.PixFeedHandler.
			String className = getClass().getPackage().getName() + ".handler." + name;
			try
			{
				// A missing class, no usable no-argument constructor, or a class that is no
				// handler all end as an EhrException with PLUGIN_HANDLER.
				handler = (EhrBasePluginHandler<C>) Class.forName(className).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException | ClassCastException e)
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_HANDLER, "no handler " + className + ": " + e);
			}
			// Bound before it is cached, so the map never hands out an unbound handler.
			handler.bind(_cfg, _session);
			_handlers.put(name, handler);
		}
		return handler;
	}
}
