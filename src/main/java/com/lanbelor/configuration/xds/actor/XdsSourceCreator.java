/*
 * Finds or creates the source an actor runs as. It searches the XDS devices root with
 * XdsSourceManager's own helpers and returns a found entry as an XdsSource; otherwise it stores a
 * new one with addDevice.
 */
package com.lanbelor.configuration.xds.actor;

import com.lanbelor.configuration.xds.dataobjects.XdsDomain;
import com.lanbelor.configuration.xds.dataobjects.XdsSource;
import com.lanbelor.configuration.xds.manager.XdsSourceManager;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.LdapContext;

/**
 * Gives the XDS source an actor runs as: the one of the given name, or with null the first one
 * configured. When there is none, it is created (with null the name DEFAULT_SOURCE), in the given
 * domain (xdsDomainName, as registries carry it) when there is one.
 */
public class XdsSourceCreator {

	public static final String DEFAULT_SOURCE = "XdsSource";

	public XdsSource config( String device_name, XdsDomain domain ) throws NamingException, IOException, ConcurrentModificationException {
		XdsSourceManager manager = new XdsSourceManager();
		LdapContext dctx = null;
		try {
			dctx = manager.openConnection();
			// Null matches any xdsSource, while a name fills {0} and is escaped; with several hits
			// the Hashtable's first key is taken, in no stored order.
			Hashtable<String, Attributes> entries = device_name == null
					? manager.getLdapEntries( dctx, manager.getXdsDevicesRootDN( dctx ), "(objectclass=xdsSource)" )
					: manager.getLdapEntries( dctx, manager.getXdsDevicesRootDN( dctx ), "(&(objectclass=xdsSource)(xdsDeviceName={0}))", new Object[] { device_name } );
			if( entries.size() > 0 ) {
				String dn = entries.keys().nextElement();
				return new XdsSource( dn, entries.get( dn ) );
			}
		} finally {
			// Closed before the add below, which opens its own context.
			if( dctx != null ) dctx.close();
		}
		BasicAttributes attrs = new BasicAttributes( true );
		attrs.put( new BasicAttribute( "objectClass", "xdsSource" ) );
		attrs.put( new BasicAttribute( "xdsDeviceName", device_name == null ? DEFAULT_SOURCE : device_name ) );
		// Without a domain, the new source carries no xdsDomainName.
		if( domain != null ) attrs.put( new BasicAttribute( "xdsDomainName", domain.getXdsDomainName() ) );
		// With no DN, XdsBaseManager's addDevice names the entry xdsDeviceName=NAME under the
		// devices root and returns the object it was given, which is what makes the cast hold.
		return (XdsSource) manager.addDevice( new XdsSource( null, attrs ), false );
	}
}
