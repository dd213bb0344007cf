/*
 * Manages XDS registry entries in LDAP: substring search by device name, lookup by DN or exact
 * name, listing, add-or-update and removal, with the directory work done by XdsBaseManager
 * helpers. A private XdsDomainManager on the same connection fills in the domain object of a
 * looked-up registry. Because that manager's getDomainForName starts its own remote propagation,
 * one registry lookup can trigger copies of both the registry and its domain. Lookups copy the
 * registry to remote nodes lacking its device name, while adds push it to every remote node, both
 * on background threads.
 */
package com.lanbelor.configuration.xds.manager;

import com.lanbelor.configuration.xds.dataobjects.XdsRegistry;
import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

public class XdsRegistryManager extends XdsBaseManager {
	private static final long serialVersionUID = -723482752741267480L;

	/**
	 * Domain manager sharing this manager's connection; it is used only by setDomain.
	 */
	private XdsDomainManager dm = null;

	public XdsRegistryManager() {
		super();
		// Built after super() so it reuses whatever connection the base constructor set up.
		dm = new XdsDomainManager(getLdapConnection());
	}
	
	public XdsRegistryManager(LdapConnection connection) {
		super( connection );
		dm = new XdsDomainManager(connection);
	}
	

	/**
	 * Search for Devices
	 */
	public XdsRegistry[] searchFor( String search_value ) throws NamingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
		    // Substring match under the devices root with escaped input, so "reg" yields
		    // (&(objectclass=xdsRegistry)(xdsDeviceName=*reg*)); zero matches return an empty
		    // array.
		    Hashtable<String, Attributes> entries = getLdapEntries( dctx, getXdsDevicesRootDN( dctx ), "(&(objectclass=xdsRegistry)(xdsDeviceName=*" + escapeFilterValue( search_value ) + "*))" );
			
		    if( entries.size() == 0 ) return new XdsRegistry[0];
		    
		    XdsRegistry[] devices = new XdsRegistry[entries.size()];
		    int counter = 0;
		    
		    String dn;
		    Attributes attrs;
		    Enumeration<String> e = entries.keys();
		    while( e.hasMoreElements() ) {
		      dn = e.nextElement();
		      attrs = entries.get( dn );
			    
		      devices[counter++] = new XdsRegistry( dn, attrs );
		    }
		    
