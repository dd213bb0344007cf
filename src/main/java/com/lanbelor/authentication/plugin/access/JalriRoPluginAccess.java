/*
 * Plugin access interface that hands out the user signed in to the session.
 */
package com.lanbelor.authentication.plugin.access;

import com.lanbelor.authentication.plugin.data.LoggedInUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The user signed in to the session.
 */
public interface JalriRoPluginAccess extends EhrBasePluginAccess
{
	/**
	 * Failures while resolving the user surface as EhrException.
	 */
	public LoggedInUser getLoggedInUser() throws EhrException;
}
