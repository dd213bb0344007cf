/*
 * Request to move a patient's document, carrying the document and a flag that says whether only
 * that single document is moved. The patient goes to XdsSrcBaseRq, and the other two values are
 * set through their setters.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

public class XdsSrcMoveReq extends XdsSrcBaseRq
{
  private static final long serialVersionUID = 2243882197891388485L;
  
  private DocumentClientDto document = null;
  /**
   * Starts as true, so a request built with the empty constructor is a single-document move until
   * setIsSingleDocumentMove(false) is called.
   */
  private boolean isSingleDocumentMove = true;
  
  public XdsSrcMoveReq()
  {
  }
  
  public XdsSrcMoveReq(EhrPatientClientDto patient, DocumentClientDto document, boolean isSingleDocumentMove)
  {
    super(patient);
    setDocument(document);
    setIsSingleDocumentMove(isSingleDocumentMove);
  }

  public void setDocument(DocumentClientDto doc)
  {
    document = doc;
  }
  
  public DocumentClientDto getDocument()
  {
    return document;
  }

  public void setIsSingleDocumentMove(boolean isSingleDocumentMove)
  {
    this.isSingleDocumentMove = isSingleDocumentMove;
  }
  
  public boolean isSingleDocumentMove()
  {
    return isSingleDocumentMove;
  }
  
  @Override
  public String toString()
  {
    // The single-document flag is not part of the printed text.
    String s = super.toString();
    StringBuffer sb = new StringBuffer();
    sb.append(s);
    if(document != null)
    {
      sb.append("\nDocument:\n"+document);
    }
    return sb.toString();
  }
}
