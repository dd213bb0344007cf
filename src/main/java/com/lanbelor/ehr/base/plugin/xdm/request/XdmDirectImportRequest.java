/*
 * Request for importing an XDM package that arrived as a mail attachment. The sender, message UID,
 * attachment file name and MIME type all go unchanged to the mail attachment base request.
 */
package com.lanbelor.ehr.base.plugin.xdm.request;

import com.lanbelor.ehr.base.plugin.mail.client.request.MailAttachmentRequest;

public class XdmDirectImportRequest extends MailAttachmentRequest {
	private static final long serialVersionUID = 5097355952568341817L;

	public XdmDirectImportRequest() {
	}
	
	public XdmDirectImportRequest(String senderName, String messageUID, String attachmentFileName, String mimeType){
		super(senderName, messageUID, attachmentFileName, mimeType);
	}
}
