/*
 * Request to delete either a folder or a document of a patient. Each constructor passes the
 * patient to XdsSrcBaseRq and sets one of the two targets, leaving the other null. Both setters
 * are public, so a caller can still fill both targets, and toString then prints both.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

public class XdsSrcDeleteReq extends XdsSrcBaseRq
{
  private static final long serialVersionUID = 5874051422073300356L;
  
  private DocumentClientDto document = null;
  private FolderClientDto folder = null;
  
  public XdsSrcDeleteReq()
  {
  }
  
  public XdsSrcDeleteReq(EhrPatientClientDto patient, FolderClientDto folder)
  {
    super(patient);
    setFolder(folder);
  }
  
  public XdsSrcDeleteReq(EhrPatientClientDto patient, DocumentClientDto doc)
  {
    super(patient);
    setDocument(doc);
  }

  public void setFolder(FolderClientDto folder)
  {
    this.folder = folder;
  }
  
  public FolderClientDto getFolder()
  {
    return folder;
  }

  public void setDocument(DocumentClientDto doc)
  {
    document = doc;
  }
  
  public DocumentClientDto getDocument()
  {
    return document;
  }
  
  @Override
  public String toString()
  {
    String s = super.toString();
    StringBuffer sb = new StringBuffer();
    sb.append(s);
    // Only non-null targets are printed. Because the parent text already ends with a newline, each
    // block here is preceded by a blank line.
    if(document != null)
    {
      sb.append("\nDocument:\n"+document);
    }
    if(folder != null)
    {
      sb.append("\nFolder:\n"+folder);
    }
    return sb.toString();
  }
  
}
