/*
 * Approval request that adds no fields or behaviour of its own. Each of its three constructors
 * passes its arguments unchanged to the matching XdsSrcDeprecateReq constructor, so the data it
 * holds and the text toString prints are those of that parent.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

public class XdsSrcApproveReq extends XdsSrcDeprecateReq
{
  private static final long serialVersionUID = -2393983646229850426L;

  public XdsSrcApproveReq()
  {
  }

  public XdsSrcApproveReq(EhrPatientClientDto patient, FolderClientDto folder, SubmissionSetClientDto updateSubmission)
  {
    super(patient, folder, updateSubmission);
  }

  public XdsSrcApproveReq(EhrPatientClientDto patient, DocumentClientDto document, SubmissionSetClientDto updateSubmission)
  {
    super(patient, document, updateSubmission);
  }

  public XdsSrcApproveReq(EhrPatientClientDto patient, AssociationClientDto association, SubmissionSetClientDto updateSubmission)
  {
    super(patient, association, updateSubmission);
  }
}
