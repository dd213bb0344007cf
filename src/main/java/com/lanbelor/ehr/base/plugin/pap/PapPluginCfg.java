/*
 * Declares the keys of the PAP plug-in's settings. Once the base class has applied the loaded
 * values, this class pushes two of them into state held outside this object. Each key is addressed
 * by the component "PAP", a section (General, PolicyRepository, epSOS or Print) and a key name.
 * Only the repository URL and the configuration folder are pushed on; every other value stays in
 * this object.
 */
package com.lanbelor.ehr.base.plugin.pap;

import com.lanbelor.ehr.base.config.CfgKeyDefine;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Settings of the policy administration (PAP) plug-in: how consents are submitted (XACML policy
 * set or BPPC), how the patient's PolicySetId is made, the XDS codes of a BPPC and the print.
 * The policy repository's URL and the configuration folder are handed to PapUtilities and
 * PapConfiguration when the settings are loaded.
 */
public class PapPluginCfg extends EhrConfigBase
{
	public static final CfgKeyDefine	STR_ConsentSubmitOption	= new CfgKeyDefine("PAP", "General", "consentSubmitOption");
	public static final CfgKeyDefine	STR_Prefix	= new CfgKeyDefine("PAP", "PolicyRepository", "prefix");
	public static final CfgKeyDefine	STR_UsedPatientID	= new CfgKeyDefine("PAP", "PolicyRepository", "usedPatientID");
	public static final CfgKeyDefine	STR_UsedDelimiter	= new CfgKeyDefine("PAP", "PolicyRepository", "usedDelimiter");
	public static final CfgKeyDefine	STR_ClassCode	= new CfgKeyDefine("PAP", "General", "classCode");
	public static final CfgKeyDefine	STR_FilterOption	= new CfgKeyDefine("PAP", "General", "filterOption");
	public static final CfgKeyDefine	STR_ContentTypeCode	= new CfgKeyDefine("PAP", "General", "contentTypeCode");
	/**
	 * This key and the next are distinct settings in different sections, even though their key
	 * names are nearly the same.
	 */
	public static final CfgKeyDefine	STR_epSOS_OptOutPolicySetId	= new CfgKeyDefine("PAP", "epSOS", "epSOS_OptOutPolicySetId");
	public static final CfgKeyDefine	STR_OptOutPolicySetId	= new CfgKeyDefine("PAP", "PolicyRepository", "optOutPolicySetId");
	public static final CfgKeyDefine	STR_ValidityPeriodInputOption	= new CfgKeyDefine("PAP", "General", "validityPeriodInputOption");
	public static final CfgKeyDefine	STR_PolicyCombiningAlgorithm	= new CfgKeyDefine("PAP", "PolicyRepository", "policyCombiningAlgorithm");
	public static final CfgKeyDefine	STR_PolicyCodeSystem	= new CfgKeyDefine("PAP", "General", "policyCodeSystem");
	public static final CfgKeyDefine	STR_PolicyCodeSystemName	= new CfgKeyDefine("PAP", "General", "policyCodeSystemName");
	public static final CfgKeyDefine	STR_PracticeSettingCode	= new CfgKeyDefine("PAP", "General", "practiceSettingCode");
	public static final CfgKeyDefine	STR_PdfBaseStyleUrl	= new CfgKeyDefine("PAP", "Print", "pdfBaseStyleUrl");
	public static final CfgKeyDefine	STR_Encoding	= new CfgKeyDefine("PAP", "Print", "encoding");
	public static final CfgKeyDefine	STR_PrintConsentStylesheet	= new CfgKeyDefine("PAP", "Print", "printConsentStylesheet");
	public static final CfgKeyDefine	BOL_UseOrgID	= new CfgKeyDefine("PAP", "PolicyRepository", "useOrgID");
	public static final CfgKeyDefine	BOL_IsB64Encoded	= new CfgKeyDefine("PAP", "PolicyRepository", "isB64Encoded");
	public static final CfgKeyDefine	BOL_epSOS_EnableRemoteConsent	= new CfgKeyDefine("PAP", "epSOS", "epSOS_EnableRemoteConsent");
	public static final CfgKeyDefine	BOL_epSOS_EnableRemoteQuery	= new CfgKeyDefine("PAP", "epSOS", "epSOS_EnableRemoteQuery");
	public static final CfgKeyDefine	BOL_UseAlternativeXdsConsumer	= new CfgKeyDefine("PAP", "General", "useAlternativeXdsConsumer");
	public static final CfgKeyDefine	BOL_epSOS_EnableQueryFilterForXDSPIDForSubmit	= new CfgKeyDefine("PAP", "epSOS", "epSOS_EnableQueryFilterForXDSPIDForSubmit");
	public static final CfgKeyDefine	BOL_epSOS_DeprecateBPPCDuplicates	= new CfgKeyDefine("PAP", "epSOS", "epSOS_DeprecateBPPCDuplicates");
	public static final CfgKeyDefine	BOL_EnablePrintConsent	= new CfgKeyDefine("PAP", "Print", "enablePrintConsent");
	public static final CfgKeyDefine	BOL_EnablePatientLanguagePrint	= new CfgKeyDefine("PAP", "Print", "enablePatientLanguagePrint");
	/**
	 * PolicySetToXMLConverter takes a validity period in days and writes an expiry only when it is
	 * above 0, so a day count of 0 or less there means the policy set does not expire.
	 */
	public static final CfgKeyDefine	INT_ValidityPeriodInDays	= new CfgKeyDefine("PAP", "General", "validityPeriodInDays");
	/** The folder of presets, templates, legal texts and print style sheets (see PapConfiguration). */
	public static final CfgKeyDefine	STR_ConfigurationFolder	= new CfgKeyDefine("PAP", "General", "configurationFolder");
	/** The policy repository (its URL) that PapUtilities talks to. */
	public static final CfgKeyDefine	STR_PolicyRepositoryUrl	= new CfgKeyDefine("PAP", "PolicyRepository", "policyRepositoryUrl");

	//---
	PapPluginCfg()
	{
		// This configuration name has the same text as PapPluginCreator.PLUGIN_NAME but is a
		// separate literal, so changing one does not change the other.
		super("PapPlugin");
	}

	//---
	@Override
	protected void afterSetLdapCfg(Transaction t) throws Exception
	{
		// Runs after the base class has set the values. The URL goes to a static setter of
		// PapUtilities and the folder to the single PapConfiguration instance, not into this
		// object. The URL is set first, so if that call throws, the folder is not updated.
		com.lanbelor.ehr.base.plugin.pap.utilities.PapUtilities.setRepositoryUrl(getStringValueFor(STR_PolicyRepositoryUrl));
		PapConfiguration.getInstance().setConfigurationFolder(getStringValueFor(STR_ConfigurationFolder));
	}
}
