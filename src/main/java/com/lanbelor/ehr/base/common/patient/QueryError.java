/*
 * Holds the code and text of a query failure; toString joins them as code: text, e.g. E1 and
 * unknown give E1: unknown.
 */
package com.lanbelor.ehr.base.common.patient;

import java.io.Serializable;

/**
 * Why a patient query gave no patients: the error code and text the supplier answered.
 */
public class QueryError implements Serializable
{
	private static final long	serialVersionUID	= 2618432309946342262L;

	private String				code;
	private String				text;

	//---
	public QueryError(String code, String text)
	{
		this.code = code;
		this.text = text;
	}

	//---
	public String getCode()
	{
		return code;
	}

	public String getText()
	{
		return text;
	}

	@Override
	public String toString()
	{
		return code + ": " + text;
	}
}
