/*
 * Holds one LdapConnection and builds the XDS root DNs from its base DN; each public operation
 * opens a context, does its work and closes it in finally. Reads ask for user and operational
 * attributes, so a read object carries modifyTimestamp. Writes strip the server-kept attributes,
 * then read back modifiersName, modifyTimestamp and entryCSN, which addDevice merges into the
 * object so that a later checked modify passes.
 */
package com.lanbelor.configuration.xds.manager;

import com.lanbelor.configuration.xds.dataobjects.base.XdsLdapObject;
import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

/**
 * LDAP access shared by the XDS configuration managers. The XDS configuration lives below
 * ou=xdsConfiguration of the base DN, devices in ou=devices and domains in ou=domains below it.
 */
public class XdsBaseManager implements Serializable {
	private static final long serialVersionUID = 5591357411786913408L;

	/**
	 * Read back after every write, and merged into the object by addDevice.
	 */
	private static final String[] MODIFICATION_ATTRS = { "modifiersName", "modifyTimestamp", "entryCSN" };
	/**
	 * Kept by the server itself; they are removed from every add and every replace, because a
	 * client may not write them.
	 */
	private static final String[] OPERATIONAL_ATTRS = { "modifiersName", "modifyTimestamp", "entryCSN", "creatorsName", "createTimestamp", "entryUUID", "entryDN", "subschemaSubentry" };

	private LdapConnection connection;

	public XdsBaseManager() {
		this( new LdapConnection( LdapConfiguration.getDefault() ) );
	}

	public XdsBaseManager( LdapConnection connection ) {
		this.connection = connection;
	}

	public LdapConnection getLdapConnection() {
		return connection;
	}

	public LdapConnection getRemoteLdapConnection( LdapConfiguration configuration ) {
		// Gives a separate connection for another configuration, while this manager keeps its own.
		return new LdapConnection( configuration );
	}

	public LdapContext openConnection() throws NamingException, IOException {
		return connection.open();
	}

	public String getXdsConfigurationRootDN( LdapContext ctx ) {
		// For example, base DN o=lab gives ou=xdsConfiguration,o=lab, and devices then live at
		// ou=devices,ou=xdsConfiguration,o=lab.
		return "ou=xdsConfiguration," + connection.getLdapConfiguration().getBaseDN();
	}

	public String getXdsDevicesRootDN( LdapContext ctx ) {
		return "ou=devices," + getXdsConfigurationRootDN( ctx );
	}

	public String getXdsDomainsRootDN( LdapContext ctx ) {
		return "ou=domains," + getXdsConfigurationRootDN( ctx );
	}

	/**
	 * Subtree search; the keys are the full DNs of the entries found.
	 */
	public Hashtable<String, Attributes> getLdapEntries( LdapContext ctx, String base_dn, String filter ) throws NamingException {
		return getLdapEntries( ctx, base_dn, filter, new Object[0] );
	}

	/**
	 * As above; the filter's {0}, {1}, ... stand for the values given, which are escaped.
	 */
	public Hashtable<String, Attributes> getLdapEntries( LdapContext ctx, String base_dn, String filter, Object[] values ) throws NamingException {
		Hashtable<String, Attributes> entries = new Hashtable<String, Attributes>();
		SearchControls controls = new SearchControls();
		controls.setSearchScope( SearchControls.SUBTREE_SCOPE );
		// * asks for user attributes and + for operational ones, so modifyTimestamp comes back for
		// the concurrency check.
		controls.setReturningAttributes( new String[] { "*", "+" } );
		try {
			NamingEnumeration<SearchResult> results = ctx.search( base_dn, filter, values, controls );
			while( results.hasMore() ) {
				SearchResult result = results.next();
				// Keyed by full DN, which is unique; the Hashtable keeps no result order.
				entries.put( result.getNameInNamespace(), result.getAttributes() );
			}
		} catch( NameNotFoundException e ) {
			// no such base: nothing found
		}
		return entries;
	}

	/**
	 * The entry's attributes, empty when there is no such entry.
	 */
	public Attributes getLdapEntry( LdapContext ctx, String dn ) throws NamingException {
		try {
			return ctx.getAttributes( dn, new String[] { "*", "+" } );
		} catch( NameNotFoundException e ) {
			return new BasicAttributes( true );
		}
	}

	public boolean isAttributeEntryExisting( LdapContext ctx, String base_dn, String filter ) throws NamingException {
		return getLdapEntries( ctx, base_dn, filter ).size() > 0;
	}

	public boolean isEntryExisting( LdapContext ctx, XdsLdapObject object ) throws NamingException {
		// A DN that is not yet set counts as absent, so addDevice adds instead of modifying.
		return object.getDN() != null && getLdapEntry( ctx, object.getDN() ).size() > 0;
	}

