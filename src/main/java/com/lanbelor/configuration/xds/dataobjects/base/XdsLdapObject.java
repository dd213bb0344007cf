/*
 * Base for the XDS configuration objects. It keeps a DN and a case-insensitive attribute set,
 * gives typed getters over the first value of each attribute, and lets XdsBaseManager write the
 * attributes and merge back the server's answer. A new object gets its DN from createDN before it
 * is stored. After a write, setModification brings in the new modifyTimestamp that the next
 * checked modify compares against.
 */
package com.lanbelor.configuration.xds.dataobjects.base;

import com.lanbelor.cfgmapper.CfgMapper;

import java.io.Serializable;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
 * One LDAP entry of the XDS configuration: its DN and its attributes. The entry is named by the
 * attribute getNamingAttribute() below the root DN it is created under.
 */
public abstract class XdsLdapObject implements Serializable {
	private static final long serialVersionUID = -3519964227613097284L;

	private String dn;
	private Attributes attributes;

	protected XdsLdapObject( String dn, Attributes attributes ) {
		this.dn = dn;
		// Never null, so getters can look up attributes without guarding.
		this.attributes = attributes == null ? new BasicAttributes( true ) : attributes;
	}

	/**
	 * A device not read from LDAP, known by its name only.
	 */
	protected XdsLdapObject( String device_name ) {
		this( null, null );
		setString( "xdsDeviceName", device_name );
	}

	/**
	 * The attribute that names the entry: the device name, unless a subclass names another.
	 */
	protected String getNamingAttribute() {
		return "xdsDeviceName";
	}

	public String getXdsDeviceName() {
		return getString( "xdsDeviceName" );
	}

	/**
	 * Whether the device is to be reached over TLS (xdsSecureMode TRUE).
	 */
	public boolean isXdsSecureMode() {
		// Any value other than true, in any case, or no value at all, gives false.
		return Boolean.parseBoolean( getString( "xdsSecureMode" ) );
	}

	public String getDN() {
		return dn;
	}

	public void setDN( String dn ) {
		this.dn = dn;
	}

	public void createDN( String root_dn ) {
		// For example, an XdsDomain named D1 under ou=domains,ou=xdsConfiguration,o=lab gets
		// xdsDomainName=D1,ou=domains,ou=xdsConfiguration,o=lab.
		dn = getNamingAttribute() + "=" + getString( getNamingAttribute() ) + "," + root_dn;
	}

	/**
	 * A copy of the attributes as read, the server's own ones (modifyTimestamp, ...) included.
	 */
	public Attributes getLdapAttributes() {
		// Callers may change the copy without touching this object.
		return (Attributes) attributes.clone();
	}

	/**
	 * Takes over what the server answered to a write (its operational attributes).
	 */
	public void setModification( Attributes modification ) {
		if( modification == null ) return;
		try {
			// put replaces an attribute with the same id, so the new timestamp overrides the one
			// that was read.
			for( javax.naming.NamingEnumeration<? extends Attribute> e = modification.getAll(); e.hasMore(); ) attributes.put( e.next() );
		} catch( NamingException e ) {
			throw new IllegalStateException( e );
		}
	}

	public void setModifiersName( String value ) {
		setString( "modifiersName", value );
	}

	public void setModifyTimestamp( String value ) {
		setString( "modifyTimestamp", value );
	}

	public void setEntryCSN( String value ) {
		setString( "entryCSN", value );
	}

	protected String getString( String id ) {
		Object value = getValue( id );
		return value == null ? null : value.toString();
	}

	protected String getTranslated( String id ) {
		String value = getString( id );
		// Expanded anew on each call, so placeholders loaded later take effect.
		return value == null ? null : CfgMapper.rplc( value );
	}

	protected Object getValue( String id ) {
		try {
			Attribute attr = attributes.get( id );
			// Reads only the first value; a NamingException is treated as absent.
			return attr == null ? null : attr.get();
		} catch( NamingException e ) {
			return null;
		}
	}

	protected void setString( String id, String value ) {
		// put replaces the whole attribute, so any other values it had are dropped.
		if( value == null ) attributes.remove( id );
		else attributes.put( new BasicAttribute( id, value ) );
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + dn + "] " + attributes;
	}
}
