/*
 * Maps HL7Device objects to and from LDAP, reusing XdsBaseManager's connection, search and write
 * helpers under an HL7 root instead of the XDS one. addDevice writes the device entry first and
 * then one child entry per connection. getDeviceForName reads the device entry and then searches
 * its children. Every public method opens its own context and closes it in finally, so calls need
 * no particular order.
 */
package com.lanbelor.configuration.hl7.manager;

import com.lanbelor.configuration.hl7.dataobjects.HL7Device;
import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;
import com.lanbelor.configuration.xds.manager.XdsBaseManager;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.LdapContext;

/**
 * Reads and stores HL7 devices. A device is the entry hl7DeviceName=NAME below
 * ou=devices,ou=hl7Configuration of the base DN; each of its network connections is an entry
 * cn=CN (hl7Host, hl7Port) below it.
 */
public class HL7DeviceManager extends XdsBaseManager {
	private static final long serialVersionUID = 3482120951660413975L;

	public HL7DeviceManager() {
		super();
	}

	public HL7DeviceManager( LdapConnection connection ) {
		super( connection );
	}

	public String getHL7DevicesRootDN() {
		// For example, base DN o=lab gives ou=devices,ou=hl7Configuration,o=lab.
		return "ou=devices,ou=hl7Configuration," + getLdapConnection().getLdapConfiguration().getBaseDN();
	}

