/*
 * Binds a session and a transaction so callers can ask the session user's rights as plain
 * booleans. Each call looks the plugin up again through the session.
 */
package com.lanbelor.authorization.tool;

import com.lanbelor.authorization.plugin.access.SpiritEhrAuthorizationPluginAccess;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * The session user's rights, asked of the session's authorization plugin.
 */
public class AuthorizationTool
{
	private final EhrSessionBase	_session;
	private final Transaction		_t;

	public AuthorizationTool(EhrSessionBase session, Transaction t)
	{
		_session = session;
		_t = t;
	}

	public boolean hasDocumentQuery() throws EhrException
	{
		// The lookup name must equal SpiritEhrAuthorizationPluginCreator.PLUGIN_NAME. The cast
		// throws ClassCastException if the plugin registered under that name does not implement
		// the access interface.
		return ((SpiritEhrAuthorizationPluginAccess)_session.getPluginAccess("SpiritEhrAuthorizationPlugin")).hasDocumentQuery(_t).isAllowed();
	}
}
