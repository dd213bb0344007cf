/*
 * Maps each configured operator name to its MVEL logical operator.
 */
package com.lanbelor.hl7v2.manipulator.operation;

/**
 * Operators of a ConditionUnit, named in the configuration, with the expression that joins
 * the results of the unit's conditions in MVEL.
 */
public enum ConditionOperator {
    /**
     * AND gives "&&" and OR gives "||", so two results a and b read "a && b" or "a || b" in MVEL.
     */
    AND("&&"),
    OR("||");

    private final String expression;

    private ConditionOperator(String expression) {
        this.expression = expression;
    }

    /**
     * Gets the MVEL expression of the operator.
     */
    public String getExpression() {
        return expression;
    }
}
