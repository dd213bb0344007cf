/*
 * Holds one instance identifier as three nullable strings, set through the constructors or the
 * setters. hasValue() tells writers whether any identifying part is present, and toString()
 * supplies the text used in logs such as DocumentationOf's.
 */
package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * An instance identifier (HL7 II): root OID or UUID, extension and assigning authority name.
 */
public class Identifier implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String strRoot;
	private String strExtension;
	private String strAssigningAuthority;

	public Identifier()
	{
	}

	public Identifier(String strRoot)
	{
		this.strRoot = strRoot;
	}

	public Identifier(String strRoot, String strExtension)
	{
		this.strRoot = strRoot;
		this.strExtension = strExtension;
	}

	public Identifier(String strRoot, String strExtension, String strAssigningAuthority)
	{
		this.strRoot = strRoot;
		this.strExtension = strExtension;
		this.strAssigningAuthority = strAssigningAuthority;
	}

	public String getRoot() { return strRoot; }
	public void setRoot(String strRoot) { this.strRoot = strRoot; }
	public String getExtension() { return strExtension; }
	public void setExtension(String strExtension) { this.strExtension = strExtension; }
	public String getAssigningAuthority() { return strAssigningAuthority; }
	public void setAssigningAuthority(String strAssigningAuthority) { this.strAssigningAuthority = strAssigningAuthority; }

	/**
	 * An identifier has a value when its root or its extension is set; a missing root is filled
	 * with a generated OID when the identifier is written.
	 */
	public boolean hasValue()
	{
		// The assigning authority alone does not count: new Identifier(null, null, name) gives
		// false. Unlike in Addr, a root made only of spaces counts as set, because nothing is
		// trimmed.
		return (strRoot != null && !strRoot.equals("")) || (strExtension != null && !strExtension.equals(""));
	}

	@Override
	public String toString()
	{
		return "root=" + strRoot + ", extension=" + strExtension + ", assigningAuthorityName=" + strAssigningAuthority;
	}
}
