package com.lanbelor.configuration.xds.dataobjects;

import com.lanbelor.configuration.xds.dataobjects.base.XdsClientDevice;

import javax.naming.directory.Attributes;

/**
 * LDAP entry of object class xdsSource.
 */
public class XdsSource extends XdsClientDevice {
	private static final long serialVersionUID = -5204871153694036123L;

	public XdsSource( String dn, Attributes attributes ) {
		super( dn, attributes );
	}
}