	/**
	 * Searches for object class hl7Device under the HL7 root, instead of xdsDeviceName under the
	 * XDS root as the base method does; the name fills {0} and is escaped.
	 */
	@Override
	public boolean isDeviceExisting( String device_name ) throws NamingException, IOException {
		LdapContext dctx = null;
		try {
			dctx = openConnection();
			return getLdapEntries( dctx, getHL7DevicesRootDN(), "(&(objectClass=hl7Device)(hl7DeviceName={0}))", new Object[] { device_name } ).size() > 0;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}

	/**
	 * Stores the device with its connections; a stored device of the same name is replaced, its
	 * connections with it. With check_concurrency a stored device is left as it is (a device built
	 * here carries no modification stamp) and ConcurrentModificationException is thrown.
	 */
	public HL7Device addDevice( HL7Device device, boolean check_concurrency ) throws NamingException, IOException, ConcurrentModificationException {
		LdapContext dctx = null;
		try {
			dctx = openConnection();
			String root = getHL7DevicesRootDN();
			// The parent ou=hl7Configuration has to exist before ou=devices can be created under
			// it, so it is made first; the base DN itself must already exist.
			ensureOu( dctx, root.substring( root.indexOf( ',' ) + 1 ) );
			ensureOu( dctx, root );
			String dn = "hl7DeviceName=" + device.getName() + "," + root;
			// An existing entry is replaced in place. Its old connection children are deleted
			// before the new ones are added, so a connection that keeps its cn does not collide
			// with its stored entry.
			if( getLdapEntry( dctx, dn ).size() > 0 ) {
				modifyLdapEntry( dctx, dn, toAttributes( device ), check_concurrency );
				for( String child : getLdapEntries( dctx, dn, "(objectClass=hl7NetworkConnection)" ).keySet() )
					dctx.destroySubcontext( child );
			} else {
				addLdapEntry( dctx, dn, toAttributes( device ) );
			}
			// Runs only after the device entry exists, because each connection is created as its
			// child, e.g. cn=adt,hl7DeviceName=NAME,...; the attributes returned by the writes are
			// not kept, so the device comes back unchanged.
			for( HL7NetworkConnection conn : device.getNetworkConnections() ) {
				Attributes attrs = new BasicAttributes( true );
				attrs.put( "objectClass", "hl7NetworkConnection" );
				attrs.put( "cn", conn.getCN() );
				attrs.put( "hl7Host", conn.getHost() );
				attrs.put( "hl7Port", String.valueOf( conn.getPort() ) );
				addLdapEntry( dctx, "cn=" + conn.getCN() + "," + dn, attrs );
			}
			return device;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}

	/**
	 * The device of that name with its connections, or null.
	 */
	public HL7Device getDeviceForName( String device_name ) throws NamingException, IOException {
		LdapContext dctx = null;
		try {
			dctx = openConnection();
			Hashtable<String, Attributes> entries = getLdapEntries( dctx, getHL7DevicesRootDN(), "(&(objectClass=hl7Device)(hl7DeviceName={0}))", new Object[] { device_name } );
			// With several matches, the Hashtable's first key is taken, and that order is
			// unspecified.
			if( entries.size() == 0 ) return null;
			String dn = entries.keys().nextElement();
			Attributes attrs = entries.get( dn );
			HL7Device device = new HL7Device( get( attrs, "hl7DeviceName" ), get( attrs, "description" ) );
			device.setHL7Version( getAll( attrs, "hl7Version" ) );
			// parseBoolean ignores case, so a stored TRUE reads back as true; a missing value
			// gives false.
			device.setHL7AuditLog( Boolean.parseBoolean( get( attrs, "hl7AuditLog" ) ) );
			device.setHL7MessageTypes( getAll( attrs, "hl7MessageType" ) );
			device.setHL7SupportedCharset( getAll( attrs, "hl7SupportedCharset" ) );
			device.setHL7XMLMessages( Boolean.parseBoolean( get( attrs, "hl7XMLMessages" ) ) );
			// Children arrive in Hashtable order, not stored order; a missing or non-numeric
			// hl7Port makes parseInt throw NumberFormatException.
			for( Attributes conn : getLdapEntries( dctx, dn, "(objectClass=hl7NetworkConnection)" ).values() )
				device.addNetworkConnection( new HL7NetworkConnection( get( conn, "cn" ), get( conn, "hl7Host" ), Integer.parseInt( get( conn, "hl7Port" ) ) ) );
			return device;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}

	private Attributes toAttributes( HL7Device device ) {
		Attributes attrs = new BasicAttributes( true );
		attrs.put( "objectClass", "hl7Device" );
		attrs.put( "hl7DeviceName", device.getName() );
		if( device.getDescription() != null ) attrs.put( "description", device.getDescription() );
		putAll( attrs, "hl7Version", device.getHL7Version() );
		// Written as TRUE or FALSE, the LDAP Boolean form.
		attrs.put( "hl7AuditLog", String.valueOf( device.isHL7AuditLog() ).toUpperCase() );
		putAll( attrs, "hl7MessageType", device.getHL7MessageTypes() );
		putAll( attrs, "hl7SupportedCharset", device.getHL7SupportedCharset() );
		attrs.put( "hl7XMLMessages", String.valueOf( device.isHL7XMLMessages() ).toUpperCase() );
		return attrs;
	}

	private void ensureOu( LdapContext dctx, String dn ) throws NamingException {
		if( getLdapEntry( dctx, dn ).size() > 0 ) return;
		Attributes attrs = new BasicAttributes( true );
		attrs.put( "objectClass", "organizationalUnit" );
		// Takes the text between "ou=" and the first comma, e.g. devices from
		// ou=devices,ou=hl7Configuration,...; so the DN must start with ou= and contain a comma.
		attrs.put( "ou", dn.substring( 3, dn.indexOf( ',' ) ) );
		addLdapEntry( dctx, dn, attrs );
	}

	private static void putAll( Attributes attrs, String id, String[] values ) {
		// A null or empty array adds nothing, since an LDAP attribute needs at least one value; on
		// a replace, an attribute left out this way is cleared.
		if( values == null || values.length == 0 ) return;
		Attribute attr = new BasicAttribute( id );
		for( String v : values ) attr.add( v );
		attrs.put( attr );
	}

	private static String get( Attributes attrs, String id ) throws NamingException {
		Attribute attr = attrs.get( id );
		// Only the first value is read.
		return attr == null ? null : (String) attr.get();
	}

	private static String[] getAll( Attributes attrs, String id ) throws NamingException {
		List<String> values = new ArrayList<String>();
		Attribute attr = attrs.get( id );
		if( attr != null )
			for( NamingEnumeration<?> e = attr.getAll(); e.hasMore(); ) values.add( (String) e.next() );
		// Never null: an absent attribute gives an empty array, which matches HL7Device's
		// defaults.
		return values.toArray( new String[values.size()] );
	}
}
