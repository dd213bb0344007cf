/*
 * Builds an outgoing email that carries an ebXML (ebMS) XDS submission without sending it.
 * ebMessageService sets up the mail's addresses and subject, then builds the ebXML SOAP header. It
 * adds the serialized metadata as a payload and each document file as a further payload, then
 * turns the SOAP message and its attachments into the mail's multipart body. The steps must run in
 * that order, because createMultipart reads the attachments the earlier steps added and copies the
 * SOAP message's MIME headers onto the mail.
 */
package com.lanbelor.xds.io.offline.mail;

import com.lanbelor.xds.io.ByteArrayDataSource;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.mail.iap.ConnectionException;

import hk.hku.cecid.ebms.pkg.AttachmentDataSource;
import hk.hku.cecid.ebms.pkg.EbxmlMessage;
import hk.hku.cecid.ebms.pkg.MessageHeader;
import hk.hku.cecid.ebms.pkg.PayloadContainer;
import hk.hku.cecid.ebms.pkg.Utility;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

public class MimeMessageBuilder extends MailConnector
{
	
	public MimeMessageBuilder(MailConnectorParameter mail_parameter)
	{
		super(mail_parameter);	
		
		// The Utility instance is not kept; in this class Utility is used only through its static
		// calls.
		new Utility();
	}

	/**
	 * Returns the finished message, leaving sending to the caller. Exceptions from any step reach
	 * the caller. Problems with addresses or the subject arrive as a ConnectionException from
	 * createMessage.
	 */
	public MimeMessage ebMessageService(EbMessageServiceParameter ebms_parameter) throws FileNotFoundException, SOAPException, MessagingException, IOException, ConnectionException
	{
		// 1 create MimeMessage
		//	 set from, to, cc and subject
        MimeMessage message = createMessage(ebms_parameter);
        message.setSentDate(new Date());
        message.setHeader("MIME-Version", "1.0");
        
        // 2 setup ebMS message 
		//	create basic ebMS parts of header
		//	add SOAP header attributes (info) 
		EbxmlMessage ebxml = createEbxmlMessage(ebms_parameter);

		//  set Meta Data
		ebxml = addSubmissionSet(ebxml, ebms_parameter.getSubmissionSet());

		// add documents
		ebxml = addDocuments(ebxml, ebms_parameter.getItems());
		
		// get MimeMultipart 
   		Multipart mp = createMultipart(ebxml.getSOAPMessage(), message, ebms_parameter.getSubmissionSet(), ebms_parameter.getItems());
        
		// set mime parts in MimeMessage 
        message.setContent(mp);
        
		// finish and return 
        return message;
	}
	
	/**
	 * Any failure while setting sender, recipients or subject, such as a malformed address,
	 * becomes a ConnectionException with a fixed text. To is parsed with strict set to false, so
	 * it may hold a comma-separated list. CC and subject are set only when they are not null.
	 */
	private MimeMessage createMessage(EbMessageServiceParameter ebms_parameter) throws ConnectionException
	{
		MimeMessage msg = new MimeMessage(createSession());

		try
		{
			msg.setFrom(new InternetAddress(ebms_parameter.getFrom()));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(ebms_parameter.getTo(), false));
			
			if(ebms_parameter.getCC()!=null)
				msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(ebms_parameter.getCC(), false));
		
			if(ebms_parameter.getSubject()!=null)
				msg.setSubject(ebms_parameter.getSubject());
			
