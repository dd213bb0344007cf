/*
 * Binds a code system definition to a language and builds the code system reflectively whenever
 * cs() is called. Each call therefore yields a new instance.
 */
package com.lanbelor.valueset.model.access;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

/**
 * Opens a code system in a language through the class its definition names.
 */
public class SchemeSetAccess
{
	private final CodeSystemDef objCodeSystemDef;
	private final String strLanguage;

	public SchemeSetAccess(CodeSystemDef objCodeSystemDef, String strLanguage)
	{
		this.objCodeSystemDef = objCodeSystemDef;
		this.strLanguage = strLanguage;
	}

	/**
	 * The code system; the class is created with (String name, String language).
	 */
	public SchemeSetSystem cs() throws Exception
	{
		// Any failure surfaces as an exception from cs(): an unknown class, a missing (String,
		// String) constructor, an exception in the constructor, or a class that is no
		// SchemeSetSystem.
		return (SchemeSetSystem) Class.forName(objCodeSystemDef.getImplClass())
				.getConstructor(String.class, String.class)
				.newInstance(objCodeSystemDef.getName(), strLanguage);
	}
}