	public Attributes addLdapEntry( LdapContext ctx, String dn, Attributes attrs ) throws NamingException {
		// The context for the new entry is closed at once, since only the entry itself is wanted.
		ctx.createSubcontext( dn, withoutOperational( attrs ) ).close();
		// Returns just the modification attributes, for setModification.
		return ctx.getAttributes( dn, MODIFICATION_ATTRS );
	}

	/**
	 * Replaces the entry's attributes. With check_concurrency the write is refused when the entry
	 * was changed since the caller's copy was read (its modifyTimestamp differs).
	 */
	public Attributes modifyLdapEntry( LdapContext ctx, String dn, Attributes attrs, boolean check_concurrency ) throws NamingException, ConcurrentModificationException {
		if( check_concurrency ) {
			Attributes stored = getLdapEntry( ctx, dn );
			Object stored_timestamp = stored.get( "modifyTimestamp" ) == null ? null : stored.get( "modifyTimestamp" ).get();
			Object read_timestamp = attrs.get( "modifyTimestamp" ) == null ? null : attrs.get( "modifyTimestamp" ).get();
			// Passes when the server reports no timestamp; otherwise the caller's copy must hold
			// the same one. For example, a copy read at T1 while the stored entry is at T2 after
			// another write throws, and a copy with no timestamp throws too.
			if( stored_timestamp != null && !stored_timestamp.equals( read_timestamp ) ) {
				throw new ConcurrentModificationException( "Entry " + dn + " was modified at " + stored_timestamp, stored );
			}
		}
		Attributes replacement = withoutOperational( attrs );
		// Without +, only user attributes come back, so server-kept ones are never blanked below.
		NamingEnumeration<String> stored_ids = ctx.getAttributes( dn ).getIDs();
		while( stored_ids.hasMore() ) {
			String id = stored_ids.next();
			// an attribute without values is removed by the replace
			if( replacement.get( id ) == null ) replacement.put( new BasicAttribute( id ) );
		}
		// For example, a stored description missing from the new set goes in without values and is
		// removed, so the entry ends up with exactly the new attributes.
		ctx.modifyAttributes( dn, DirContext.REPLACE_ATTRIBUTE, replacement );
		return ctx.getAttributes( dn, MODIFICATION_ATTRS );
	}

	/**
	 * Adds the device below the devices root, or replaces the stored one.
	 */
	public XdsLdapObject addDevice( XdsLdapObject device, boolean check_concurrency ) throws NamingException, IOException, ConcurrentModificationException {
		LdapContext dctx = null;
		try {
			dctx = openConnection();
			// Only an object without a DN is named here, under the devices root.
			if( device.getDN() == null ) device.createDN( getXdsDevicesRootDN( dctx ) );
			Attributes modification;
			if( !isEntryExisting( dctx, device ) ) {
				modification = addLdapEntry( dctx, device.getDN(), device.getLdapAttributes() );
			} else {
				modification = modifyLdapEntry( dctx, device.getDN(), device.getLdapAttributes(), check_concurrency );
			}
			// Merges in the new modifyTimestamp, so saving the same object again with
			// check_concurrency passes unless another write came in between.
			device.setModification( modification );
			return device;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}

	public boolean isDeviceExisting( String device_name ) throws NamingException, IOException {
		LdapContext dctx = null;
		try {
			dctx = openConnection();
			// Searches the whole XDS root for xdsDeviceName, whatever the object class; the name
			// is escaped into {0}.
			return getLdapEntries( dctx, getXdsConfigurationRootDN( dctx ), "(xdsDeviceName={0})", new Object[] { device_name } ).size() > 0;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}

	public boolean removeDevice( XdsLdapObject device ) throws NamingException, IOException {
		// An object that was never stored or named has no DN and cannot be removed.
		if( device.getDN() == null ) throw new NamingException( "DN not available" );
		return removeDevice( device.getDN() );
	}

	public boolean removeDevice( String dn ) throws NamingException, IOException {
		LdapContext dctx = null;
		try {
			dctx = openConnection();
			// Removes one entry only; the server refuses an entry that still has children, and the
			// resulting NamingException passes to the caller.
			dctx.destroySubcontext( dn );
			// Always true when it returns; failures come as exceptions.
			return true;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}

	/**
	 * The entry of the given object class and DN, or null when there is none.
	 */
	protected Attributes getEntryOfClass( String dn, String object_class ) throws NamingException, IOException {
		LdapContext dctx = null;
		try {
			dctx = openConnection();
			Attributes attrs = getLdapEntry( dctx, dn );
			// The objectClass value must match exactly, case included.
			if( attrs.size() == 0 || attrs.get( "objectClass" ) == null || !attrs.get( "objectClass" ).contains( object_class ) ) return null;
			return attrs;
		} finally {
			if( dctx != null ) dctx.close();
		}
	}

	private static Attributes withoutOperational( Attributes attrs ) {
		// Cloned so that the set passed in is left unchanged.
		Attributes copy = (Attributes) attrs.clone();
		for( String id : OPERATIONAL_ATTRS ) copy.remove( id );
		return copy;
	}
}
