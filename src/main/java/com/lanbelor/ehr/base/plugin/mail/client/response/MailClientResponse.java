/*
 * A response that names, by email address, the mail account it comes from.
 */
package com.lanbelor.ehr.base.plugin.mail.client.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Base of the mail client's responses: the address of the account they come from.
 */
public class MailClientResponse extends EhrResponseBase {
	private static final long serialVersionUID = 2975829003413530713L;

	private String email = null;

	/**
	 * email stays null with this constructor until setEmail is called.
	 */
	public MailClientResponse() {
		super();
	}

	public MailClientResponse( String email ) {
		super();
		setEmail( email );
	}

	public String getEmail() {
		return email;
	}

	public void setEmail( String email ) {
		this.email = email;
	}
}
