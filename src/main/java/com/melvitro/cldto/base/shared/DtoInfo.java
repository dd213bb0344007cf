/*
 * Builds by reflection an ordered list of DTOFieldDef for a DTO class, one per instance field and
 * one per F_ slot of a values array. Dto2Xml reads the list by position to name what it writes.
 */
package com.melvitro.cldto.base.shared;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The field dictionary of a DTO type: its instance fields in declaration order, named without
 * the type prefix (strFamilyName is "familyName"); a values array (Object[]) stands for one field
 * per slot, named after the type's F_ constant of that index (F_CREATION_TIME is "creationTime").
 */
public class DtoInfo
{
	private final List<DTOFieldDef> objFieldDefs = new ArrayList<DTOFieldDef>();

	public DtoInfo(Class<?> objDtoClass)
	{
		for (Field objField : objDtoClass.getDeclaredFields())
		{
			if (Modifier.isStatic(objField.getModifiers())) continue;
			if (objField.getType() == Object[].class)
			{
				// getFields sees public constants, inherited ones too. The TreeMap sorts the slots
				// by constant value, whatever order the constants come in; two constants with the
				// same value keep only the one seen last.
				TreeMap<Integer, String> objSlots = new TreeMap<Integer, String>();
				for (Field objConst : objDtoClass.getFields())
				{
					if (!objConst.getName().startsWith("F_")) continue;
					StringBuilder sb = new StringBuilder();
					for (String strPart : objConst.getName().substring(2).toLowerCase().split("_"))
						sb.append(sb.length() == 0 ? strPart : Character.toUpperCase(strPart.charAt(0)) + strPart.substring(1));
					// getInt(null) reads a static int constant; an access failure is rethrown as
					// IllegalStateException.
					try { objSlots.put(objConst.getInt(null), sb.toString()); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
				}
				for (String strSlot : objSlots.values()) objFieldDefs.add(new DTOFieldDef(strSlot, strSlot, Object.class));
				continue;
			}
			// The lookahead needs an upper-case letter after the prefix, so "strName" loses "str"
			// while "interval" keeps its "int"; the first letter is then lower-cased.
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
		// Linear search in which the first matching name wins.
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
