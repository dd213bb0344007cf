/*
 * A checked exception, unrelated to java.util.ConcurrentModificationException, that carries the
 * entry's stored attributes from construction and an optional typed object set later.
 */
package com.lanbelor.ldap.exception;

import javax.naming.directory.Attributes;

/**
 * An entry was changed on the server since the caller read it. Carries the stored attributes and,
 * once set, the caller's typed object for them.
 */
public class ConcurrentModificationException extends Exception {
	private static final long serialVersionUID = 2316408710372925601L;

	private Attributes attributes;
	private Object ldapObject;

	public ConcurrentModificationException( String message, Attributes attributes ) {
		super( message );
		this.attributes = attributes;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	/**
	 * Stays null until a caller converts the attributes and stores the result here; getLdapObject
	 * returns it untyped.
	 */
	public void setLdapObject( Object ldap_object ) {
		this.ldapObject = ldap_object;
	}

	public Object getLdapObject() {
		return ldapObject;
	}
}
