/*
 * Carries one imported patient record back from the XDM import plugin as a serializable response,
 * set by constructor or setter and read with the getter.
 */
package com.lanbelor.ehr.base.plugin.xdm.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class XdmImportPatientContentResponse extends EhrResponseBase {

  private static final long  serialVersionUID = 8292712388082272262L;

  private EhrPatientClientDto patient          = null;

  public XdmImportPatientContentResponse() {
  }

  public XdmImportPatientContentResponse(EhrPatientClientDto patient) {
    setPatient(patient);
  }

  public void setPatient(EhrPatientClientDto patient) {
    this.patient = patient;
  }

  public EhrPatientClientDto getPatient() {
    return patient;
  }

  /**
   * Starts from the base response text for this class and appends the patient's own string form;
   * with no patient set, StringBuffer appends "null".
   */
  public String toString() {
    StringBuffer sb = toStringBaseResponse(getClass());
    sb.append(patient);
    sb.append("\n");
    return sb.toString();
  }

}
