/*
 * Manages XDS domain entries in LDAP: lookup by DN or exact domain name, listing all domains, an
 * existence check, add-or-update, and removal by DN. Each lookup, list, existence check and add
 * opens its own LdapContext and closes it in a finally block. After a single-domain lookup,
 * writeToRemoteNode copies the domain to remote nodes that lack it. Both paths of addDomain end in
 * provideChangesToRemoteNode, which pushes the domain to every remote node. Both kinds of
 * propagation run on a background thread and work on a fresh XdsDomain with DN and metadata
 * cleared, so clearing these does not touch the caller's object.
 */
package com.lanbelor.configuration.xds.manager;

import com.lanbelor.configuration.xds.dataobjects.XdsDomain;
import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

public class XdsDomainManager extends XdsBaseManager {
	private static final long serialVersionUID = -2510378818980305846L;

	public XdsDomainManager() {
		super();
	}
	
	public XdsDomainManager(LdapConnection connection) {
		super( connection );
	}
	
	/**
	 * Get Domain for any DN
	 */
	public XdsDomain getDomainForDN( String domain_dn ) throws NamingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			// An empty attribute set counts as no entry and returns null before any remote copy
			// starts.
			Attributes attrs = getLdapEntry( dctx, domain_dn );
			
			if( attrs.size() == 0 ) return null;
			
			XdsDomain domain = new XdsDomain( domain_dn, attrs );
			
