/*
 * Maps the XML strings "and" and "or" to the two constants and back, through value() and
 * fromValue().
 */
package com.lanbelor.ehr.ws.clientint.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for codeCombination.
 * 
 */
@XmlType(name = "codeCombination", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlEnum
public enum CodeCombination {

  @XmlEnumValue("and")
  AND("and"),
  @XmlEnumValue("or")
  OR("or");

  private final String value;

  CodeCombination(final String v) {
    value = v;
  }

  public String value() {
    return value;
  }

  /**
   * Matches exactly and is case-sensitive, so "AND", "" or null fall through to
   * IllegalArgumentException.
   */
  public static CodeCombination fromValue(final String v) {
    for (final CodeCombination c : CodeCombination.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
