/*
 * JAX-WS fault exception that wraps the service's fault detail bean, which getFaultInfo hands to
 * client code. @WebFault binds it to the fault element Exception in the server namespace.
 */
package com.lanbelor.ehr.ws.clientint.generated;

import javax.xml.ws.WebFault;

/**
 * The fault the service answers with; its detail is this package's Exception bean, which shadows
 * java.lang.Exception here, hence the qualified superclass.
 */
@WebFault(name = "Exception", targetNamespace = "http://server.ws.ehr.lanbelor.com/")
public class Exception_Exception extends java.lang.Exception {

  private static final long serialVersionUID = 2307425626131932478L;

  private Exception faultInfo;

  public Exception_Exception(String message, Exception faultInfo) {
    super(message);
    this.faultInfo = faultInfo;
  }

  /**
   * This form also keeps the underlying throwable beside the fault bean, for stack traces.
   */
  public Exception_Exception(String message, Exception faultInfo, Throwable cause) {
    super(message, cause);
    this.faultInfo = faultInfo;
  }

  public Exception getFaultInfo() {
    return faultInfo;
  }
}
