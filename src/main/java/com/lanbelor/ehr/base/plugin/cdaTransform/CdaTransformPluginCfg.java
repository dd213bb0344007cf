/*
 * Configuration of the CDA transform plugin, registered as "CdaTransformPlugin", with every key in
 * the "CDA-TRANSFORM"/"Rendering" group. It holds no derived state, because each lookup reads the
 * configuration directly.
 */
package com.lanbelor.ehr.base.plugin.cdaTransform;

import com.lanbelor.ehr.base.config.CfgKeyDefine;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * The style sheet (XSLT, a URL) that renders CDA documents, and the one of a class code
 * ("styleSheet.&lt;classCode&gt;") where a class has its own.
 */
public class CdaTransformPluginCfg extends EhrConfigBase
{
	public static final CfgKeyDefine	STR_defaultStyleSheet	= new CfgKeyDefine("CDA-TRANSFORM", "Rendering", "defaultStyleSheet");

	//---
	CdaTransformPluginCfg()
	{
		super("CdaTransformPlugin");
	}

	//---
	@Override
	protected void afterSetLdapCfg(Transaction t) throws Exception
	{
	}

	/**
	 * The style sheet of the class code, else the default one; null when none is set.
	 */
	public String getStyleSheet(String classCode) throws Exception
	{
		// The key for a class code is built on each call: class code "ABC" reads "styleSheet.ABC".
		// A null class code skips directly to the default key, and so does a per-class key that
		// yields null.
		String url = classCode == null ? null : getStringValueFor(new CfgKeyDefine("CDA-TRANSFORM", "Rendering", "styleSheet." + classCode));
		return url != null ? url : getStringValueFor(STR_defaultStyleSheet);
	}
}
