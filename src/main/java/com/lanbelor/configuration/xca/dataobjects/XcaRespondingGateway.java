/*
 * Wraps a responding gateway entry with no accessors of its own; everything is read through
 * XdsLdapObject, and the entry is named by xdsDeviceName.
 */
package com.lanbelor.configuration.xca.dataobjects;

import com.lanbelor.configuration.xds.dataobjects.base.XdsLdapObject;

import javax.naming.directory.Attributes;

/**
 * LDAP entry of object class xcaRespondingGateway.
 */
public class XcaRespondingGateway extends XdsLdapObject {
	private static final long serialVersionUID = -1580339611207218154L;

	public XcaRespondingGateway( String dn, Attributes attributes ) {
		super( dn, attributes );
	}
}
