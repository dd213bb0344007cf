/*
 * A request that names the mail account by its email address.
 */
package com.lanbelor.ehr.base.plugin.mail.client.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Base of the mail client's requests: the address of the account they are for.
 */
public class MailClientRequest extends EhrRequestBase {
	private static final long serialVersionUID = -6190658407426574203L;

	private String email = null;

	/**
	 * This constructor leaves email null until setEmail is called.
	 */
	public MailClientRequest() {
		super();
	}

	public MailClientRequest( String email ) {
		super();
		setEmail( email );
	}

	public String getEmail() {
		return email;
	}

	public void setEmail( String email ) {
		this.email = email;
	}

	public String toString() {
		// Starts from the base request text for the runtime class and appends the email address.
		StringBuffer buffer = toStringBaseRequest( this.getClass() );
		buffer.append( "EMail: " + getEmail() );
		return buffer.toString();
	}
}
