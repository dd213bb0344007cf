package com.lanbelor.hl7v2.manipulator.operation;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.util.Terser;

import java.util.ArrayList;
import java.util.List;

import org.mvel2.MVEL;

/******************************************************************************************
 * This class holds an unit of conditions. This allows hierarchies of conditions into
 * an operation.
 * To be used as a condition, a ConditionUnit must have either :
 *    - at least one elementary condition
 *    or
 *    - (at least one) nested unit of condition
 ******************************************************************************************/
public class ConditionUnit {

    /**
     * List of Elementary conditions for this unit.
     */
    private List<ElementaryCondition> elementaryConditions;

    /**
     * List of nested conditions for this unit.
     */
    private List<ConditionUnit> nestedConditions;

    /**
     * Operator of the ConditionUnit that will be applied on all the
     * conditions and nested conditions.
     */
    private ConditionOperator operator ;

    /**
     * Gets the elementary conditions for this unit initializing the list
     * if it is null.
     */
    public List<ElementaryCondition> getElementaryConditions() {
        // Never returns null; a null stored through the setter is replaced by a fresh list on the
        // next read.
        if (elementaryConditions == null) {
            elementaryConditions = new ArrayList<ElementaryCondition>(); }
        return elementaryConditions;
    }

    /**
     * Sets the elementary conditions for this unit.
     *
     * @param elementaryConditions : List of elementary conditions for this unit.
     */
    public void setElementaryConditions(List<ElementaryCondition> elementaryConditions) {
        this.elementaryConditions = elementaryConditions;
    }

    /**
     * Gets the nested conditions for this unit initializing the list
     * if it is null.
     */
    public List<ConditionUnit> getNestedConditions() {
        if (nestedConditions == null) {
            nestedConditions = new ArrayList<ConditionUnit>(); }
        return nestedConditions;
    }

    /**
     * Sets the nested conditions for this unit.
     *
     * @param nestedConditions : list of nested conditions for this unit.
     */
    public void setNestedConditions(List<ConditionUnit> nestedConditions) {
        this.nestedConditions = nestedConditions;
    }

    /**
     * Gets the operator of the unit.
     */
    public ConditionOperator getOperator() {
        return operator;
    }

    /**
     * Sets the operator of the unit that will be applied to all the
     * conditions and nested conditions.
     * @param operator operator for this unit.
     */
    public void setOperator(ConditionOperator operator) {
        this.operator = operator;
    }


    /**
     * Returns true if the unit matches the message content.
     */
    protected boolean isCondition(Terser terser) throws HL7Exception {
        // A unit with no children evaluates to true.
        boolean res = true;
        StringBuffer expression = new StringBuffer();
        List<String> results = new ArrayList<String>();
        // Every child is evaluated, nested units first, with no short-circuit; each result is kept
        // as the string true or false.
        for(int i = 0; i < getNestedConditions().size(); i++) {
            results.add(new Boolean(getNestedConditions().get(i).isCondition(terser)).toString());
        }
        for(int i = 0; i < getElementaryConditions().size(); i++) {
            results.add(new Boolean(getElementaryConditions().get(i).isCondition(terser)).toString());
        }
        if(results.size() > 0) {
            // The results are joined with the operator's expression and passed to MVEL. For
            // results true, false, true and an expression of ||, the string is "true || false ||
            // true", which gives true. With a single result the operator is never read, so a null
            // operator only fails with two or more results.
            expression.append("" + results.get(0) + "");
            for(int i = 1; i < results.size(); i++) {
                expression.append(" ");
                expression.append(operator.getExpression());
                expression.append(" ");
                expression.append("" + results.get(i) + "");
            }
            Object eval = MVEL.eval(expression.toString());
            // Anything MVEL returns other than a Boolean counts as no match.
            if(eval instanceof Boolean) {
                res = ((Boolean)eval).booleanValue();
            } else {
                res = false;
            }
        }
        return res;
    }
}
