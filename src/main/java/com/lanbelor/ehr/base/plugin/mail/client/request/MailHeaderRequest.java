/*
 * Carries only the mailbox address, which the base class stores; it adds no fields.
 */
package com.lanbelor.ehr.base.plugin.mail.client.request;

public class MailHeaderRequest extends MailClientRequest {

	private static final long serialVersionUID = 1253873514318117345L;
	
	public MailHeaderRequest() {
		super();
	}
	
	public MailHeaderRequest( String email ) {
		super( email );
	}
}
