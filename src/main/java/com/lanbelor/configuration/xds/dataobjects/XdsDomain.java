/*
 * Domain entry whose naming attribute is xdsDomainName, so createDN gives xdsDomainName=NAME,ROOT
 * and getXdsDomainName reads the name back.
 */
package com.lanbelor.configuration.xds.dataobjects;

import com.lanbelor.configuration.xds.dataobjects.base.XdsLdapObject;

import javax.naming.directory.Attributes;

/**
 * LDAP entry of object class xdsDomain, named by xdsDomainName.
 */
public class XdsDomain extends XdsLdapObject {
	private static final long serialVersionUID = 6262180393557263419L;

	public XdsDomain( String dn, Attributes attributes ) {
		super( dn, attributes );
	}

	@Override
	protected String getNamingAttribute() {
		return "xdsDomainName";
	}

	public String getXdsDomainName() {
		return getString( "xdsDomainName" );
	}
}
