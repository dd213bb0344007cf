/*
 * Wraps the patient content found on an XDM medium in a serializable response holding a single
 * content object, set by constructor or setter and read back through the getter.
 */
package com.lanbelor.ehr.base.plugin.xdm.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

public class XdmPatientContentOnMediaResponse extends EhrResponseBase {

  private static final long serialVersionUID = 6885741742433994898L;

  private PatientContentClientDto patientContent = null;

  public XdmPatientContentOnMediaResponse() {
  }

  public XdmPatientContentOnMediaResponse(PatientContentClientDto patientContent) {
    setPatientContent(patientContent);
  }

  public void setPatientContent(PatientContentClientDto patientContent) {
    this.patientContent = patientContent;
  }

  public PatientContentClientDto getPatientContent() {
    return patientContent;
  }


  /**
   * Adds the content, read through its getter, after the base response text; a null content prints
   * as "null", and the output ends with a newline and a space.
   */
  public String toString() {
    StringBuffer buffer = toStringBaseResponse(this.getClass());
    buffer.append(getPatientContent());
    buffer.append("\n ");
    return buffer.toString();
  }

}
