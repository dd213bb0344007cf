/*
 * Finds or creates the domain an actor runs in. It looks the domain up through XdsDomainManager
 * and, when nothing is found, builds a new xdsDomain entry and stores it with addDomain.
 */
package com.lanbelor.configuration.xds.actor;

import com.lanbelor.configuration.xds.dataobjects.XdsDomain;
import com.lanbelor.configuration.xds.manager.XdsDomainManager;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
 * Gives the XDS domain an actor runs in: the one of the given name, or with null the first one
 * configured. When there is none, it is created (with null the name DEFAULT_DOMAIN).
 */
public class XdsDomainCreator {

	public static final String DEFAULT_DOMAIN = "XdsDomain";

	/**
	 * With a null connection the default LDAP configuration is read.
	 */
	public XdsDomain config( String domain_name, LdapConnection connection ) throws NamingException, IOException, ConcurrentModificationException {
		XdsDomainManager manager = connection == null ? new XdsDomainManager() : new XdsDomainManager( connection );
		if( domain_name != null ) {
			XdsDomain domain = manager.getDomainForName( domain_name );
			// A name that is not found falls through to creation under that same name.
			if( domain != null ) return domain;
		} else {
			XdsDomain[] domains = manager.getDomainList();
			// Only an empty list leads to DEFAULT_DOMAIN, so an existing domain is never replaced
			// here.
			if( domains.length > 0 ) return domains[0];
			domain_name = DEFAULT_DOMAIN;
		}
		BasicAttributes attrs = new BasicAttributes( true );
		attrs.put( new BasicAttribute( "objectClass", "xdsDomain" ) );
		attrs.put( new BasicAttribute( "xdsDomainName", domain_name ) );
		// The new object has no DN and carries only its object class and name; concurrency
		// checking is off.
		return manager.addDomain( new XdsDomain( null, attrs ), false );
	}
}
