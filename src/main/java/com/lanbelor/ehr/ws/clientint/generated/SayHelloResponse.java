/*
 * JAXB bean for the sayHello reply, holding the greeting text.
 */
package com.lanbelor.ehr.ws.clientint.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for the sayHelloResponse complex type: the greeting in the unqualified element
 * "return".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sayHelloResponse", propOrder = "_return")
public class SayHelloResponse {

  /**
   * Field access binds this field directly. The underscore avoids the Java keyword, while the XML
   * element keeps the name "return".
   */
  @XmlElement(name = "return")
  protected String _return;

  public String getReturn() {
    return _return;
  }

  public void setReturn(String value) {
    this._return = value;
  }
}
