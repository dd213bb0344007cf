package com.lanbelor.ehr.ws.clientint.generated;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for queryPatientsResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryPatientsResponse", propOrder = "_return")
public class QueryPatientsResponse {

  /**
   * The XML element "return" is a Java keyword, so the field is _return. propOrder names the
   * field, not the element.
   */
  @XmlElement(name = "return")
  protected EhrPatientRsp _return;

  /**
   * Gets the value of the return property.
   * 
   * @return possible object is {@link EhrPatientRsp }
   * 
   */
  public EhrPatientRsp getReturn() {
    return _return;
  }

  /**
   * Sets the value of the return property.
   * 
   * @param value allowed object is {@link EhrPatientRsp }
   * 
   */
  public void setReturn(EhrPatientRsp value) {
    this._return = value;
  }

}
