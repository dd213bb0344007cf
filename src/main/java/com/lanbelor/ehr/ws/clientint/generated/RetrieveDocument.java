package com.lanbelor.ehr.ws.clientint.generated;

import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for retrieveDocument complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "retrieveDocument", propOrder = "arg0")
public class RetrieveDocument {

  /**
   * arg0 is both the field and the XML element name, so renaming it changes the wire format. A
   * null arg0 omits the element.
   */
  protected EhrXdsRetrReq arg0;

  /**
   * Gets the value of the arg0 property.
   * 
   * @return possible object is {@link EhrXdsRetrReq }
   * 
   */
  public EhrXdsRetrReq getArg0() {
    return arg0;
  }

  /**
   * Sets the value of the arg0 property.
   * 
   * @param value allowed object is {@link EhrXdsRetrReq }
   * 
   */
  public void setArg0(EhrXdsRetrReq value) {
    this.arg0 = value;
  }

}
