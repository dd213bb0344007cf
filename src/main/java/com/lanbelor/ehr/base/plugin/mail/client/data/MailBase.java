/*
 * Serializable holder of the two values that identify one mail: the account's mail address and the
 * message UID. Request and data types can build on it.
 */
package com.lanbelor.ehr.base.plugin.mail.client.data;

import java.io.Serializable;

public class MailBase implements Serializable {
	private static final long serialVersionUID = 5707217800607618180L;
	
	
	private String email = null;			//Mail address of the Account
	private String messageUID = null;		//UID of the Mail
	
	public MailBase() {
		
	}
	
	/**
	 * The second argument is stored as the message UID, whatever its parameter name suggests.
	 */
	public MailBase(String email, String messageNumber) {
		this.setEmail(email);
		this.setMessageUID(messageNumber);
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getMessageUID() {
		return this.messageUID;
	}
	
	public void setMessageUID(String messageUID) {
		this.messageUID = messageUID;
	}

}
