/*
 * Wraps one directory entry, either read back from its DN and attributes or built new for a device
 * name, and exposes its repository URL attributes through the inherited getTranslated.
 */
package com.lanbelor.configuration.xds.dataobjects;

import com.lanbelor.configuration.xds.dataobjects.base.XdsLdapObject;

import javax.naming.directory.Attributes;

/**
 * LDAP entry of object class xdsRepository. The URL getters named Translated have the CfgMapper
 * placeholders replaced.
 */
public class XdsRepository extends XdsLdapObject {
	private static final long serialVersionUID = -2747166520419101548L;

	public XdsRepository( String dn, Attributes attributes ) {
		super( dn, attributes );
	}

	public XdsRepository( String device_name ) {
		super( device_name );
		// Only this constructor sets objectClass; an entry loaded from the directory keeps the
		// attributes it was read with.
		setString( "objectClass", "xdsRepository" );
	}

	/**
	 * Of the four URL attributes, only the plain WSDL URL has a setter here.
	 */
	public void setXdsRepositoryWsdlURL( String url ) {
		setString( "xdsRepositoryWsdlURL", url );
	}

	public String getXdsRepositoryURLTranslated() {
		return getTranslated( "xdsRepositoryURL" );
	}

	public String getXdsRepositorySecureURLTranslated() {
		return getTranslated( "xdsRepositorySecureURL" );
	}

	public String getXdsRepositoryWsdlURLTranslated() {
		return getTranslated( "xdsRepositoryWsdlURL" );
	}

	public String getXdsRepositoryWsdlSecureURLTranslated() {
		return getTranslated( "xdsRepositoryWsdlSecureURL" );
	}
}
