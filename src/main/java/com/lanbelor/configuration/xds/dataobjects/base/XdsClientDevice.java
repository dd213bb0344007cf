/*
 * Adds to XdsLdapObject the private and trusted keystores, read as raw bytes, along with their
 * passwords; isSecurePossible checks only that both keystores are present.
 */
package com.lanbelor.configuration.xds.dataobjects.base;

import javax.naming.directory.Attributes;

/**
 * An XDS device that acts as a client, with the keystores it shows for TLS.
 */
public abstract class XdsClientDevice extends XdsLdapObject {
	private static final long serialVersionUID = 8911713325081453671L;

	protected XdsClientDevice( String dn, Attributes attributes ) {
		super( dn, attributes );
	}

	protected XdsClientDevice( String device_name ) {
		super( device_name );
	}

	public byte[] getXdsPrivateKeystoreBinary() {
		// Reads the first value cast to byte[], or null when the attribute is absent.
		return (byte[]) getValue( "xdsPrivateKeystore" );
	}

	public String getXdsPrivateKeystorePassword() {
		return getString( "xdsPrivateKeystorePassword" );
	}

	public byte[] getXdsTrustedKeystoreBinary() {
		return (byte[]) getValue( "xdsTrustedKeystore" );
	}

	public String getXdsTrustedKeystorePassword() {
		return getString( "xdsTrustedKeystorePassword" );
	}

	public boolean isSecurePossible() {
		// Passwords are not checked here, so a keystore without one still counts.
		return getXdsPrivateKeystoreBinary() != null && getXdsTrustedKeystoreBinary() != null;
	}
}
