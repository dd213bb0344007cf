/*
 * Summarises one message as a mailbox list shows it: subject, sender, recipient and copy lists,
 * date, size, and flags for attachment, seen and new. It is identified by email and message UID
 * through MailBase.
 */
package com.lanbelor.ehr.base.plugin.mail.client.data;

import java.util.Date;
import java.util.List;

/**
 * What a mailbox list shows of one message.
 */
public class MailHeader extends MailBase {
	private static final long serialVersionUID = -1849105384391938474L;

	private String subject = null;
	private String from = null;
	/**
	 * The lists and the Date are kept by reference as passed, so later changes the caller makes to
	 * them show through the getters.
	 */
	private List<String> recipients = null;
	private List<String> ccopies = null;
	private Date date = null;
	private int size = 0;
	private boolean attachment = false;
	private boolean seen = false;
	private boolean isNew = false;

	/**
	 * The message UID is the eighth argument, yet it is passed on to MailBase together with email.
	 */
	public MailHeader( String email, String subject, String from, List<String> recipients, List<String> ccopies, Date date, int size, String messageUID, boolean attachment, boolean seen, boolean isNew ) {
		super( email, messageUID );
		this.subject = subject;
		this.from = from;
		this.recipients = recipients;
		this.ccopies = ccopies;
		this.date = date;
		this.size = size;
		this.attachment = attachment;
		this.seen = seen;
		this.isNew = isNew;
	}

	public String getSubject() {
		return subject;
	}

	public String getFrom() {
		return from;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public List<String> getCcopies() {
		return ccopies;
	}

	public Date getDate() {
		return date;
	}

	public int getSize() {
		return size;
	}

	public boolean isAttachment() {
		return attachment;
	}

	public boolean isSeen() {
		return seen;
	}

	public boolean isNew() {
		return isNew;
	}

	public String toString() {
		// toString leaves out the recipients, copies, size and attachment flag.
		return "MailHeader[" + getMessageUID() + ", " + from + ", " + subject + ", " + date + ", seen=" + seen + ", new=" + isNew + "]";
	}
}
