/*
 * A request that names one association and the submission set for the patient held by
 * XdsSrcBaseRq. There are no setters, so the fields keep what the constructor gave them, or stay
 * null after the no-argument constructor.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

/**
 * Removal of a link (an association between two documents) made by XdsSrcLinkReq.
 */
public class XdsSrcUnlinkReq extends XdsSrcBaseRq
{
  private static final long serialVersionUID = 5066384416957735125L;

  private AssociationClientDto _association = null;
  private SubmissionSetClientDto _submission = null;

  public XdsSrcUnlinkReq()
  {
  }

  public XdsSrcUnlinkReq(EhrPatientClientDto patient, AssociationClientDto association, SubmissionSetClientDto submission)
  {
    super(patient);
    _association = association;
    _submission = submission;
  }

  public AssociationClientDto getAssociation()
  {
    return _association;
  }

  public SubmissionSetClientDto getSubmission()
  {
    return _submission;
  }

  @Override
  public String toString()
  {
    // Appends to the base text one line per field; a missing association or submission prints as
    // "null".
    return super.toString() + "association :" + _association + "\nsubmission :" + _submission + "\n";
  }
}
