/*
 * Serializable pair of a PoTType and an optional extension, printed in logs through toString.
 */
package com.lanbelor.ehr.shared.transfer.base;

import java.io.Serializable;

/**
 * The purpose a request is sent for, with an optional extension.
 */
public class PurposeOfTransaction implements Serializable
{
	private static final long	serialVersionUID	= -1417372081396911745L;

	private PoTType				potType;
	private String				extension;

	//---
	public PurposeOfTransaction()
	{
	}

	public PurposeOfTransaction(PoTType potType)
	{
		this.potType = potType;
	}

	//---
	public PoTType getPotType()
	{
		return potType;
	}

	public void setPotType(PoTType potType)
	{
		this.potType = potType;
	}

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	//---
	@Override
	public String toString()
	{
		// LoadDocument with extension "x" prints "LoadDocument/x", and without one just
		// "LoadDocument". An unset type prints as "null".
		return potType + (extension == null ? "" : "/" + extension);
	}
}
