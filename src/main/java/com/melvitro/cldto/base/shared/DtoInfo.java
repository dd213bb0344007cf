package com.melvitro.cldto.base.shared;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The field dictionary of a DTO type: its instance fields in declaration order, named without
 * the type prefix (strFamilyName is "familyName").
 */
public class DtoInfo
{
	private final List<DTOFieldDef> objFieldDefs = new ArrayList<DTOFieldDef>();

	public DtoInfo(Class<?> objDtoClass)
	{
		for (Field objField : objDtoClass.getDeclaredFields())
		{
			if (Modifier.isStatic(objField.getModifiers())) continue;
			String strName = objField.getName().replaceFirst("^(str|obj|bol|int|dat)(?=[A-Z])", "");
			strName = Character.toLowerCase(strName.charAt(0)) + strName.substring(1);
			objFieldDefs.add(new DTOFieldDef(strName, strName, objField.getType()));
		}
	}

	/**
	 * The index of the named field; throws for an unknown name.
	 */
	public int getFieldDefIndex(String strName) throws Exception
	{
		for (int i = 0; i < objFieldDefs.size(); i++)
		{
			if (objFieldDefs.get(i).getName().equals(strName)) return i;
		}
		throw new Exception("No field '" + strName + "' in the DTO.");
	}

	public DTOFieldDef getFieldDef(int intIndex)
	{
		return objFieldDefs.get(intIndex);
	}
}
