/*
 * Manages XCA responding gateway entries in LDAP: substring search by device name, lookup by DN or
 * exact name, listing, add-or-update and removal, with the directory work done by XdsBaseManager
 * helpers. Each search, lookup and list opens its own LdapContext and closes it in a finally
 * block, so no context outlives a call. Single lookups and adds also start a background thread
 * that copies the gateway to the remote nodes configured on the current connection. After a
 * lookup, the gateway is copied only to nodes that lack its device name; after an add, it goes to
 * every node. Caller-supplied filter values pass through escapeFilterValue before being spliced
 * into search filters.
 */
package com.lanbelor.configuration.xca.manager;

import com.lanbelor.configuration.xca.actor.XcaRespondingGatewayCreator;
import com.lanbelor.configuration.xca.dataobjects.XcaRespondingGateway;
import com.lanbelor.configuration.xds.manager.XdsBaseManager;
import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

public class XcaRespondingGatewayManager extends XdsBaseManager {
	private static final long serialVersionUID = -8458252785778288079L;

	/**
	 * Standalone entry point that prints what XcaRespondingGatewayCreator.config(null) returns; no
	 * manager instance is created here.
	 */
	public static void main( String[] args ) throws Exception {
		System.out.println(new XcaRespondingGatewayCreator().config(null));
	}
	
	
	public XcaRespondingGatewayManager() {
		super();
	}
	
	/**
	 * Binds the manager to a given connection; provideWrite and provideChange use this to build
	 * managers that talk to remote nodes.
	 */
	public XcaRespondingGatewayManager(LdapConnection connection) {
		super( connection );
	}
	

	/**
	 * Search for Devices
	 */
	public XcaRespondingGateway[] searchFor( String search_value ) throws NamingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
		    // The value is wrapped in * wildcards for a substring match under the devices root,
		    // and escaping keeps a caller's own special characters literal, so "gw*1" becomes
		    // (&(objectclass=xcaRespondingGateway)(xdsDeviceName=*gw\2a1*)).
		    Hashtable<String, Attributes> entries = getLdapEntries( dctx, getXdsDevicesRootDN( dctx ), "(&(objectclass=xcaRespondingGateway)(xdsDeviceName=*" + escapeFilterValue( search_value ) + "*))" );
			
		    // No matches give a zero-length array rather than null.
		    if( entries.size() == 0 ) return new XcaRespondingGateway[0];
		    
		    XcaRespondingGateway[] gateways = new XcaRespondingGateway[entries.size()];
		    int counter = 0;
		    
		    String dn;
		    Attributes attrs;
		    // Array order follows the Hashtable key enumeration, which is unspecified, so callers
		    // should not rely on any sorting.
		    Enumeration<String> e = entries.keys();
		    while( e.hasMoreElements() ) {
		    	dn = e.nextElement();
	            attrs = entries.get( dn );
			    
	            gateways[counter++] = new XcaRespondingGateway( dn, attrs );
		    }
		    
