package com.lanbelor.archive.hl7.v2;

import ca.uhn.hl7v2.model.Message;

import com.melvitro.archive.log.ArchiveLogMessage;

/**
 * Handles the messages the HL7 adapter receives; set on AdapterHL7ServerService by the program
 * that uses the adapter.
 */
public interface Hl7AdapterListener {

	/**
	 * msgType is MSH-9-1 + "_" + MSH-9-2. Returns the reply, or null for a plain accept (ACK AA).
	 */
	Message processMessage(Message in, String connCN, String msgType, ArchiveLogMessage log, boolean server) throws Exception;
}
