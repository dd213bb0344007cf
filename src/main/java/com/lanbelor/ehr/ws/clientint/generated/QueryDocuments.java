package com.lanbelor.ehr.ws.clientint.generated;

import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for queryDocuments complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryDocuments", propOrder = "arg0")
public class QueryDocuments {

  /**
   * Field access makes arg0 the XML element name of the single request argument. A null arg0 omits
   * the element.
   */
  protected EhrXdsQDocumentRq arg0;

  /**
   * Gets the value of the arg0 property.
   * 
   * @return possible object is {@link EhrXdsQDocumentRq }
   * 
   */
  public EhrXdsQDocumentRq getArg0() {
    return arg0;
  }

  /**
   * Sets the value of the arg0 property.
   * 
   * @param value allowed object is {@link EhrXdsQDocumentRq }
   * 
   */
  public void setArg0(EhrXdsQDocumentRq value) {
    this.arg0 = value;
  }

}
