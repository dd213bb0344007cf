/*
 * Serializable base of requests that holds an optional PurposeOfTransaction, which stays null
 * until set. Subclasses start their toString with toStringBaseRequest and then add their own
 * fields.
 */
package com.lanbelor.ehr.shared.transfer.base;

import java.io.Serializable;

/**
 * Base of the plug-ins' requests: the purpose of the transaction they are sent for.
 */
public class EhrRequestBase implements Serializable
{
	private static final long		serialVersionUID	= 3969263525926452961L;

	private PurposeOfTransaction	purposeOfTransaction;

	//---
	public EhrRequestBase()
	{
	}

	//---
	public PurposeOfTransaction getPurposeOfTransaction()
	{
		return purposeOfTransaction;
	}

	public void setPurposeOfTransaction(PurposeOfTransaction purposeOfTransaction)
	{
		this.purposeOfTransaction = purposeOfTransaction;
	}

	//---
	protected StringBuffer toStringBaseRequest(Class<?> cls)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(cls.getSimpleName()).append(":\n");
		// A purpose that was never set prints as "PurposeOfTransaction: null".
		sb.append("PurposeOfTransaction: ").append(purposeOfTransaction).append("\n");
		return sb;
	}
}
