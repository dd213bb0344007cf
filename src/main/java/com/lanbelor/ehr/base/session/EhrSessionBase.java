/*
 * Builds a session by reading creator class names from the application settings. Each class's
 * public static PLUGIN_NAME becomes the key and a no-argument instance becomes the creator. Every
 * plug-in is then made in settings order. getPluginAccess makes a plug-in on first request, and
 * because it is synchronized and reentrant, a creator can ask for another plug-in while it runs.
 * Servlet executers are kept per action name. EhrApplication.init must have run first.
 */
package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One user's session: the user, the plug-ins made for it and the servlet executers they
 * registered. The plug-ins are those whose creators the settings list under "plugins" (class
 * names, comma separated); all are made when the session is, in that order, and a plug-in asked
 * for while another is being made is made at once.
 */
public class EhrSessionBase
{
	private final EhrBaseUser								_usr;
	/**
	 * Linked so the constructor makes plug-ins in settings order. A repeated PLUGIN_NAME keeps its
	 * first position but takes the later creator.
	 */
	private final Map<String, EhrBasePluginCreator>			_creators	= new LinkedHashMap<String, EhrBasePluginCreator>();
	private final Map<String, EhrBasePlugin<?>>				_plugins	= new HashMap<String, EhrBasePlugin<?>>();
	private final Map<String, EhrBasePluginServletExecuter>	_executers	= new HashMap<String, EhrBasePluginServletExecuter>();

	//---
	public EhrSessionBase(EhrBaseUser usr) throws EhrException
	{
		_usr = usr;

		String plugins = EhrApplication.getInstance().getSettings().getProperty("plugins", "");
		for (String className : plugins.split(","))
		{
			if (className.trim().length() == 0)
			{
				continue;
			}
			try
			{
				// The class must have a public static PLUGIN_NAME string and a no-argument
				// constructor, and it must be an EhrBasePluginCreator. Any miss ends the session's
				// creation with PLUGIN_CREATE.
				Class<?> cls = Class.forName(className.trim());
				_creators.put(
				        (String) cls.getField("PLUGIN_NAME").get(null),
				        (EhrBasePluginCreator) cls.getDeclaredConstructor().newInstance());
			}
			catch (ReflectiveOperationException | ClassCastException e)
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_CREATE, "no plugin creator " + className + ": " + e);
			}
		}

		// Iterates over a copy of the names; getPluginAccess skips plug-ins already made while
		// another one was being created.
		for (String name : new ArrayList<String>(_creators.keySet()))
		{
			getPluginAccess(name);
		}
	}

	//---
	public EhrBaseUser getUsr()
	{
		return _usr;
	}

	/**
	 * The session's plug-in of that name; callers cast it to the plug-in's access interface.
	 */
	public synchronized EhrBasePluginAccess getPluginAccess(String name) throws EhrException
	{
		EhrBasePlugin<?> plugin = _plugins.get(name);
		if (plugin == null)
		{
			EhrBasePluginCreator creator = _creators.get(name);
			if (creator == null)
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_CREATE, "UNKNOWN_PLUGIN " + name);
			}
			// Stored only after create returns, so a plug-in made inside another creator's call is
			// stored first.
			plugin = creator.create(this);
			_plugins.put(name, plugin);
		}
		return plugin;
	}

	//---
	public synchronized void addServletExecuter(String action, EhrBasePluginServletExecuter executer)
	{
		// A later registration for the same action replaces the earlier one.
		_executers.put(action, executer);
	}

	/**
	 * The executer registered for the action, or null.
	 */
	public synchronized EhrBasePluginServletExecuter getServletExecuter(String action)
	{
		return _executers.get(action);
	}
}
