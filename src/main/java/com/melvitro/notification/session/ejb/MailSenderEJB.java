/*
 * Builds one MIME message per call and sends it over SMTP. Both public methods route to send with
 * the body subtype. send reads the mail settings anew on each call, so a change to the code map
 * takes effect on the next mail. Plain mails become multipart/mixed with the files as downloads,
 * and HTML mails become multipart/related with the files inline.
 */
package com.melvitro.notification.session.ejb;

import com.lanbelor.xds.codes.mapping.CodeMap;
import com.lanbelor.xds.codes.mapping.GlobalCodeMapper;
import com.melvitro.notification.session.interfaces.MailSenderEJBLocal;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mails over SMTP as the global code map "SndMailCfg" says (mailServer, mailUser, mailPwd,
 * useTLS, from); JavaMail's mail.smtp.* system properties (such as the port) apply beneath. In an
 * HTML mail the attachments are inline parts whose Content-ID is their file name, so the HTML
 * refers to them as cid:NAME.
 */
public class MailSenderEJB implements MailSenderEJBLocal {

	public void sendMail(String[] to, String subject, String text, Attachment[] attachments) throws Exception {
		send(to, subject, text, "plain", attachments);
	}

	public void sendHtmlMail(String[] to, String subject, String html, Attachment[] attachments) throws Exception {
		send(to, subject, html, "html", attachments);
	}

	private void send(String[] to, String subject, String text, String subtype, Attachment[] attachments) throws Exception {
		CodeMap cm = GlobalCodeMapper.getCodeMapper().getCodeMapNotNull("SndMailCfg");
		// The system properties are passed as defaults rather than copied, so the settings below
		// override them while any other mail.* system property still applies.
		Properties props = new Properties(System.getProperties());
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", cm.getNotNull("mailServer"));
		props.setProperty("mail.smtp.starttls.enable", String.valueOf(cm.getCIValueBool("useTLS", false)));
		String user = cm.getCIValue("mailUser", null);
		// Authentication is on only when a user is configured. The same null test below picks the
		// send call that passes credentials, with the password defaulting to empty when unset.
		props.setProperty("mail.smtp.auth", String.valueOf(user != null));
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(cm.getNotNull("from")));
		for (String addr : to)
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(addr));
		message.setSubject(subject, "UTF-8");
		boolean html = subtype.equals("html");
		MimeMultipart mp = new MimeMultipart(html ? "related" : "mixed");
		MimeBodyPart body = new MimeBodyPart();
		// A null text becomes an empty body, so the first part, the one the HTML cid: links live
		// in, always exists.
		body.setText(text == null ? "" : text, "UTF-8", subtype);
		mp.addBodyPart(body);
		if (attachments != null) {
			for (Attachment a : attachments) {
				MimeBodyPart part = new MimeBodyPart();
				part.attachFile(a.getFile(), a.getContentType(), null);
				// The Content-ID is taken from the bare file name, so two attachments with the
				// same name get the same Content-ID.
				part.setContentID("<" + a.getFile().getName() + ">");
				part.setDisposition(html ? Part.INLINE : Part.ATTACHMENT);
				mp.addBodyPart(part);
			}
		}
		message.setContent(mp);
		if (user != null)
			Transport.send(message, user, cm.getCIValue("mailPwd", ""));
		else
			Transport.send(message);
	}
}
