/*
 * Holds the configuration keys of the XDS consumer plugin and maps the oddBehavior setting to the
 * list of document object type strings used for queries. Every key is made from three strings, and
 * the first is always "XDS-CONSUMER".
 */
package com.lanbelor.ehr.base.plugin.xdsCons;

import com.lanbelor.ehr.base.config.CfgKeyDefine;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.melvitro.archive.log.transaction.Transaction;

public class XdsConsPluginCfg 
  extends EhrConfigBase
{
  /**
   * The three strings are the same component name, a section ("General", "CDA-Handling" and so on)
   * and the key name.
   */
  public static final CfgKeyDefine STR_xdsQueryImpl = new CfgKeyDefine( "XDS-CONSUMER", "General", "xdsQueryImpl" );
  
  /**
   * A plain string constant, not a configuration key.
   */
  public static final String SOAP_1_2_PROTOCOL          = "SOAP 1.2 Protocol";
  
  public static final CfgKeyDefine STR_defaultStyleSheet          = new CfgKeyDefine( "XDS-CONSUMER", "CDA-Handling", "defaultStyleSheet"           );
  public static final CfgKeyDefine STR_MediaEmbedding             = new CfgKeyDefine( "XDS-CONSUMER", "CDA-Handling", "mediaEmbedding"              );

  public static final CfgKeyDefine BOOL_useSelfXcaForAltXdsCons   = new CfgKeyDefine( "XDS-CONSUMER", "Special-Features",       "useSelfXcaForAltXdsCons"    );
  public static final CfgKeyDefine BOOL_forcePixQ                 = new CfgKeyDefine( "XDS-CONSUMER", "Special-Features",       "forcePixQ"                  );
  
  public static final CfgKeyDefine BOOL_checkTBPermissions        = new CfgKeyDefine( "XDS-CONSUMER", "Special-Features",       "checkTBPermissions"         );
  
  public static final CfgKeyDefine BOOL_validateEncryptionSignature = new CfgKeyDefine( "XDS-CONSUMER", "Special-Features",       "validateSignature"         );
  
  public static final CfgKeyDefine INT_styleURLTimeout            = new CfgKeyDefine( "XDS-CONSUMER", "CDA-Handling",           "styleURLTimeout"            );
  
  /**
   * Key names may contain spaces, as here and in the XDSI keys.
   */
  public static final CfgKeyDefine BOOL_IMAGE_RETRIVE_WADO        = new CfgKeyDefine( "XDS-CONSUMER", "Imaging",                "WADO retrieve"              );
  
  public static final CfgKeyDefine STR_defWadoUrl                 = new CfgKeyDefine( "XDS-CONSUMER", "Imaging",                "defWadoUrl"                 );
  
  public static final CfgKeyDefine INT_wadoUrlConnTimout          = new CfgKeyDefine( "XDS-CONSUMER", "Imaging",                "wadoUrlConnTimout"          );
  
  public static final CfgKeyDefine BOOL_useWadoPrivOpts           = new CfgKeyDefine( "XDS-CONSUMER", "Imaging",                "useWadoPrivOpts"            );
  
  public static final CfgKeyDefine STR_dicomViewerUrl             = new CfgKeyDefine( "XDS-CONSUMER", "Imaging",                "dicomViewerUrl"             );
  
  public static final CfgKeyDefine BOOL_IMAGE_RETRIVE_XDSI        = new CfgKeyDefine( "XDS-CONSUMER", "Imaging",                "XDSI retrieve"              );
  public static final CfgKeyDefine STR_XDSI_TS                    = new CfgKeyDefine( "XDS-CONSUMER", "Imaging",                "Transfer Syntax"            );
  
  public static final CfgKeyDefine BOOL_onlyOneXdsQuery           = new CfgKeyDefine( "XDS-CONSUMER", "Special-Features",       "onlyOneXdsQuery"            );
  
  /**
   * The four values that oddBehavior can select; they are private and are used only by the switch
   * below.
   */
  private static final int OBJECT_TYPE_STABLE           = 0;
  private static final int OBJECT_TYPE_ODD              = 1;
  private static final int OBJECT_TYPE_STABLE_AND_ODD   = 2;
  private static final int OBJECT_TYPE_NULL             = 3;

  public static final CfgKeyDefine INT_oddBehavior      = new CfgKeyDefine( "XDS-CONSUMER", "OnDemandDocuments",      "oddBehavior"                );
  
  
  /**
   * Passes the same name that the plugin reports from getPluginName.
   */
  XdsConsPluginCfg()
  {
    super( "XdsConsPlugin" );
  }
  
  
  /**
   * Left empty: nothing extra runs after the LDAP configuration is set.
   */
  protected void afterSetLdapCfg( Transaction t )
    throws Exception
  {
  }


  /**
   * Maps the oddBehavior setting to the document entry object types
   * (stable, on-demand, both or none) to be queried.
   */
  public String[] getDocumentObjectTypeForCfgValue( int cfgValue )
  {
    String ret[];
    // For example, a value of 2 returns a two-element array holding the strings returned for 0 and
    // for 1, in that order.
    switch( cfgValue )
    {
      case OBJECT_TYPE_STABLE:
        ret = new String[] { "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1" };
        break;
      case OBJECT_TYPE_ODD:
        ret = new String[] { "urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248" };
        break;
      case OBJECT_TYPE_STABLE_AND_ODD:
        ret = new String[] { "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1", "urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248" };
        break;
      // A value of 3 returns null rather than an empty array, so callers must check for null
      // before using the result.
      case OBJECT_TYPE_NULL:
        ret = null;
        break;
      // Any value that is not listed, such as -1 or 7, falls back to the same single string as 0.
      default:
        ret = new String[] { "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1" };
        break;
    }
    return ret;
  }
  

  
}
