/*
 * Maps a code to an IHE classification. The code is looked up in a named code map through
 * CdaUtilities, and the display text is translated through Translation. The three public methods
 * differ only in the map name they pass to the shared private lookup.
 */
package com.lanbelor.ehr.base.plugin.cda.metadata;

import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.translation.Translation;
import com.lanbelor.xds.codes.mapping.CodeItem;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

/**
 * XDS classifications of a code, from the code maps "ClassCode", "Country" and
 * "HealthcareFacilityTypeCode" (code system and display, the display translated into the
 * language). A code that its map does not hold keeps the code as display and no code system.
 */
public class XdsMetadata
{
	public static IHEClassificationClientDto getClassCode(String strCode, String strLanguage) throws Exception
	{
		return classification("ClassCode", strCode, strLanguage);
	}

	public static IHEClassificationClientDto getCountryCode(String strCode, String strLanguage) throws Exception
	{
		return classification("Country", strCode, strLanguage);
	}

	public static IHEClassificationClientDto getHealthcareFacilityTypeCode(String strCode, String strLanguage) throws Exception
	{
		return classification("HealthcareFacilityTypeCode", strCode, strLanguage);
	}

	private static IHEClassificationClientDto classification(String strMap, String strCode, String strLanguage) throws Exception
	{
		// A null or empty code gives null, not a classification, so callers must handle a missing
		// value.
		if(strCode == null || strCode.equals(""))
		{
			return null;
		}
		CodeItem objItem = CdaUtilities.getCodeItem(strMap, strCode, false);
		if(objItem == null)
		{
			// Unknown code: the code is used as both code and display, and the code-system array
			// holds one empty string rather than being empty.
			return new IHEClassificationClientDto(strCode, strCode, new String[] { "" });
		}
		// A map entry with no display falls back to the code, so a code "X1" without a display is
		// translated as "X1".
		String strDisplay = objItem.getDisplay() != null ? objItem.getDisplay() : strCode;
		return new IHEClassificationClientDto(strCode, Translation.translateLabel(strDisplay, strLanguage),
			new String[] { objItem.getCodeSystem() });
	}
}
