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

	public XdsSource( String device_name ) {
		super( device_name );
		setString( "objectClass", "xdsSource" );
	}

	/** The source OID of its submission sets (attribute xdsSourceId), placeholders replaced. */
	public String getXdsSourceIdTranslated() {
		return getTranslated( "xdsSourceId" );
	}
}
