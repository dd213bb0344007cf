/*
 * Holds no fields, so a caller learns nothing from it beyond the call returning normally.
 */
package com.lanbelor.ehr.base.plugin.pap.data;


/**
 * Answer of loading the PAP configuration or submitting its presets.
 */
public class EhrPapCfgRsp implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

}
