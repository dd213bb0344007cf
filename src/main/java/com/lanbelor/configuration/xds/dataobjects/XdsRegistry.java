/*
 * Models a registry entry read from or written to LDAP: values live in the inherited attribute
 * store, keyed by LDAP attribute names, while the linked domain object is kept in a plain field
 * outside it.
 */
package com.lanbelor.configuration.xds.dataobjects;

import com.lanbelor.configuration.xds.dataobjects.base.XdsLdapObject;

import javax.naming.directory.Attributes;

/**
 * LDAP entry of object class xdsRegistry. The URL getters named Translated have the CfgMapper
 * placeholders replaced.
 */
public class XdsRegistry extends XdsLdapObject {
	private static final long serialVersionUID = 1931286104398845112L;

	/**
	 * Null until setXdsDomainObject is called; nothing ties it to the xdsDomainName attribute that
	 * getXdsDomain reads.
	 */
	private XdsDomain domain = null;

	public XdsRegistry( String dn, Attributes attributes ) {
		super( dn, attributes );
	}

	public XdsRegistry( String device_name ) {
		super( device_name );
		// Only this constructor sets the object class here; the dn constructor takes whatever the
		// given attributes hold.
		setString( "objectClass", "xdsRegistry" );
	}

	public void setXdsRegistryWsdlURL( String url ) {
		setString( "xdsRegistryWsdlURL", url );
	}

	public String getXdsDomain() {
		return getString( "xdsDomainName" );
	}

	public XdsDomain getXdsDomainObject() {
		return domain;
	}

	public void setXdsDomainObject( XdsDomain domain ) {
		this.domain = domain;
	}

	public String getXdsRegistryURLTranslated() {
		return getTranslated( "xdsRegistryURL" );
	}

	public String getXdsRegistrySecureURLTranslated() {
		return getTranslated( "xdsRegistrySecureURL" );
	}

	public String getXdsRegistryWsdlURLTranslated() {
		return getTranslated( "xdsRegistryWsdlURL" );
	}

	public String getXdsRegistryWsdlSecureURLTranslated() {
		return getTranslated( "xdsRegistryWsdlSecureURL" );
	}

	/**
	 * These read translated values too, despite lacking the suffix; each SSL variant is a separate
	 * attribute.
	 */
	public String getUpdateDocumentSetUrl() {
		return getTranslated( "updateDocumentSetURL" );
	}

	public String getUpdateDocumentSetSSLUrl() {
		return getTranslated( "updateDocumentSetSSLURL" );
	}

	public String getDeleteDocumentSetUrl() {
		return getTranslated( "deleteDocumentSetURL" );
	}

	public String getDeleteDocumentSetSSLUrl() {
		return getTranslated( "deleteDocumentSetSSLURL" );
	}
}
