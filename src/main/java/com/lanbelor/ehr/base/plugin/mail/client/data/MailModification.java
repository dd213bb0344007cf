/*
 * Describes a change to one message, named by account email and message UID: the seen value to
 * set, and whether to delete the message.
 */
package com.lanbelor.ehr.base.plugin.mail.client.data;

/**
 * A change to one message: mark it seen or unseen, or delete it.
 */
public class MailModification extends MailBase {
	private static final long serialVersionUID = -8245290152871734419L;

	/**
	 * Both flags are fixed at construction and read independently of each other.
	 */
	private boolean seen = false;
	private boolean delete = false;

	public MailModification( String email, String messageUID, boolean seen, boolean delete ) {
		super( email, messageUID );
		this.seen = seen;
		this.delete = delete;
	}

	public boolean isSeen() {
		return seen;
	}

	public boolean isDelete() {
		return delete;
	}
}
