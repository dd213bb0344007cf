/*
 * Holds no fields; which operation receives it alone decides what happens.
 */
package com.lanbelor.ehr.base.plugin.pap.data;


/**
 * Request to load the PAP configuration or to submit its presets; it carries nothing.
 */
public class EhrPapCfgRq implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

}
