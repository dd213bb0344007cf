/*
 * Local view of the mail sender, offering plain-text mails only; sendHtmlMail of MailSenderEJB is
 * not part of it.
 */
package com.melvitro.notification.session.interfaces;

import com.melvitro.notification.session.ejb.Attachment;

/**
 * The mail sender bean of the application server, found under java:app/mail/sender.
 */
public interface MailSenderEJBLocal {

	void sendMail(String[] to, String subject, String text, Attachment[] attachments) throws Exception;
}
