/*
 * Request that carries a list of documents of one patient together with a store id, with the
 * patient handed to XdsSrcBaseRq. The setter stores the list reference as given, so later changes
 * a caller makes to that list are visible through getDocuments.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.List;

public class XdsSrcSignReq extends XdsSrcBaseRq
{
  private static final long serialVersionUID = 3308496861615623694L;
  private List<DocumentClientDto> documents = null;
  private String storeID = null;
  
  public XdsSrcSignReq()
  {
  }
  
  public XdsSrcSignReq(EhrPatientClientDto patient, List<DocumentClientDto> documents, String storeID)
  {
    super(patient);
    this.setDocuments(documents);
    this.setStoreID(storeID);
  }

  public void setDocuments(List<DocumentClientDto> documents)
  {
    this.documents = documents;
  }

  public List<DocumentClientDto> getDocuments()
  {
    return documents;
  }

  public void setStoreID(String storeID)
  {
    this.storeID = storeID;
  }

  public String getStoreID()
  {
    return storeID;
  }
  
  @Override
  public String toString()
  {
    String s = super.toString();
    StringBuffer sb = new StringBuffer();
    sb.append(s);
    // A null list or a null store id is skipped, but an empty list is still printed, for example
    // as [].
    if(documents != null)
    {
      sb.append("\nDocuments: "+documents);
    }
    if(storeID != null)
    {
      sb.append("\nStoreID: "+storeID);
    }
    return sb.toString();
  }
}