			// writeToRemoteNode returns its argument unchanged, so the caller gets this domain
			// while the copy runs in the background.
			return writeToRemoteNode( domain );
		} finally {
			if( dctx != null ) dctx.close();
		}
	}
	
	/**
	 * Get Domain for Name
	 */
	public XdsDomain getDomainForName( String domain_name ) throws NamingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
		    // Exact match on xdsDomainName under the domains root; if several entries match, the
		    // first key the Hashtable enumerates wins.
		    Hashtable<String, Attributes> entries = getLdapEntries( dctx, getXdsDomainsRootDN( dctx ), "xdsDomainName=" + escapeFilterValue( domain_name ) );
			
		    if( entries.size() == 0 ) return null;
		    
		    String dn = entries.keys().nextElement();
            Attributes attrs = entries.get( dn );
            
            XdsDomain domain = new XdsDomain( dn, attrs );
			
            return writeToRemoteNode( domain );
		} finally {
			if( dctx != null ) dctx.close();
		}
	}
	
	/**
	 * Get List of all Domains
	 */
	public XdsDomain[] getDomainList() throws NamingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
		    // The array is sized from the result, so no entries yield a zero-length array; order
		    // follows the Hashtable enumeration and is unspecified.
		    Hashtable<String, Attributes> entries = getLdapEntries( dctx, getXdsDomainsRootDN( dctx ), "(objectclass=xdsDomain)" );
		    
		    XdsDomain[] domains = new XdsDomain[entries.size()];
		    int counter = 0;
		    
		    String dn;
		    Attributes attrs;
		    Enumeration<String> e = entries.keys();
		    while( e.hasMoreElements() ) {
			    dn = e.nextElement();
			    attrs = entries.get( dn );
			    
			    domains[counter++] = new XdsDomain( dn, attrs );
		    }
		    
			return domains;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}
	
	/**
	 * Check existence of a domain with the specified name
	 */
	public boolean isDomainExisting( String domain_name ) throws NamingException, IOException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			// Uses the same root and attribute as getDomainForName; provideWrite calls this on a
			// remote manager to decide whether a copy is needed.
			return isAttributeEntryExisting( dctx, getXdsDomainsRootDN( dctx ), "xdsDomainName=" + domain_name );
		} finally {
			if( dctx != null ) dctx.close();
		}
	}

	/**
	 * Add or Update Domain
	 */
	public XdsDomain addDomain( XdsDomain domain, boolean check_concurrency ) throws NamingException, IOException, ConcurrentModificationException {
		LdapContext dctx = null;
		
		try {
			dctx = openConnection();
			
			// A domain without a DN gets one built under the domains root; this is how a
			// propagated copy with a cleared DN gets a DN on the remote node.
			if( domain.getDN() == null ) {
				domain.createDN( getXdsDomainsRootDN( dctx ) );
			}
			
			// A missing entry is added directly, while an existing one goes through updateChanges;
			// only the update path wraps a ConcurrentModificationException.
			if( !isEntryExisting( dctx, domain ) ) {
				Attributes modification = addLdapEntry( dctx, domain.getDN(), domain.getLdapAttributes() );
				// The attributes returned by the write are stored on the domain before it is
				// propagated.
				domain.setModification( modification );
				
				return provideChangesToRemoteNode(domain);
			} else {
				try {
					domain = updateChanges( dctx, domain, check_concurrency );
					return provideChangesToRemoteNode(domain);
				} catch (ConcurrentModificationException e) {
					// The exception's attributes are wrapped in an XdsDomain with this DN so the
					// caller gets a typed object; it is rethrown and nothing is propagated.
					e.setLdapObject( new XdsDomain( domain.getDN(), e.getAttributes() ) );
					throw e;
				}
			}
		} finally {
			if( dctx != null ) dctx.close();
		}
	}
	
	/**
	 * Starts a thread and returns immediately; remote errors are printed by the worker and never
	 * reach the caller.
	 */
	private XdsDomain writeToRemoteNode( XdsDomain domain ) {
		// change configuration values on remote node
		Thread providing_thread = new Thread(){
			public void run() {
				provideWrite( domain );
            }
		};
		providing_thread.start();
		
		return domain;
	}
	
	/**
	 * Provide values to remote nodes
	 */
	private void provideWrite( XdsDomain domain ) {
		if( getLdapConnection().getLdapConfiguration().hasRemoteNodes() ) {
			for( int i = 0; i < getLdapConnection().getLdapConfiguration().getRemoteNodesLength(); i++ ) {
				try {
					LdapConfiguration ldap_configuration = getLdapConnection().getLdapConfiguration().getRemoteNode( i );
					XdsDomainManager manager = new XdsDomainManager( getRemoteLdapConnection( ldap_configuration ) );

					// Nodes that already hold a domain of this name are skipped; exceptions are
					// caught per node, so the loop continues with the others.
					if( !manager.isDomainExisting( domain.getXdsDomainName() ) ) {
						System.out.println("Provide XdsDomain " + domain.getXdsDomainName() + " to remote ldap\n");
						System.out.println("ldap://" + ldap_configuration.getHost() + ":" + ldap_configuration.getPort() + "\n");
						System.out.println("baseDN " + ldap_configuration.getBaseDN());

						// NEW ENTRY
						XdsDomain remote_domain = new XdsDomain( domain.getDN(), domain.getLdapAttributes() );
						remote_domain.setDN( null );
						remote_domain.setModifiersName( null );
						remote_domain.setModifyTimestamp( null );
						remote_domain.setEntryCSN( null );

						manager.addDomain( remote_domain, false );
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
	private XdsDomain provideChangesToRemoteNode( XdsDomain domain ) {
		// change configuration values on remote node
		Thread providing_thread = new Thread(){
			public void run() {
				provideChange( domain );
            }
		};
		providing_thread.start();
		
		return domain;
	}
	
	/**
	 * Sends to every remote node with no existence check; the remote addDomain updates an existing
	 * entry or adds a missing one.
	 */
	private void provideChange( XdsDomain domain ) {
		if( getLdapConnection().getLdapConfiguration().hasRemoteNodes() ) {
			for( int i = 0; i < getLdapConnection().getLdapConfiguration().getRemoteNodesLength(); i++ ) {
				try {
					LdapConfiguration ldap_configuration = getLdapConnection().getLdapConfiguration().getRemoteNode( i );
					System.out.println("Provide XdsDomain " + domain.getXdsDomainName() + " changes to remote ldap\n");
					System.out.println("ldap://" + ldap_configuration.getHost() + ":" + ldap_configuration.getPort() + "\n");
					System.out.println("baseDN " + ldap_configuration.getBaseDN());

					// NEW ENTRY
					XdsDomain remote_domain = new XdsDomain( domain.getDN(), domain.getLdapAttributes() );
					remote_domain.setDN( null );
					remote_domain.setModifiersName( null );
					remote_domain.setModifyTimestamp( null );
					remote_domain.setEntryCSN( null );

					XdsDomainManager remote_manager = new XdsDomainManager( getRemoteLdapConnection( ldap_configuration ) );

					// Concurrency checking is off for the remote write, and this remote addDomain
					// again starts propagation to that node's own remote nodes, if it has any.
					remote_manager.addDomain( remote_domain, false );
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Update changes on Domain object on LDAP
	 */
	private XdsDomain updateChanges( LdapContext dctx, XdsDomain domain, boolean check_concurrency ) throws NamingException, IOException, ConcurrentModificationException {
		// Without a DN there is nothing to modify, so the domain comes back unchanged.
		if( domain.getDN() == null ) return domain;
			
		// check_concurrency is passed through to modifyLdapEntry, and the returned modification is
		// recorded on the domain.
		Attributes modification = modifyLdapEntry( dctx, domain.getDN(), domain.getLdapAttributes(), check_concurrency );
		domain.setModification( modification );
		return domain;
	}
	
	/**
	 * Remove Domain
	 */
	public boolean removeDomain( XdsDomain domain ) throws NamingException, IOException {
		// A domain without a DN raises NamingException rather than returning false.
		if( domain.getDN() == null ) throw new NamingException( "DN not available" );
		
		return removeDomain( domain.getDN() );
	}
	
	/**
	 * Remove Domain
	 */
	public boolean removeDomain( String dn ) throws NamingException, IOException {
		// Domain removal goes through the base class's DN-based removeDevice.
		return removeDevice( dn );
	}
	
	/**
	 * Escape special characters of a value used inside an LDAP search filter (RFC 4515)
	 */
	private static String escapeFilterValue( String value ) {
		// Null stays null; backslash, *, (, ) and NUL become a backslash plus two hex digits, so
		// "x*" becomes "x\2a", and other characters are copied unchanged.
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
