package com.lanbelor.ehr.ws.clientint.generated;

import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for retrieveDocumentResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "retrieveDocumentResponse", propOrder = "_return")
public class RetrieveDocumentResponse {

  /**
   * The element "return" is a Java keyword, so the field is _return and mapped back here.
   * propOrder refers to the field name.
   */
  @XmlElement(name = "return")
  protected EhrXdsRetrRsp _return;

  /**
   * Gets the value of the return property.
   * 
   * @return possible object is {@link EhrXdsRetrRsp }
   * 
   */
  public EhrXdsRetrRsp getReturn() {
    return _return;
  }

  /**
   * Sets the value of the return property.
   * 
   * @param value allowed object is {@link EhrXdsRetrRsp }
   * 
   */
  public void setReturn(EhrXdsRetrRsp value) {
    this._return = value;
  }

}
