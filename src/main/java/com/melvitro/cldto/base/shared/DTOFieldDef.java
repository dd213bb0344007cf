/*
 * Immutable description of one field, built by DtoInfo and read by Dto2Xml for its element names.
 */
package com.melvitro.cldto.base.shared;

import java.io.Serializable;

/**
 * One field of a DTO type: its name, its database column name and its Java type.
 */
public class DTOFieldDef implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String strName;
	private final String strDbname;
	private final Class<?> objType;

	public DTOFieldDef(String strName, String strDbname, Class<?> objType)
	{
		this.strName = strName;
		this.strDbname = strDbname;
		this.objType = objType;
	}

	public String getName() { return strName; }
	public String getDbname() { return strDbname; }
	public Class<?> getType() { return objType; }

	@Override
	public String toString()
	{
		// Name "familyName" with type String gives "familyName (String)"; slots of a values array
		// carry Object.class and show "(Object)".
		return strName + " (" + objType.getSimpleName() + ")";
	}
}
