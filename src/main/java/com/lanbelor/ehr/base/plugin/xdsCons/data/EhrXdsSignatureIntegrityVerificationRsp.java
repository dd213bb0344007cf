/*
 * Fixed result of an integrity check. There are no setters, so valid and reason can only be given
 * through the three-argument constructor, and the no-argument constructor leaves valid false and
 * reason null.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.archive.log.transaction.TransactionTimer;

/**
 * The outcome of EhrXdsSignatureIntegrityVerificationReq: valid or not, and why not.
 */
public class EhrXdsSignatureIntegrityVerificationRsp extends EhrResponseBase
{
	private static final long serialVersionUID = -3362920175934484051L;

	private boolean _valid = false;
	private String _reason = null;

	public EhrXdsSignatureIntegrityVerificationRsp()
	{
	}

	public EhrXdsSignatureIntegrityVerificationRsp(TransactionTimer rspInfo, boolean valid, String reason)
	{
		super(rspInfo);
		_valid = valid;
		_reason = reason;
	}

	public boolean isValid()
	{
		return _valid;
	}

	public String getReason()
	{
		return _reason;
	}

	public String toString()
	{
		StringBuffer sb = toStringBaseResponse(this.getClass());
		// Both values go on one line after the base response text.
		sb.append("valid= " + _valid + " reason= " + _reason + "\n");
		return sb.toString();
	}
}
