/*
 * Serializable base of responses that holds the TransactionTimer passed to the constructor. There
 * is no setter, so the no-argument constructor leaves the timer null for good. Subclasses start
 * their toString with toStringBaseResponse.
 */
package com.lanbelor.ehr.shared.transfer.base;

import com.melvitro.archive.log.transaction.TransactionTimer;

import java.io.Serializable;

/**
 * Base of the plug-ins' responses: the timer of the transaction that made them, if any.
 */
public class EhrResponseBase implements Serializable
{
	private static final long	serialVersionUID	= -4870282290773101335L;

	private TransactionTimer	transactionTimer;

	//---
	public EhrResponseBase()
	{
	}

	public EhrResponseBase(TransactionTimer transactionTimer)
	{
		this.transactionTimer = transactionTimer;
	}

	//---
	public TransactionTimer getTransactionTimer()
	{
		return transactionTimer;
	}

	//---
	protected StringBuffer toStringBaseResponse(Class<?> cls)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(cls.getSimpleName()).append(":\n");
		// Unlike the request base, a missing timer is left out of the text entirely.
		if (transactionTimer != null)
		{
			sb.append("TransactionTimer: ").append(transactionTimer).append("\n");
		}
		return sb;
	}
}
