/*
 * Holds an XDR submission: a document, its submission set, a sender, a recipient list, a subject
 * and a text. The class has getters but no setters, so these values can only be set through the
 * six-argument constructor. An instance made with the empty constructor keeps every field null.
 * Unlike the XdsSrc request classes, it extends EhrRequestBase directly and carries no patient.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.util.List;

public class XdrSrcSubmitReq extends EhrRequestBase
{
  private static final long serialVersionUID = 5116331737462361049L;
  private DocumentClientDto document         = null;
  private SubmissionSetClientDto submission   = null;
  private String              from           = null;
  private List<String>        recipients     = null;
  private String              subject        = null;
  private String              text           = null;

  public XdrSrcSubmitReq()
  {
  }

  public XdrSrcSubmitReq(DocumentClientDto document, SubmissionSetClientDto submission, String from, List<String> recipients,
      String subject, String text)
  {
    this.document = document;
    this.submission = submission;
    this.from = from;
    this.recipients = recipients;
    this.subject = subject;
    this.text = text;
  }

  public DocumentClientDto getDocument()
  {
    return document;
  }

  /**
   * Returns the field named submission; the getter name differs from the field name.
   */
  public SubmissionSetClientDto getSubmissionSet()
  {
    return submission;
  }

  public String getFrom()
  {
    return from;
  }

  public List<String> getRecipients()
  {
    return recipients;
  }

  public String getSubject()
  {
    return subject;
  }

  public String getText()
  {
    return text;
  }
  
  @Override
  public String toString()
  {
    // Builds its own buffer instead of starting from toStringBaseRequest, so the base request
    // fields do not appear in this text.
    StringBuffer sb = new StringBuffer();
    
    sb.append("*** XDR Submission ***\n");
    sb.append("Document: "+document+"\n");
    sb.append("Submission: "+submission+"\n");
    sb.append("From: "+from+"\n");
    sb.append("Recipients: "+recipients+"\n");
    sb.append("Subject: "+subject+"\n");
    sb.append("Text: "+text+"\n");
    
    return sb.toString();
  }

}