			return gateways;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}

	/**
	 * Get XcaRespondingGateway for any DN
	 */
	public XcaRespondingGateway getDeviceForDN( String device_dn ) throws NamingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			Attributes attrs = getLdapEntry( dctx, device_dn );
			
			// An entry with an empty attribute set counts as missing and returns null before any
			// remote copy starts.
			if( attrs.size() == 0 ) return null;
			
			XcaRespondingGateway responding_gateway = new XcaRespondingGateway( device_dn, attrs );
			
			// The remote copy is its own object built on a clone of attrs, because provideWrite
			// clears the DN and metadata of the object it receives; the returned gateway keeps its
			// DN.
			writeToRemoteNode( new XcaRespondingGateway( device_dn, (Attributes)attrs.clone() ) );
			return responding_gateway;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}
	
	/**
	 * Get XcaRespondingGateway for Name
	 */
	public XcaRespondingGateway getDeviceForName( String device_name ) throws NamingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
		    // Exact match under the configuration root, not the devices root that searchFor uses.
		    Hashtable<String, Attributes> entries = getLdapEntries( dctx, getXdsConfigurationRootDN( dctx ), "xdsDeviceName=" + escapeFilterValue( device_name ) );
			
		    if( entries.size() == 0 ) return null;
		    
		    // If several entries share the name, whichever key the Hashtable enumerates first is
		    // returned.
		    String dn = entries.keys().nextElement();
            Attributes attrs = entries.get( dn );
            
            XcaRespondingGateway responding_gateway = new XcaRespondingGateway( dn, attrs );
			
            writeToRemoteNode( new XcaRespondingGateway( dn, (Attributes)attrs.clone() ) );
            return responding_gateway;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}
	
	/**
	 * Get List of all Devices
	 */
	public XcaRespondingGateway[] getDevicesList() throws NamingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
		    // There is no early return as in searchFor, but an empty result still yields a
		    // zero-length array.
		    Hashtable<String, Attributes> entries = getLdapEntries( dctx, getXdsConfigurationRootDN( dctx ), "(objectclass=xcaRespondingGateway)" );

		    XcaRespondingGateway[] gateways = new XcaRespondingGateway[entries.size()];
		    int counter = 0;
		    
		    String dn;
		    Attributes attrs;
		    Enumeration<String> e = entries.keys();
		    while( e.hasMoreElements() ) {
			    dn = e.nextElement();
			    attrs = entries.get( dn );
			    
			    gateways[counter++] = new XcaRespondingGateway( dn, attrs );
		    }
		    
			return gateways;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}

	/**
	 * Add or Update Device
	 */
	public XcaRespondingGateway addDevice( XcaRespondingGateway gateway, boolean check_concurrency ) throws NamingException, IOException, ConcurrentModificationException {
		XcaRespondingGateway responding_gateway = null;
		
		try {
			// The base class performs the add or update; on a conflict, the exception is given a
			// gateway built from its attributes before being rethrown, and no propagation happens.
			responding_gateway = (XcaRespondingGateway)super.addDevice( gateway, check_concurrency );
		} catch (ConcurrentModificationException e) {
			e.setLdapObject( new XcaRespondingGateway( gateway.getDN(), e.getAttributes() ) );
			throw e;
		}
		
		// Propagation runs only after a successful write and receives a separate object, so
		// clearing its DN in provideChange leaves the returned gateway intact.
		provideChangesToRemoteNode( new XcaRespondingGateway( responding_gateway.getDN(), responding_gateway.getLdapAttributes() ) );
		return responding_gateway;
	}
	
	/**
	 * Starts a thread and returns at once; the caller never waits for the remote copy or sees its
	 * errors.
	 */
	private XcaRespondingGateway writeToRemoteNode( XcaRespondingGateway gateway ) {
		// change configuration values on remote node
		Thread providing_thread = new Thread(){
			public void run() {
				provideWrite( gateway );
            }
		};
		providing_thread.start();
		
		return gateway;
	}
	
	/**
	 * Provide values to remote nodes
	 */
	private void provideWrite( XcaRespondingGateway gateway ) {
		// Each remote node has its own try block, so a failure on one is printed and the loop goes
		// on to the next.
		if( getLdapConnection().getLdapConfiguration().hasRemoteNodes() ) {
			for( int i = 0; i < getLdapConnection().getLdapConfiguration().getRemoteNodesLength(); i++ ) {
				try {
					LdapConfiguration ldap_configuration = getLdapConnection().getLdapConfiguration().getRemoteNode( i );
					XcaRespondingGatewayManager manager = new XcaRespondingGatewayManager( getRemoteLdapConnection( ldap_configuration ) );

					// Existence is checked by device name on the remote node; a gateway already
					// present there is left as it is.
					if( !manager.isDeviceExisting( gateway.getXdsDeviceName() ) ) {
						System.out.println("Provide XcaRespondingGateway " + gateway.getXdsDeviceName() + " to remote ldap\n");
						System.out.println("ldap://" + ldap_configuration.getHost() + ":" + ldap_configuration.getPort() + "\n");
						System.out.println("baseDN " + ldap_configuration.getBaseDN());

						// NEW ENTRY
						gateway.setDN( null );
						gateway.setModifiersName( null );
						gateway.setModifyTimestamp( null );
						gateway.setEntryCSN( null );

						// The remote manager's addDevice in turn calls provideChangesToRemoteNode,
						// which forwards to that node's own remote nodes if its configuration
						// lists any.
						manager.addDevice( gateway, false );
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
	private XcaRespondingGateway provideChangesToRemoteNode( XcaRespondingGateway gateway ) {
		// change configuration values on remote node
		Thread providing_thread = new Thread(){
			public void run() {
				provideChange( gateway );
            }
		};
		providing_thread.start();
		
		return gateway;
	}
	
	/**
	 * Unlike provideWrite, there is no existence check: every remote node gets the gateway through
	 * addDevice with concurrency checking off.
	 */
	private void provideChange( XcaRespondingGateway gateway ) {
		if( getLdapConnection().getLdapConfiguration().hasRemoteNodes() ) {
			for( int i = 0; i < getLdapConnection().getLdapConfiguration().getRemoteNodesLength(); i++ ) {
				try {
					LdapConfiguration ldap_configuration = getLdapConnection().getLdapConfiguration().getRemoteNode( i );
					System.out.println("Provide XcaRespondingGateway " + gateway.getXdsDeviceName() + " changes to remote ldap\n");
					System.out.println("ldap://" + ldap_configuration.getHost() + ":" + ldap_configuration.getPort() + "\n");
					System.out.println("baseDN " + ldap_configuration.getBaseDN());

					// NEW ENTRY
					gateway.setDN( null );
					gateway.setModifiersName( null );
					gateway.setModifyTimestamp( null );
					gateway.setEntryCSN( null );

					XcaRespondingGatewayManager remote_manager = new XcaRespondingGatewayManager( getRemoteLdapConnection( ldap_configuration ) );

					remote_manager.addDevice( gateway, false );
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Remove Device
	 */
	public boolean removeDevice( XcaRespondingGateway device ) throws NamingException, IOException {
		return super.removeDevice( device );
	}
	
	/**
	 * Escape special characters of a value used inside an LDAP search filter (RFC 4515)
	 */
	private static String escapeFilterValue( String value ) {
		// Null stays null, and string concatenation at the call sites then writes the text "null"
		// into the filter.
		if( value == null ) return null;
		
		StringBuilder sb = new StringBuilder();
		// Backslash, *, (, ) and NUL each become a backslash plus two hex digits; other characters
		// are copied unchanged, so "a(b)" becomes "a\28b\29".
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
