/*
 * Declares the four access decisions callers can ask of the authorization plugin. Each returns a
 * response whose isAllowed() holds the answer, and reports any failure as an EhrException. The
 * transaction is used for logging, and the shown implementation accepts null for it.
 */
package com.lanbelor.authorization.plugin.access;

import com.lanbelor.authorization.plugin.request.SpiritEhrAuthorizationRequest;
import com.lanbelor.authorization.plugin.response.SpiritEhrAuthorizationResponse;
import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Decides what the signed-in user may do with XDS documents.
 */
public interface SpiritEhrAuthorizationPluginAccess extends EhrBasePluginAccess
{
	/**
	 * Takes no request, so the answer depends only on the plugin's configuration, not on a
	 * document.
	 */
	public SpiritEhrAuthorizationResponse hasDocumentQuery(Transaction t) throws EhrException;

	public SpiritEhrAuthorizationResponse hasDocumentFeedInsert(SpiritEhrAuthorizationRequest rq, Transaction t) throws EhrException;

	public SpiritEhrAuthorizationResponse hasDocumentTreeVisibility(SpiritEhrAuthorizationRequest rq, Transaction t) throws EhrException;

	public SpiritEhrAuthorizationResponse hasDocumentRetrieveAccess(SpiritEhrAuthorizationRequest rq, Transaction t) throws EhrException;
}
