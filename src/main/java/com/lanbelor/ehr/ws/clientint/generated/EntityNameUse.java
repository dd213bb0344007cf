/*
 * Uses each constant's own name as its XML value in both directions.
 */
package com.lanbelor.ehr.ws.clientint.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for entityNameUse.
 * 
 */
@XmlType(name = "entityNameUse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlEnum
public enum EntityNameUse {

  C,
  I,
  L,
  P,
  A,
  R,
  SRCH,
  PHON,
  SNDX,
  ABC,
  SYL,
  IDE;

  public String value() {
    return name();
  }

  /**
   * valueOf is case-sensitive. An unknown name throws IllegalArgumentException and null throws
   * NullPointerException.
   */
  public static EntityNameUse fromValue(final String v) {
    return valueOf(v);
  }

}
