/*
 * A request that carries one source submission for the patient held by XdsSrcBaseRq.
 * XdsSrcHandler's submit and relation executors read the documents from this submission.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

/**
 * Submission of new documents (provide and register) for a patient.
 */
public class XdsSrcSubmitReq extends XdsSrcBaseRq
{
  private static final long serialVersionUID = 2771534046342818113L;

  private SourceSubmissionClientDto _srcSubmission = null;

  public XdsSrcSubmitReq()
  {
  }

  public XdsSrcSubmitReq(EhrPatientClientDto patient, SourceSubmissionClientDto srcSubmission)
  {
    super(patient);
    _srcSubmission = srcSubmission;
  }

  public SourceSubmissionClientDto getSrcSubmission()
  {
    return _srcSubmission;
  }

  public void setSrcSubmission(SourceSubmissionClientDto srcSubmission)
  {
    _srcSubmission = srcSubmission;
  }

  @Override
  public String toString()
  {
    // Appends to the base class's text and ends with a newline, so subclasses can add their fields
    // one line each.
    return super.toString() + "srcSubmission :" + _srcSubmission + "\n";
  }
}
