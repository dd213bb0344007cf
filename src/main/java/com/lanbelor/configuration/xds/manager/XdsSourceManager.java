/*
 * Fetches the entry at a DN when it has object class xdsSource and wraps it, together with that
 * DN, as an XdsSource, so callers never handle raw LDAP attributes.
 */
package com.lanbelor.configuration.xds.manager;

import com.lanbelor.configuration.xds.dataobjects.XdsSource;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * Reads xdsSource entries.
 */
public class XdsSourceManager extends XdsBaseManager {
	private static final long serialVersionUID = -4283176027447906516L;

	/**
	 * The source stored under the DN, or null when there is no xdsSource entry there.
	 */
	public XdsSource getDeviceForDN( String device_dn ) throws NamingException, IOException {
		Attributes attrs = getEntryOfClass( device_dn, "xdsSource" );
		return attrs == null ? null : new XdsSource( device_dn, attrs );
	}
}
