/*
 * Serves one mail attachment as a download. executeServletRequest checks the Act parameter.
 * download then reads the address, message identifier, file name and MIME type from the request
 * and asks the session's mail client plugin for the attachment. It writes the attachment to the
 * response stream.
 */
package com.lanbelor.ehr.base.plugin.mail.client.servlet;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.mail.client.MailClientPluginAccess;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailAttachmentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailAttachmentResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.IOException;
import java.io.OutputStream;

public class MailAttachmentDownloadServletExecuter implements EhrBasePluginServletExecuter {

   public static final String ACTION_MAIL_DOWNLOAD = "mailAttachmentDownload";

   public void executeServletRequest( LoaderData ld, EhrSessionBase session, Transaction t ) throws Exception {

      String action = ld.getParameter( "Act" );
      // Any other action is logged to the transaction and rejected with PLUGIN_SERVEXEC before any
      // mail access happens.
      if ( ! action.equals( MailAttachmentDownloadServletExecuter.ACTION_MAIL_DOWNLOAD ) ) {
         t.addError( "MailAttachmentDownloadServletExecuter.executeServletRequest: found ACTION= " +action +"expected ACTION= " +MailAttachmentDownloadServletExecuter.ACTION_MAIL_DOWNLOAD );
         throw new EhrException( EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH" );
      }
      download( ld, session, t );
   }

   public void download( final LoaderData ld, EhrSessionBase session, Transaction t ) throws EhrException, IOException {

      String email = ld.getParameter( "email" );
      String messageUID = ld.getParameter( "messageUID" );
      String filename = ld.getParameter( "filename" );
      String mimeType = ld.getParameter( "mimeType" );
      
      // The plugin is looked up by name on the session and cast. The request is built directly
      // from the four parameters.
      MailClientPluginAccess mailPlugin = (MailClientPluginAccess) session.getPluginAccess( "MailClientPlugin" );
      MailAttachmentResponse response = mailPlugin.getMailAttachment( new MailAttachmentRequest( email, messageUID, filename, mimeType ) );
      
      // Content type and file name come from the request parameters, not from the plugin response,
      // and are set before the output stream is fetched.
      ld.onSetContentType( mimeType );
      ld.onSetFileName( filename );

      OutputStream out = ld.getOutStream();
      // The whole attachment is written in one call. The stream is then flushed and closed, which
      // ends the response.
      out.write( response.getAttachment() );
      out.flush();
      out.close();
   }
}
