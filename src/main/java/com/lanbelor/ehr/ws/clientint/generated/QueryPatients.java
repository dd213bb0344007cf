package com.lanbelor.ehr.ws.clientint.generated;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for queryPatients complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryPatients", propOrder = "arg0")
public class QueryPatients {

  /**
   * Field access makes arg0 the XML element name of the request argument. A null arg0 omits the
   * element.
   */
  protected EhrPatientRq arg0;

  /**
   * Gets the value of the arg0 property.
   * 
   * @return possible object is {@link EhrPatientRq }
   * 
   */
  public EhrPatientRq getArg0() {
    return arg0;
  }

  /**
   * Sets the value of the arg0 property.
   * 
   * @param value allowed object is {@link EhrPatientRq }
   * 
   */
  public void setArg0(EhrPatientRq value) {
    this.arg0 = value;
  }

}
