package com.lanbelor.hl7v2.manipulator.operation;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

/**
 * This class defines insert operations.
 */
public class Insert extends Operation {
    /**
     * Execute the operation defined by the object on a given message.
     * It inserts the value if the location is still empty.
     *
     * @param message : HL7 message on which the operation is applied.
     */
    @Override
    public void execute(Message message) throws HL7Exception {
        Terser terser = new Terser(message);
        // Writes only when Terser.get returns null for the location, so an existing value is kept;
        // when the condition fails, the location is not read at all.
        if((getCondition() == null || getCondition().isCondition(terser)) &&
                terser.get(getLocation()) == null) {
            terser.set(getLocation(), getValue());
        }
    }
}
