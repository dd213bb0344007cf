/*
 * Answers four document access questions from the boolean rights in the plugin's configuration.
 * Each public method picks one right key and passes it to right(). When a request is given and the
 * right is granted, right() also refuses any document carrying a denied confidentiality code.
 * Every decision is logged as a fine entry when a transaction is given, and any failure reaches
 * the caller as an EhrException with code PLUGIN_EXEC.
 */
package com.lanbelor.authorization.plugin;

import com.lanbelor.authorization.plugin.access.SpiritEhrAuthorizationPluginAccess;
import com.lanbelor.authorization.plugin.request.SpiritEhrAuthorizationRequest;
import com.lanbelor.authorization.plugin.response.SpiritEhrAuthorizationResponse;
import com.lanbelor.ehr.base.config.CfgKeyDefine;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;

import java.util.Arrays;
import java.util.List;

/**
 * Implements {@link SpiritEhrAuthorizationPluginAccess} from the rights of its configuration.
 */
final class SpiritEhrAuthorizationEhrBasePlugin extends EhrBasePlugin<SpiritEhrAuthorizationPluginCfg> implements SpiritEhrAuthorizationPluginAccess
{
	/**
	 * Each plugin gets its own new configuration object, handed to the base plugin together with
	 * the session.
	 */
	SpiritEhrAuthorizationEhrBasePlugin(EhrSessionBase session) throws Exception
	{
		super(new SpiritEhrAuthorizationPluginCfg(), session);
	}

	public String getPluginName() {return SpiritEhrAuthorizationPluginCreator.PLUGIN_NAME;}
	public String getPluginVendor(){return "Example Vendor";}
	public String getPluginVersion(){return "1.0";}

	/**
	 * Takes no request, so only the configured flag decides a query.
	 */
	public SpiritEhrAuthorizationResponse hasDocumentQuery(Transaction t) throws EhrException
	{
		return right(SpiritEhrAuthorizationPluginCfg.BOOL_documentQuery, null, t);
	}

	/**
	 * The request is not passed on, so a feed insert is decided by the configured flag alone and
	 * confidentiality codes play no part.
	 */
	public SpiritEhrAuthorizationResponse hasDocumentFeedInsert(SpiritEhrAuthorizationRequest rq, Transaction t) throws EhrException
	{
		return right(SpiritEhrAuthorizationPluginCfg.BOOL_documentFeedInsert, null, t);
	}

	/**
	 * Passes the request, so denied confidentiality codes can turn a granted visibility right into
	 * a refusal.
	 */
	public SpiritEhrAuthorizationResponse hasDocumentTreeVisibility(SpiritEhrAuthorizationRequest rq, Transaction t) throws EhrException
	{
		return right(SpiritEhrAuthorizationPluginCfg.BOOL_documentTreeVisibility, rq, t);
	}

	public SpiritEhrAuthorizationResponse hasDocumentRetrieveAccess(SpiritEhrAuthorizationRequest rq, Transaction t) throws EhrException
	{
		return right(SpiritEhrAuthorizationPluginCfg.BOOL_documentRetrieve, rq, t);
	}

	/**
	 * The right as configured; a document with a denied confidentiality code is refused.
	 */
	private SpiritEhrAuthorizationResponse right(CfgKeyDefine right, SpiritEhrAuthorizationRequest rq, Transaction t) throws EhrException
	{
		try
		{
			SpiritEhrAuthorizationPluginCfg cfg = getCfg();
			boolean allowed = cfg.getBooleanValueFor(right);
			// Denied codes are checked only when the right is granted and the request carries
			// codes, because a right that is off stays off whatever the codes are.
			if (allowed && rq != null && rq.getConfidentialityCode() != null)
			{
				// The denied list is read from the configuration on every call and wrapped as a
				// List so contains() can be used.
				List<String> denied = Arrays.asList(cfg.getStrgArrayValueFor(SpiritEhrAuthorizationPluginCfg.STR_deniedConfidentialityCodes));
				for (String code : rq.getConfidentialityCode())
				{
					// &= keeps a false once set, so one denied code among several refuses the
					// document. Example: denied [R, V] and codes [N, R] give true, then true, then
					// false. An empty code list leaves the configured right unchanged.
					allowed &= !denied.contains(code);
				}
			}
			if (t != null)
			{
				// The text uses the toString() of the key and of the request, and nothing is
				// logged when t is null.
				t.addFine("SpiritEhrAuthorization: " + right + " = " + allowed + (rq != null ? " for " + rq : ""));
			}
			return new SpiritEhrAuthorizationResponse(allowed);
		}
		catch (Exception e)
		{
			// Every exception thrown above, including an EhrException from the configuration
			// reads, is rethrown as PLUGIN_EXEC with the original exception passed along.
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, e);
		}
	}
}
