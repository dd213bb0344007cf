package com.lanbelor.hl7v2.manipulator.operation;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

/**
 * This class defines update operations.
 *
 */
public class Update extends Operation {
    /**
     * Execute the operation defined by the object on a given message.
     * It sets the value at the location of the message.
     * @param message : HL7 message on which the operation is applied.
     */
    @Override
    public void execute(Message message) throws HL7Exception {
        Terser terser = new Terser(message);
        // Overwrites whatever is at the location, including an existing value, whenever there is
        // no condition or it matches.
        if(getCondition() == null || getCondition().isCondition(terser)) {
            terser.set(getLocation(), getValue());
        }
    }
}
