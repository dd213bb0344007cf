/*
 * create wraps createPlugin so callers face only EhrException: an EhrException from the subclass
 * passes unchanged, and any other exception is wrapped with PLUGIN_CREATE.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

/**
 * Makes one plug-in for a session. Subclasses have a public no-argument constructor and name their
 * plug-in in a public static String PLUGIN_NAME; the settings list them by class name.
 */
public abstract class EhrBasePluginCreator
{
	//---
	protected abstract EhrBasePlugin<?> createPlugin(EhrSessionBase session) throws EhrException, Exception;

	//---
	public EhrBasePlugin<?> create(EhrSessionBase session) throws EhrException
	{
		try
		{
			return createPlugin(session);
		}
		catch (EhrException e)
		{
			// Rethrown as is so its own code is kept instead of being wrapped in PLUGIN_CREATE.
			throw e;
		}
		catch (Exception e)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_CREATE, e);
		}
	}
}