			return devices;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}

	/**
	 * Get XdsRegistry for any DN
	 */
	public XdsRegistry getDeviceForDN( String device_dn ) throws NamingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			Attributes attrs = getLdapEntry( dctx, device_dn );
			
			// An empty attribute set means no entry: null is returned, and neither the domain
			// lookup nor the remote copy happens.
			if( attrs.size() == 0 ) return null;
			
			XdsRegistry registry = new XdsRegistry( device_dn, attrs );
			
			// Domain resolution runs before the remote copy starts; if it throws, no copy is made.
			setDomain( registry );
			
			// The remote copy is a separate object over cloned attributes and does not get the
			// resolved domain; provideWrite clears its DN without touching the returned registry.
			writeToRemoteNode( new XdsRegistry( device_dn, (Attributes)attrs.clone() ) );
			return registry;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}
	
	/**
	 * Get XdsRegistry for Name
	 */
	public XdsRegistry getDeviceForName( String device_name ) throws NamingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
		    Hashtable<String, Attributes> entries = getLdapEntries( dctx, getXdsConfigurationRootDN( dctx ), "xdsDeviceName=" + escapeFilterValue( device_name ) );
			
		    if( entries.size() == 0 ) return null;
		    
		    // If several entries share the name, the first key enumerated from the Hashtable is
		    // used.
		    String dn = entries.keys().nextElement();
            Attributes attrs = entries.get( dn );
            
            XdsRegistry registry = new XdsRegistry( dn, attrs );
            
            setDomain( registry );
			
            writeToRemoteNode( new XdsRegistry( dn, (Attributes)attrs.clone() ) );
            return registry;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}
	
	/**
	 * Only registries that name a domain are resolved; a name with no matching domain leaves a
	 * null domain object, since getDomainForName returns null then.
	 */
	private void setDomain( XdsRegistry registry ) throws NamingException, IOException {
		if( registry.getXdsDomain() != null )
			registry.setXdsDomainObject( dm.getDomainForName( registry.getXdsDomain() ) );
	}
	
	/**
	 * Get List of all Devices
	 */
	public XdsRegistry[] getDevicesList() throws NamingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
		    // Plain listing under the configuration root; these registries do not get their domain
		    // object filled in.
		    Hashtable<String, Attributes> entries = getLdapEntries( dctx, getXdsConfigurationRootDN( dctx ), "(objectclass=xdsRegistry)" );

		    XdsRegistry[] devices = new XdsRegistry[entries.size()];
		    int counter = 0;
		    
		    String dn;
		    Attributes attrs;
		    Enumeration<String> e = entries.keys();
		    while( e.hasMoreElements() ) {
			    dn = e.nextElement();
			    attrs = entries.get( dn );
			    
			    devices[counter++] = new XdsRegistry( dn, attrs );
		    }
		    
			return devices;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}

	/**
	 * Add or Update Device
	 */
	public XdsRegistry addDevice( XdsRegistry registry, boolean check_concurrency ) throws NamingException, IOException, ConcurrentModificationException {
		XdsRegistry xds_registry = null;
		
		try {
			// The base class does the add or update; on a conflict, the exception gets an
			// XdsRegistry built from its attributes and is rethrown before any propagation.
			xds_registry = (XdsRegistry)super.addDevice( registry, check_concurrency );
		} catch (ConcurrentModificationException e) {
			e.setLdapObject( new XdsRegistry( registry.getDN(), e.getAttributes() ) );
			throw e;
		}
		
		// Propagation gets a separate registry, so clearing its DN in provideChange leaves the
		// returned one intact.
		provideChangesToRemoteNode( new XdsRegistry( xds_registry.getDN(), xds_registry.getLdapAttributes() ) );
		return xds_registry;
	}
	
	/**
	 * Returns at once; failures on remote nodes are printed by the worker and never thrown here.
	 */
	private XdsRegistry writeToRemoteNode( XdsRegistry registry ) {
		// change configuration values on remote node
		Thread providing_thread = new Thread(){
			public void run() {
				provideWrite( registry );
            }
		};
		providing_thread.start();
		
		return registry;
	}
	
	/**
	 * Provide values to remote nodes
	 */
	private void provideWrite( XdsRegistry registry ) {
		if( getLdapConnection().getLdapConfiguration().hasRemoteNodes() ) {
			for( int i = 0; i < getLdapConnection().getLdapConfiguration().getRemoteNodesLength(); i++ ) {
				try {
					LdapConfiguration ldap_configuration = getLdapConnection().getLdapConfiguration().getRemoteNode( i );
					XdsRegistryManager manager = new XdsRegistryManager( getRemoteLdapConnection( ldap_configuration ) );

					// Remote nodes already holding this device name are skipped; each node has its
					// own try block, so one failure does not stop the rest.
					if( !manager.isDeviceExisting( registry.getXdsDeviceName() ) ) {
						System.out.println("Provide XdsRegistry " + registry.getXdsDeviceName() + " to remote ldap\n");
						System.out.println("ldap://" + ldap_configuration.getHost() + ":" + ldap_configuration.getPort() + "\n");
						System.out.println("baseDN " + ldap_configuration.getBaseDN());

						// NEW ENTRY
						registry.setDN( null );
						registry.setModifiersName( null );
						registry.setModifyTimestamp( null );
						registry.setEntryCSN( null );

						// The remote addDevice in turn starts provideChangesToRemoteNode against
						// that node's own remote nodes, if its configuration lists any.
						manager.addDevice( registry, false );
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Provide new and changed values to remote nodes
	 */
	private XdsRegistry provideChangesToRemoteNode( XdsRegistry registry ) {
		// change configuration values on remote node
		Thread providing_thread = new Thread(){
			public void run() {
				provideChange( registry );
            }
		};
		providing_thread.start();
		
		return registry;
	}
	
	/**
	 * No existence check here: every remote node receives the registry through addDevice with
	 * concurrency checking off.
	 */
	private void provideChange( XdsRegistry registry ) {
		if( getLdapConnection().getLdapConfiguration().hasRemoteNodes() ) {
			for( int i = 0; i < getLdapConnection().getLdapConfiguration().getRemoteNodesLength(); i++ ) {
				try {
					LdapConfiguration ldap_configuration = getLdapConnection().getLdapConfiguration().getRemoteNode( i );
					System.out.println("Provide XdsRegistry " + registry.getXdsDeviceName() + " changes to remote ldap\n");
					System.out.println("ldap://" + ldap_configuration.getHost() + ":" + ldap_configuration.getPort() + "\n");
					System.out.println("baseDN " + ldap_configuration.getBaseDN());

					// NEW ENTRY
					registry.setDN( null );
					registry.setModifiersName( null );
					registry.setModifyTimestamp( null );
					registry.setEntryCSN( null );

					XdsRegistryManager remote_manager = new XdsRegistryManager( getRemoteLdapConnection( ldap_configuration ) );

					remote_manager.addDevice( registry, false );
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Remove Device
	 */
	public boolean removeDevice( XdsRegistry device ) throws NamingException, IOException {
		return super.removeDevice( device );
	}
	
	/**
	 * Escape special characters of a value used inside an LDAP search filter (RFC 4515)
	 */
	private static String escapeFilterValue( String value ) {
		// Null stays null; backslash, *, (, ) and NUL become a backslash plus two hex digits, so
		// "r(1)" becomes "r\281\29", and other characters pass through unchanged.
		if( value == null ) return null;
		
		StringBuilder sb = new StringBuilder();
		for( char c : value.toCharArray() ) {
			switch( c ) {
				case '\\': sb.append( "\\5c" ); break;
				case '*': sb.append( "\\2a" ); break;
				case '(': sb.append( "\\28" ); break;
				case ')': sb.append( "\\29" ); break;
				case '\0': sb.append( "\\00" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}
	
}
