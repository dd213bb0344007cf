package com.lanbelor.ehr.ws.clientint.generated;

import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for queryDocumentsByUidResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryDocumentsByUidResponse", propOrder = "_return")
public class QueryDocumentsByUidResponse {

  /**
   * The element is named "return", a Java keyword, so the field is _return and mapped back here.
   * propOrder refers to the field name, not the element name.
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
