/*
 * Carries only the mailbox address, kept by the base class, and adds nothing of its own.
 */
package com.lanbelor.ehr.base.plugin.mail.client.request;

public class MailMessageCountRequest extends MailClientRequest {

	private static final long serialVersionUID = 1253873514318117345L;
	
	public MailMessageCountRequest() {
		super();
	}
	
	public MailMessageCountRequest( String email ) {
		super( email );
	}
}
