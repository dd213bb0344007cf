/*
 * Carries the data for a request to produce 3D screenshots: a patient, a document unique id, an
 * image host and a list of image URLs, on top of the common request fields of EhrRequestBase.
 * Values arrive either through the four-argument constructor, which routes each one through its
 * setter, or through the setters after the empty constructor, which leaves every field null.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

public class EhrTrigger3DScreenshotRequest extends EhrRequestBase
{
  private static final long serialVersionUID = -1357563904690285177L;
  private EhrPatientClientDto patient        = null;
  private String              documentUniqueId = null;
  private String              imageHost        = null;
  private List<String>        imageURLs        = null;

  public EhrTrigger3DScreenshotRequest()
  {
  }
  
  public EhrTrigger3DScreenshotRequest(EhrPatientClientDto patient, String documentUniqueId, String imageHost, List<String> imageURLs)
  {
    this.setPatient(patient);
    this.setDocumentUniqueId(documentUniqueId);
    this.setImageHost(imageHost);
    this.setImageURLs(imageURLs);
  }

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	public String getDocumentUniqueId() {
		return documentUniqueId;
	}

	public void setDocumentUniqueId(String documentUniqueId) {
		this.documentUniqueId = documentUniqueId;
	}

	public String getImageHost() {
		return imageHost;
	}

	public void setImageHost(String imageHost) {
		this.imageHost = imageHost;
	}

	public List<String> getImageURLs() {
		return imageURLs;
	}

	public void setImageURLs(List<String> imageURLs) {
		this.imageURLs = imageURLs;
	}

	@Override
	public String toString() {
		// Starts from the base request text for this class and adds only the patient and the
		// document id, so the image host and the image URLs never appear in this output.
		StringBuffer sb = toStringBaseRequest(getClass());
		sb.append("Patient:" + this.getPatient()  + "\n");
 		sb.append("DocumentUniqueId:" + this.getDocumentUniqueId() + "\n");
 		return sb.toString();
	}

  
  
}
