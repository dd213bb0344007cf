/*
 * Returns the patients found on an XDM medium as a serializable response; the setter keeps the
 * caller's list by reference, so later changes to that list show here.
 */
package com.lanbelor.ehr.base.plugin.xdm.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

public class XdmPatientOnMediaResponse extends EhrResponseBase {

  private static final long serialVersionUID = 6885741742433994898L;

  private ArrayList<EhrPatientClientDto> patients = null;

  public XdmPatientOnMediaResponse() {
  }

  public XdmPatientOnMediaResponse(ArrayList<EhrPatientClientDto> patients) {
    setPatients(patients);
  }

  public void setPatients(ArrayList<EhrPatientClientDto> patients) {
    this.patients = patients;
  }

  public ArrayList<EhrPatientClientDto> getPatients() {
    return patients;
  }


  /**
   * Writes the base response text, then each patient on its own line in list order; an empty list
   * yields only the base text followed by a newline and a space.
   */
  public String toString() {
    StringBuffer buffer = toStringBaseResponse(this.getClass());
    for (int i=0; i < patients.size(); i++) {
      buffer.append(patients.get(i).toString()+"\n");
    }
    buffer.append("\n ");
    return buffer.toString();
  }

}
