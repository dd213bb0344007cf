/*
 * Holds the process-wide application: its settings, a shared code mapper and the listeners. init
 * must run before getInstance, which throws until then, and each init replaces the instance. The
 * constructor sets up the default LDAP configuration, with remote nodes, when "ldap.url" is set,
 * and always loads CfgMapper. Listeners are notified from a copy taken under the lock, so
 * callbacks can register listeners without disturbing the loop.
 */
package com.lanbelor.ehr.base.session;

import com.lanbelor.cfgmapper.CfgMapper;
import com.lanbelor.ehr.base.common.codemap.EhrCodeMapper;
import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.melvitro.archive.log.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The one application of the process: its settings, code sets and listeners. The settings name the
 * LDAP node ("ldap.url", "ldap.bindDN", "ldap.password"), the nodes that receive copies of its
 * entries ("ldap.remoteNodes", URLs comma separated) and the CfgMapper placeholders (keys beginning
 * with '$').
 */
public class EhrApplication
{
	private static EhrApplication			_instance	= null;

	private final Properties				_settings;
	private final EhrCodeMapper				_codeMapper	= new EhrCodeMapper();
	private final List<EhrApplicationListener>	_listeners	= new ArrayList<EhrApplicationListener>();

	//---
	private EhrApplication(Properties settings)
	{
		_settings = settings;
		// Without "ldap.url" no default LDAP configuration is set, and the remote-node setting is
		// ignored.
		if (settings.getProperty("ldap.url") != null)
		{
			String bindDN = settings.getProperty("ldap.bindDN");
			String password = settings.getProperty("ldap.password");
			LdapConfiguration ldap = new LdapConfiguration(settings.getProperty("ldap.url"), bindDN, password);
			// between URLs only: a URL's base DN holds commas too
			for (String node : settings.getProperty("ldap.remoteNodes", "").split(",\\s*(?=ldaps?://)"))
			{
				if (node.trim().length() > 0)
				{
					// Remote nodes reuse the main node's bind DN and password.
					ldap.addRemoteNode(new LdapConfiguration(node.trim(), bindDN, password));
				}
			}
			LdapConfiguration.setDefault(ldap);
		}
		CfgMapper.load(settings);
	}

	/**
	 * Creates the application from its settings; called once by the program's start.
	 */
	public static synchronized EhrApplication init(Properties settings)
	{
		// Each call builds a new instance, rerunning the LDAP setup and CfgMapper.load; listeners
		// of an earlier instance are not carried over.
		_instance = new EhrApplication(settings);
		return _instance;
	}

	//---
	public static synchronized EhrApplication getInstance()
	{
		if (_instance == null)
		{
			throw new IllegalStateException("EhrApplication not initialised");
		}
		return _instance;
	}

	//---
	public Properties getSettings()
	{
		return _settings;
	}

	public String getApplicationName()
	{
		return _settings.getProperty("application.name", "EhrBase");
	}

	public EhrCodeMapper getCodeMapper()
	{
		return _codeMapper;
	}

	//---
	public synchronized void addApplicationListener(EhrApplicationListener listener)
	{
		_listeners.add(listener);
	}

	/**
	 * Tells the listeners that the configuration was reloaded.
	 */
	public void reloadApplCfgs(Transaction t)
	{
		for (EhrApplicationListener l : _copyListeners())
		{
			// All listeners receive the same code mapper instance; a listener added during this
			// loop is not told this time.
			l.afterReloadApplCfgs(_codeMapper, t);
		}
	}

	/**
	 * Ends the application; the listeners are told before and after.
	 */
	public void destroy(Transaction t)
	{
		// One copy is used for both rounds, so every listener gets beforeDestroy first, and the
		// same listeners then get afterDestroy even though the list is cleared in between.
		List<EhrApplicationListener> listeners = _copyListeners();
		for (EhrApplicationListener l : listeners)
		{
			l.beforeDestroy(t);
		}
		synchronized (this)
		{
			_listeners.clear();
		}
		for (EhrApplicationListener l : listeners)
		{
			l.afterDestroy(t);
		}
	}

	//---
	private synchronized List<EhrApplicationListener> _copyListeners()
	{
		// A copy made under the lock, so notifications run outside it while listeners are still
		// being added.
		return new ArrayList<EhrApplicationListener>(_listeners);
	}
}
