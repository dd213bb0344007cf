/*
 * Builds a JNDI environment from its LdapConfiguration and opens a new LDAP context on every call
 * to open. The caller owns each returned context and must close it.
 */
package com.lanbelor.ldap.connection.module;

import com.lanbelor.ldap.connection.config.LdapConfiguration;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Opens JNDI contexts on the node of its configuration.
 */
public class LdapConnection implements Serializable {
	private static final long serialVersionUID = -1660459104817316120L;

	private LdapConfiguration configuration;

	public LdapConnection( LdapConfiguration configuration ) {
		this.configuration = configuration;
	}

	public LdapConfiguration getLdapConfiguration() {
		return configuration;
	}

	public LdapContext open() throws NamingException {
		// Checked before any environment is built, so a connection made with a null configuration
		// fails only when it is opened.
		if( configuration == null ) throw new NamingException( "No LDAP configuration" );
		Hashtable<String, String> env = new Hashtable<String, String>();
		// Uses the JDK's LDAP provider class; PROVIDER_URL carries only the host and port.
		env.put( Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory" );
		env.put( Context.PROVIDER_URL, configuration.getUrl() );
		// Values of these two attributes come back as byte arrays instead of strings.
		env.put( "java.naming.ldap.attributes.binary", "xdsPrivateKeystore xdsTrustedKeystore" );
		// Without a bind DN no security properties are set, so the bind is anonymous; a null
		// password is sent as the empty string.
		if( configuration.getBindDN() != null ) {
			env.put( Context.SECURITY_AUTHENTICATION, "simple" );
			env.put( Context.SECURITY_PRINCIPAL, configuration.getBindDN() );
			env.put( Context.SECURITY_CREDENTIALS, configuration.getPassword() == null ? "" : configuration.getPassword() );
		}
		// No request controls are passed.
		return new InitialLdapContext( env, null );
	}
}
