/*
 * Evaluates one comparison against a parsed HL7 message. The Terser reads the field at the
 * location, and MVEL compares it with the configured value using the configured operator.
 */
package com.lanbelor.hl7v2.manipulator.operation;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.util.Terser;

import java.util.HashMap;
import java.util.Map;

import org.mvel2.MVEL;

/**
 * This class holds an elementary condition: the data at a location of the message is compared
 * with a value using an MVEL operator (==, !=, ...).
 */
public class ElementaryCondition {

    private String location;

    private String value;

    private String operator;

    /**
     * @param location : location of the data in the message (Terser path).
     * @param value : value the data is compared with.
     * @param operator : MVEL operator of the comparison, the data on its left.
     */
    public ElementaryCondition(String location, String value, String operator) {
        this.location = location;
        this.value = value;
        this.operator = operator;
    }

    /**
     * Returns true if the data at the location compares with the value by the operator.
     */
    protected boolean isCondition(Terser terser) throws HL7Exception {
        Map<String, Object> vars = new HashMap<String, Object>();
        // Both variables hold strings: the field text from the Terser and the configured value.
        vars.put("data", terser.get(location));
        vars.put("value", value);
        // Only the operator is written into the expression; data and value are passed as
        // variables, so quotes or symbols inside them are not parsed. With operator "!=" the
        // expression is "data != value". Any result other than Boolean true, including null, gives
        // false.
        return Boolean.TRUE.equals(MVEL.eval("data " + operator + " value", vars));
    }
}
