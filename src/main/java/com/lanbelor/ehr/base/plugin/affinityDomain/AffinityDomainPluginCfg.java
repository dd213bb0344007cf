/*
 * Configuration for the plugin: it declares configuration keys, each built from three strings,
 * which are read through the base configuration class, and it caches the shared connection list.
 * The afterSetLdapCfg hook fills that cache, so getAffDomCfgList returns null until the hook has
 * run. isWsPdq reads one key and reports whether it names the web service mode.
 */
package com.lanbelor.ehr.base.plugin.affinityDomain;

import com.lanbelor.ehr.base.config.CfgKeyDefine;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.lanbelor.ehr.base.plugin.affinityDomain.data.AffinityDomainCfgList;
import com.melvitro.archive.log.transaction.Transaction;

public class AffinityDomainPluginCfg extends EhrConfigBase
{
	public final static CfgKeyDefine STR_usedPdQConn            = new CfgKeyDefine("AFFINITYDOMAIN", "PIXandPDQ", "usedPdQConn");
	public final static CfgKeyDefine STR_usedXCPDConn           = new CfgKeyDefine("AFFINITYDOMAIN", "PIXandPDQ", "usedXCPDConn");
	public final static CfgKeyDefine STR_usedPixQConn           = new CfgKeyDefine("AFFINITYDOMAIN", "PIXandPDQ", "usedPixQConn");
	public final static CfgKeyDefine STR_usedPixFeedConn        = new CfgKeyDefine("AFFINITYDOMAIN", "PIXandPDQ", "usedPixFeedConn");
	public final static CfgKeyDefine STRA_addPixFeedConn        = new CfgKeyDefine("AFFINITYDOMAIN", "PIXandPDQ", "addPixFeedConn");
	/**
	 * Unlike the keys around it, this key and the next use PIXandPDQ as the first part and
	 * SenderSpecification as the second.
	 */
	public final static CfgKeyDefine STR_usedHl7SndApp          = new CfgKeyDefine("PIXandPDQ", "SenderSpecification", "usedHl7SndApp");
	public final static CfgKeyDefine STR_usedHl7SndFac          = new CfgKeyDefine("PIXandPDQ", "SenderSpecification", "usedHl7SndFac");

	public final static CfgKeyDefine STR_usedXdsCons            = new CfgKeyDefine("AFFINITYDOMAIN", "XDS-SRCandCONS", "usedXdsCons");
	public final static CfgKeyDefine STR_usedAltXdsCons         = new CfgKeyDefine("AFFINITYDOMAIN", "XDS-SRCandCONS", "usedAltXdsCons");
	public final static CfgKeyDefine STR_usedXdsSrc             = new CfgKeyDefine("AFFINITYDOMAIN", "XDS-SRCandCONS", "usedXdsSrc");
	public final static CfgKeyDefine STR_xdrSource              = new CfgKeyDefine("AFFINITYDOMAIN", "XDR", "xdrSource");
	public final static CfgKeyDefine STR_xdrRecipient           = new CfgKeyDefine("AFFINITYDOMAIN", "XDR", "xdrRecipient");


	public final static CfgKeyDefine STR_localWorkingDom        = new CfgKeyDefine("AFFINITYDOMAIN", "Main", "localWorkingDom");
	public final static CfgKeyDefine STR_regionalID             = new CfgKeyDefine("AFFINITYDOMAIN", "Main", "regionalID");
	public final static CfgKeyDefine STR_dateFormatPattern      = new CfgKeyDefine("AFFINITYDOMAIN", "Main", "dateFormatPattern");

	public final static CfgKeyDefine STR_dateTimeFormatPattern  = new CfgKeyDefine("AFFINITYDOMAIN", "Main", "dateTimeFormatPattern");


	public final static CfgKeyDefine INT_subSetPatIdBehavior    = new CfgKeyDefine("AFFINITYDOMAIN", "XDS-SRCandCONS", "subSetPatIdBehavior");
	public final static CfgKeyDefine BOOL_feedXdsId             = new CfgKeyDefine("AFFINITYDOMAIN", "XDS-SRCandCONS", "feedXdsId");

	public final static CfgKeyDefine BOOL_allowRemoteSubmit     = new CfgKeyDefine("AFFINITYDOMAIN", "XDS-SRCandCONS", "allowRemoteSubmit");

	/**
	 * Set only by afterSetLdapCfg; null before that hook runs.
	 */
	private AffinityDomainCfgList _affDomCfgList = null;

	AffinityDomainPluginCfg()
	{
		// Uses the same name that the creator and the plugin report, tying this configuration to
		// that plugin.
		super(AffinityDomainPluginCreator.PLUGIN_NAME);
	}

	@Override
	protected void afterSetLdapCfg(Transaction t) throws Exception
	{
		// instance returns one process-wide object, so every configuration object built here ends
		// up holding the same list.
		_affDomCfgList = AffinityDomainCfgList.instance(t);
	}

	public boolean isWsPdq()
	{
		String usedPdqConn = null;

		// Any failure while reading the key is printed and swallowed, leaving usedPdqConn null so
		// the method answers false instead of throwing.
		try
		{
			usedPdqConn = getStringValueFor(STR_usedPdQConn, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The comparison ignores case, so "use_webservice" also gives true; a missing or different
		// value gives false.
		if((usedPdqConn != null) && (usedPdqConn.equalsIgnoreCase("Use_WebService")))
		{
			return true;
		}

		return false;
	}

	public AffinityDomainCfgList getAffDomCfgList()
	{
	    return _affDomCfgList;
	}
}
