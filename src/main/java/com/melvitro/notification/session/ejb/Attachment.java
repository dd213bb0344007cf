/*
 * Holds one file to send with a mail and the content type it goes out as; MailSenderEJB uses the
 * file's name as that part's Content-ID.
 */
package com.melvitro.notification.session.ejb;

import java.io.File;
import java.io.Serializable;

/**
 * A file sent with a mail, and its content type.
 */
public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private File file;
	private String contentType;

	public File getFile() {
		return file;
	}

	public String getContentType() {
		return contentType;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
