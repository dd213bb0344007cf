/*
 * A request that carries either a folder or a document of the patient, together with the
 * submission set it belongs to. The constructor chosen decides which of the two is set.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

/**
 * Metadata update of a folder or a document of a patient, with the submission set it is made in.
 */
public class XdsSrcUpdateReq extends XdsSrcBaseRq
{
  private static final long serialVersionUID = -1570213432493452167L;

  private FolderClientDto _folder = null;
  private DocumentClientDto _document = null;
  private SubmissionSetClientDto _submission = null;

  public XdsSrcUpdateReq()
  {
  }

  /**
   * Sets the folder only; getDocument() stays null, so a reader tells the two cases apart by which
   * getter is non-null.
   */
  public XdsSrcUpdateReq(EhrPatientClientDto patient, FolderClientDto folder, SubmissionSetClientDto submission)
  {
    super(patient);
    _folder = folder;
    _submission = submission;
  }

  /**
   * Sets the document only; getFolder() stays null.
   */
  public XdsSrcUpdateReq(EhrPatientClientDto patient, DocumentClientDto document, SubmissionSetClientDto submission)
  {
    super(patient);
    _document = document;
    _submission = submission;
  }

  public FolderClientDto getFolder()
  {
    return _folder;
  }

  public DocumentClientDto getDocument()
  {
    return _document;
  }

  public SubmissionSetClientDto getSubmission()
  {
    return _submission;
  }

  /**
   * Only the submission can be replaced after construction; the folder and the document are fixed
   * by the constructor.
   */
  public void setSubmission(SubmissionSetClientDto submission)
  {
    _submission = submission;
  }

  @Override
  public String toString()
  {
    // Prints all three fields, so the unset one of folder and document shows as "null".
    return super.toString() + "folder :" + _folder + "\ndocument :" + _document + "\nsubmission :" + _submission + "\n";
  }
}
