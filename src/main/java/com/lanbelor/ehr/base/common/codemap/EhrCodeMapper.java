/*
 * Looks up single codes in named code sets read by the base code mapper under the EhrConfig
 * setting, and returns them as EhrCodeItem copies.
 */
package com.lanbelor.ehr.base.common.codemap;

import com.lanbelor.xds.codes.mapping.CfgCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeItem;

/**
 * The application's code sets (the ID domains and their display values), handed to the listeners
 * when the application's configuration is reloaded. Each code set is a code map of the folder
 * named by the setting 'EhrConfig', read again when its files change.
 */
public class EhrCodeMapper extends CfgCodeMapper
{
	public EhrCodeMapper()
	{
		super("EhrConfig");
	}

	/**
	 * The code of the code set; context names the use in the error for an unknown code.
	 */
	public EhrCodeItem getCodeItem(String codeSet, String code, String context) throws Exception
	{
		// An unknown code raises an Exception naming the code, the code set and the context; the
		// result is never null.
		CodeItem ci = codeMapper().getCodeMapNotNull(codeSet).get(code);
		if (ci == null)
		{
			throw new Exception("EhrCodeMapper.getCodeItem: no code '" + code + "' in " + codeSet + " (" + context + ")");
		}
		// All eight values are copied into the serializable EhrCodeItem.
		return new EhrCodeItem(ci.getKey(), ci.getValue(), ci.getCode(), ci.getDisplay(), ci.getCodingScheme(), ci.getClassCode(), ci.getCodeSystem(), ci.getCodeSystemName());
	}
}
