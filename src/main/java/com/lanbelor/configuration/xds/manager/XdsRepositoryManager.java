/*
 * Looks up LDAP entries of object class xdsRepository and wraps each, with its DN, as an
 * XdsRepository. The lookup is either by the DN itself or by searching for a unique ID under the
 * devices root. Both lookups give null rather than throwing when nothing matches.
 */
package com.lanbelor.configuration.xds.manager;

import com.lanbelor.configuration.xds.dataobjects.XdsRepository;

import java.io.IOException;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;

/**
 * Reads xdsRepository entries.
 */
public class XdsRepositoryManager extends XdsBaseManager {
	private static final long serialVersionUID = 3090702372431961071L;

	/**
	 * The repository stored under the DN, or null when there is no xdsRepository entry there.
	 */
	public XdsRepository getDeviceForDN( String device_dn ) throws NamingException, IOException {
		Attributes attrs = getEntryOfClass( device_dn, "xdsRepository" );
		return attrs == null ? null : new XdsRepository( device_dn, attrs );
	}

	/**
	 * The repository with this xdsRepositoryUniqueId, or null.
	 */
	public XdsRepository getDeviceForUniqueID( String unique_id ) throws NamingException, IOException {
		LdapContext dctx = null;
		try {
			dctx = openConnection();
			// The unique ID is passed as filter argument {0} rather than pasted into the filter
			// string.
			Hashtable<String, Attributes> entries = getLdapEntries( dctx, getXdsDevicesRootDN( dctx ), "(&(objectclass=xdsRepository)(xdsRepositoryUniqueId={0}))", new Object[] { unique_id } );
			if( entries.size() == 0 ) return null;
			// When several entries carry the same ID, the one taken is whichever the Hashtable
			// enumerates first, which is not a fixed order.
			String dn = entries.keys().nextElement();
			return new XdsRepository( dn, entries.get( dn ) );
		} finally {
			// The connection opened for this search is closed whether the search succeeds, finds
			// nothing or throws.
			if( dctx != null ) dctx.close();
		}
	}
}