			return msg;
		}
		catch (Exception ex)
		{
			throw new ConnectionException("Error in constructing mail message");
		}
	}
	
	/**
	 * Builds the ebMS MessageHeader for the submitObjects action of service LifeCycleManager. The
	 * CPA id joins sender and recipient with a dash, so sender s and recipient r give s-r. The
	 * message id is generated from the current time, the recipient and that CPA id.
	 */
	private EbxmlMessage createEbxmlMessage(EbMessageServiceParameter ebms_parameter) throws SOAPException
	{
		EbxmlMessage ebxml = new EbxmlMessage();
		// construct SOAP Headers
		// <setup from_party_info to_party_info and service_info >
		// <construct message_data>
    	String cpaID = ebms_parameter.getFrom()+"-"+ebms_parameter.getTo();
       	// The conversation id is this same literal for every message built here.
       	String conversation_id = "CCYYMMDD-HHMMSS-mmmmm";
        String messageID = Utility.generateMessageId(new Date(), ebms_parameter.getTo(), cpaID, "LifeCycleManager", "submitObjects");
        String timestamp     = Utility.toUTCString(new Date());
         
        MessageHeader header = ebxml.addMessageHeader(ebms_parameter.getFrom(), ebms_parameter.getTo(), cpaID, conversation_id, "LifeCycleManager", "submitObjects", messageID, timestamp);
        header.setFromRole("http://www.ihe.net/roles/iti/xds/DocumentSource");

        // An XDR submission is addressed to the Document Recipient role, and any other submission
        // to the Document Repository role.
        if(ebms_parameter.isXdr())
        	header.setToRole("http://www.ihe.net/roles/iti/xds/DocumentRecipient");      	
		else		
			header.setToRole("http://www.ihe.net/roles/iti/xds/DocumentRepository");      	
        
        header.addDescription(ebms_parameter.getSubmissionDescription());

        // Duplicate elimination and acknowledgement are added only when the parameter asks for
        // them.
        if(ebms_parameter.isDuplicateElemination())
	        header.setDuplicateElimination();
        
        if(ebms_parameter.isAcknowledgeRequested())
        	ebxml.addAckRequested(true);	

        return ebxml;
	}
	
	
	/**
	 * Serializes the metadata DOM into bytes and attaches it as text/xml named METADATA.XML with
	 * content id SubmitObjectRequest. createMultipart and ClientMailDownloader both recognise the
	 * metadata part by that substring in the content id.
	 */
	private EbxmlMessage addSubmissionSet(EbxmlMessage ebxml, Document submission_set) throws SOAPException, IOException
	{
		XmlSerializer xml_formater = new XmlSerializer();
    	
    	ByteArrayOutputStream bais = new ByteArrayOutputStream();
    	xml_formater.serialize(submission_set, bais);
    	
    	AttachmentDataSource attachment = new AttachmentDataSource(bais.toByteArray(), "text/xml", "METADATA.XML");
    	DataHandler attachment_handler  = new DataHandler(attachment);
    	
		PayloadContainer container = ebxml.addPayloadContainer(attachment_handler, "SubmitObjectRequest", "Provide and register Document Set Metadata");
		container.getReference().setRole("http://www.ihe.net/roles/iti/xds/SubmitObjectRequest");
		container.getReference().addSchema("http://www.ihe.net/schema/iti/xds/SubmitObjectRequest", "1.0");
		
		return ebxml;
	}
	
	/**
	 * Each file is read fully into memory. The entry UUID (the id of its ExtrinsicObject in the
	 * metadata, which a repository matches) becomes the content id, and
	 * "Attached document" is used when the name is null or empty. An empty array adds nothing.
	 */
	private EbxmlMessage addDocuments(EbxmlMessage ebxml, SourceDocumentItem[] items) throws SOAPException, IOException
	{
		for(int i=0; i<items.length; i++)
		{
			// construct documents to be transmitted 
			FileInputStream in = new FileInputStream(items[i].getDocument());
            byte data[] = null;
            // Retrieve binaries from the document file and add them as attachment
	        data = getBytes(in);
	        // The MIME type comes from the item's metadata and the data source name from the file
	        // name. createMultipart later writes that name into content-location and
	        // content-disposition.
	        AttachmentDataSource attachment = new AttachmentDataSource(data, items[i].getMetadata().getMimeType().getMimeType(), items[i].getDocument().getName());
			DataHandler attachment_handler  = new DataHandler(attachment);
			
			// Create container to hold the payload
			// Container will contain binary attachment and attachment header
			if(items[i].getMetadata().getName()!=null && items[i].getMetadata().getName().length()!=0)
				ebxml.addPayloadContainer(attachment_handler, items[i].getMetadata().getUUID(), items[i].getMetadata().getName());
			else
				ebxml.addPayloadContainer(attachment_handler, items[i].getMetadata().getUUID(), "Attached document");
		}
		
		return ebxml;
	}
	
	/**
	 * Adds MIME headers to each attachment, then serializes the whole SOAP message with its
	 * attachments to bytes. It re-parses those bytes as a MimeMultipart using the SOAP message's
	 * own Content-Type, so the boundary in that type must match the written bytes. Along the way
	 * it copies the SOAP MIME headers onto the mail.
	 */
	private Multipart createMultipart(SOAPMessage ebxml, MimeMessage message, Document submission_set, SourceDocumentItem[] items) throws SOAPException, MessagingException, FileNotFoundException, IOException
	{
        for(Iterator<?> i=ebxml.getAttachments(); i.hasNext();) 
        {
        	AttachmentPart attachment = (AttachmentPart)i.next();

       		String filename = attachment.getDataHandler().getDataSource().getName();
       		
       		//add content-disposition for attachments
       		String unique_id                  = attachment.getContentId();
       		
			attachment.setMimeHeader("content-location", filename);
			
			attachment.setMimeHeader("content-disposition", "attachment; filename="+filename);
			// The metadata part is recognised by SubmitObjectRequest in its content id, and every
			// other attachment is labelled as a document.
			if (unique_id.indexOf("SubmitObjectRequest")!=-1)
				attachment.setMimeHeader("Content-Description", "Send Document Set Metadata");
			else
				attachment.setMimeHeader("Content-Description", "XDS-Document");
			
			//encode documents that are in Application specific format else for Text Type, no need/no base64
			if(needToBase64Encode(attachment.getContentType()))
				attachment.setMimeHeader("Content-Transfer-Encoding", "base64");
		}
        
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The headers set in the loop take effect here, because writeTo emits them with each part.
		ebxml.writeTo(bos);
		
		String contentType = getContentType(ebxml);		
		
		ByteArrayDataSource content = new ByteArrayDataSource(bos.toByteArray(), contentType);

		MimeHeaders mime_headers = ebxml.getMimeHeaders();
		
		// put the mime-headers into the message
		putHeaders(mime_headers, message);
		
		// Part 0 of the parsed multipart is the SOAP envelope, which writeTo writes first, so that
		// part gets the description ebMS.
		Multipart mp = new MimeMultipart(content);
		mp.getBodyPart(0).setDescription("ebMS");
		
		return mp;
	}
	
    /**
     * Adds every value of each header name to the mail with addHeader, so values are appended, not
     * replaced. This carries the SOAP message's MIME headers, such as its Content-Type, over to
     * the mail.
     */
    private void putHeaders(MimeHeaders mimeHeaders, MimeMessage message) throws MessagingException 
    {
        Iterator<?> iterator = mimeHeaders.getAllHeaders();
        while (iterator.hasNext()) 
        {
            MimeHeader mimeHeader = (MimeHeader) iterator.next();

            String[] mimeValues = mimeHeaders.getHeader(mimeHeader.getName());
            for (int i = 0; i < mimeValues.length; i++) 
            {
                String value = mimeValues[i];
                message.addHeader(mimeHeader.getName(), value);
            }
        }
    }
	
	/**
	 * Falls back to text/xml; charset=UTF-8 when the SOAP message has no Content-Type header or
	 * its first value is null.
	 */
	private String getContentType(SOAPMessage message)
	{
        String[] contentTypes = message.getMimeHeaders().getHeader("Content-Type");

        if(contentTypes == null || contentTypes.length <= 0 || contentTypes[0] == null) 
        	return "text/xml; charset=UTF-8";
        
		return contentTypes[0];
	}
	
	/**
	 * Only exact matches of application/pdf and application/dicom ask for base64. A type with
	 * parameters, such as application/pdf; name=a.pdf, returns false. Every other type gets no
	 * Content-Transfer-Encoding header from createMultipart.
	 */
	private boolean needToBase64Encode (String mime_type)
	{
		if(mime_type.equals("application/pdf"))
			return true;
		
		if(mime_type.equals("application/dicom"))
			return true;
		
		return false;
	}
	
    /**
     * Reads the stream to its end in 64 KiB chunks and closes it, so callers must not use the
     * stream afterwards.
     */
    private byte[] getBytes(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] buffer = new byte[65536];
        int bytes = 0;
        while ((bytes = in.read(buffer)) != -1) 
        	out.write(buffer, 0, bytes);
        
        out.close();
        in.close();
        
        return out.toByteArray();
    }
}
