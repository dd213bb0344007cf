/*
 * Request for a folder, a document or an association, built on XdsSrcUpdateReq, whose constructors
 * handle the folder and document cases. The association case is kept in this class. Its
 * constructor relies on the parent's no-argument constructor and then sets the patient, the
 * association and the update submission through setters. toString adds the association only when
 * it is set.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

public class XdsSrcDeprecateReq extends XdsSrcUpdateReq
{
  private static final long serialVersionUID = -5754956960724808392L;
  private AssociationClientDto association = null;
  
  public XdsSrcDeprecateReq()
  {
  }
  
  public XdsSrcDeprecateReq(EhrPatientClientDto patient, FolderClientDto folder, SubmissionSetClientDto updateSubmission)
  {
    super(patient, folder, updateSubmission);
  }
  
  public XdsSrcDeprecateReq(EhrPatientClientDto patient, DocumentClientDto document, SubmissionSetClientDto updateSubmission)
  {
    super(patient, document, updateSubmission);
  }
  
  public XdsSrcDeprecateReq(EhrPatientClientDto patient, AssociationClientDto association, SubmissionSetClientDto updateSubmission)
  {
    // No parent constructor with arguments is called here, so the implicit no-argument parent
    // constructor runs first and these setters fill the fields afterwards.
    this.setPatient(patient);
    this.setAssociation(association);
    this.setSubmission(updateSubmission);
  }

  public void setAssociation(AssociationClientDto association)
  {
    this.association = association;
  }

  public AssociationClientDto getAssociation()
  {
    return association;
  }

  @Override
  public String toString()
  {
    String s = super.toString();
    StringBuffer sb = new StringBuffer();
    sb.append(s);
    if(association != null)
    {
      sb.append("\nAssociation:\n"+association);
    }
    return sb.toString();
  }
  
}
