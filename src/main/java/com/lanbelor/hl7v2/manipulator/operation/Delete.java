package com.lanbelor.hl7v2.manipulator.operation;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

/**
 * This class allows to delete data at a given location in a message.
 */
public class Delete extends Operation {
    /**
     * Execute the operation defined by the object on a given message.
     * @param message : HL7 message on which the operation is applied.
     */
    @Override
    public void execute(Message message) throws HL7Exception {
        Terser terser = new Terser(message);
        // The condition is checked against the message before it is changed; setting null clears
        // the field at the location.
        if(getCondition() == null || getCondition().isCondition(terser)) {
            terser.set(getLocation(), null);
        }
    }
}
