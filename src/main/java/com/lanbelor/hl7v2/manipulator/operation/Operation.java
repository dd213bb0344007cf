/*
 * Base for one configured change to an HL7 message. The bean setters fill in the Terser location,
 * the value and an optional ConditionUnit, and a subclass's execute applies the change to the
 * message.
 */
package com.lanbelor.hl7v2.manipulator.operation;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;

/**
 * This class defines an operation on a message: a location (Terser path), a value and an
 * optional condition that must hold for the operation to be applied.
 */
public abstract class Operation {

    /**
     * Location of the data in the message, as a Terser path.
     */
    private String location;

    /**
     * Value used by the operation.
     */
    private String value;

    /**
     * Condition of the operation, null when the operation is always applied.
     */
    private ConditionUnit condition;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ConditionUnit getCondition() {
        return condition;
    }

    /**
     * Nothing in this class evaluates the condition; each execute implementation decides whether
     * to consult it.
     */
    public void setCondition(ConditionUnit condition) {
        this.condition = condition;
    }

    /**
     * Execute the operation defined by the object on a given message.
     * @param message : HL7 message on which the operation is applied.
     */
    public abstract void execute(Message message) throws HL7Exception;
}
