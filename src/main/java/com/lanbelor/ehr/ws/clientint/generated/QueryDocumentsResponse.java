package com.lanbelor.ehr.ws.clientint.generated;

import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for queryDocumentsResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryDocumentsResponse", propOrder = "_return")
public class QueryDocumentsResponse {

  /**
   * The XML element "return" is a Java keyword, hence the field _return. propOrder lists the field
   * name, so both must change together.
   */
  @XmlElement(name = "return")
  protected EhrXdsQRsp _return;

  /**
   * Gets the value of the return property.
   * 
   * @return possible object is {@link EhrXdsQRsp }
   * 
   */
  public EhrXdsQRsp getReturn() {
    return _return;
  }

  /**
   * Sets the value of the return property.
   * 
   * @param value allowed object is {@link EhrXdsQRsp }
   * 
   */
  public void setReturn(EhrXdsQRsp value) {
    this._return = value;
  }

}
