/*
 * A response that carries the patient and the documents an XDS source operation dealt with.
 * XdsSrcHandler fills the document list in place through getDocumentList() and adds the raw SOAP
 * reply to the response detail's success list.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseDetail;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a source operation for a patient: the documents as they were submitted.
 */
public class XdsSrcSubmitRsp extends EhrResponseBase
{
  private static final long serialVersionUID = -4519018434390440516L;

  private EhrPatientClientDto _patient = null;
  /**
   * Starts as an empty list, so callers can add to it at once; only setDocumentList can make it
   * null.
   */
  private List<DocumentClientDto> _documentList = new ArrayList<DocumentClientDto>();
  /**
   * Starts as a fresh detail, so getResponseDetail().getListSuccess() can be used without a null
   * check.
   */
  private EhrResponseDetail _responseDetail = new EhrResponseDetail();

  public XdsSrcSubmitRsp()
  {
  }

  public XdsSrcSubmitRsp(EhrPatientClientDto patient)
  {
    _patient = patient;
  }

  public EhrPatientClientDto getPatient()
  {
    return _patient;
  }

  public List<DocumentClientDto> getDocumentList()
  {
    return _documentList;
  }

  public void setDocumentList(List<DocumentClientDto> documentList)
  {
    _documentList = documentList;
  }

  public EhrResponseDetail getResponseDetail()
  {
    return _responseDetail;
  }

  public void setResponseDetail(EhrResponseDetail responseDetail)
  {
    _responseDetail = responseDetail;
  }

  @Override
  public String toString()
  {
    // Leaves out the response detail, so a logged response never shows the SOAP reply text.
    return getClass().getSimpleName() + " patient :" + _patient + " documents :" + _documentList;
  }
}
