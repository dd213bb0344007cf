/*
 * Base for the patient-scoped XdsSrc requests, adding a patient and an HL7v3-style flag to
 * EhrRequestBase.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class XdsSrcBaseRq extends EhrRequestBase
{
  private static final long serialVersionUID = -3086586207283093002L;
  
  private EhrPatientClientDto _patient = null;
  /**
   * Defaults to false and neither constructor sets it, so it can only be turned on by calling
   * setUseHL7v3Style.
   */
  private boolean _useHL7v3Style = false;
  
  public XdsSrcBaseRq()
  {
  }
  
  public XdsSrcBaseRq(EhrPatientClientDto patient)
  {
    _patient = patient;
  }

  @Override
  public String toString()
  {
    // Passing getClass() puts the runtime subclass into the text. Subclasses that call
    // super.toString append their own fields after this output, which already ends with a newline.
    StringBuffer sb = toStringBaseRequest(getClass());
    sb.append("Patient :"+_patient+"\n");
    sb.append("useHL7v3Style: "+ _useHL7v3Style+"\n");
    return sb.toString();
  }
  
  public EhrPatientClientDto getPatient()
  {
    return _patient;
  }
  
  public void setPatient(EhrPatientClientDto patient)
  {
    _patient = patient;
  }

public boolean isUseHL7v3Style() {
	return _useHL7v3Style;
}

public void setUseHL7v3Style(boolean useHL7v3Style) {
	_useHL7v3Style = useHL7v3Style;
}

}
