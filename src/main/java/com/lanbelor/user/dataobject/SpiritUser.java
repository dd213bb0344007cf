/*
 * Holds an immutable directory user record, set once through the constructor and read through
 * getters.
 */
package com.lanbelor.user.dataobject;

import java.io.Serializable;

/**
 * A user of the directory: DN, uid, names and mail address.
 */
public class SpiritUser implements Serializable {
	private static final long serialVersionUID = -7432155108247021583L;

	private final String dn;
	private final String uid;
	private final String givenName;
	private final String surname;
	private final String mail;

	public SpiritUser(String dn, String uid, String given_name, String surname, String mail) {
		this.dn = dn;
		this.uid = uid;
		this.givenName = given_name;
		this.surname = surname;
		this.mail = mail;
	}

	public String getDN() {return dn;}
	public String getUid() {return uid;}
	public String getGivenName() {return givenName;}
	public String getSurname() {return surname;}
	public String getMail() {return mail;}

	public String getFullName() {
		// Joins given name and surname with one space, e.g. given "X" and surname "Y" give "X Y";
		// without a given name only the surname is returned.
		return givenName == null ? surname : givenName + " " + surname;
	}
}
