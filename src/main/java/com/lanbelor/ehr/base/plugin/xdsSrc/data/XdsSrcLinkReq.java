/*
 * Request to link a source document to a target document of a patient, naming the association type
 * and the submission set that carries the link. The relation is stored as a plain String, and the
 * nested Relation enum supplies the IHE association type URNs that callers can pass in through
 * getRelation or toString. toString prints each part only when it is non-null.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

public class XdsSrcLinkReq extends XdsSrcBaseRq
{
  private static final long serialVersionUID = -7111383123826231818L;
  
  private DocumentClientDto source = null;
  private DocumentClientDto target = null;
  private String relation = null;
  private SubmissionSetClientDto linkSubmission = null;
  
  /**
   * Each constant maps to one IHE ITI association type URN. For example,
   * Relation.RPLC.getRelation() and Relation.RPLC.toString() both return
   * urn:ihe:iti:2007:AssociationType:RPLC.
   */
  public static enum Relation
  {
    APND("urn:ihe:iti:2007:AssociationType:APND"),
    RPLC("urn:ihe:iti:2007:AssociationType:RPLC"),
    XFRM("urn:ihe:iti:2007:AssociationType:XFRM"),
    XFRM_RPLC("urn:ihe:iti:2007:AssociationType:XFRM_RPLC"),
    SIGNS("urn:ihe:iti:2007:AssociationType:signs");
    
    private String relation = null;
    
    Relation(String relation) {
      this.relation = relation;
    }
    
    public String getRelation() {
      return relation;
    }

    @Override
    public String toString()
    {
      return getRelation();
    }
  }
  
  public XdsSrcLinkReq()
  {
  }
  
  /**
   * Passes the patient to XdsSrcBaseRq and routes the other values through the setters, so a
   * subclass that overrides a setter also sees the constructor's values.
   */
  public XdsSrcLinkReq(EhrPatientClientDto patient, DocumentClientDto source,
      DocumentClientDto target, String relation, SubmissionSetClientDto linkSubmission)
  {
    super(patient);
    this.setDocumentSource(source);
    this.setDocumentTarget(target);
    this.setRelation(relation);
    this.setSubmission(linkSubmission);
  }

  public void setDocumentSource(DocumentClientDto source)
  {
    this.source = source;
  }

  public DocumentClientDto getDocumentSource()
  {
    return source;
  }

  public void setDocumentTarget(DocumentClientDto target)
  {
    this.target = target;
  }

  public DocumentClientDto getDocumentTarget()
  {
    return target;
  }

  public void setSubmission(SubmissionSetClientDto linkSubmission)
  {
    this.linkSubmission = linkSubmission;
  }

  public SubmissionSetClientDto getSubmission()
  {
    return linkSubmission;
  }

  /**
   * Accepts any string; the value is not checked against the Relation constants.
   */
  public void setRelation(String relation)
  {
    this.relation = relation;
  }

  public String getRelation()
  {
    return relation;
  }

  @Override
  public String toString()
  {
    String s = super.toString();
    StringBuffer sb = new StringBuffer();
    sb.append(s);
    if(source != null)
    {
      sb.append("\nSource Document:\n"+source);
    }
    if(target != null)
    {
      sb.append("\nTarget Document:\n"+target);
    }
    if(relation != null)
    {
      sb.append("\nRelation:\n"+relation);
    }
    if(linkSubmission != null)
    {
      sb.append("\nSubmission:\n"+linkSubmission);
    }
    return sb.toString();
  }
}
