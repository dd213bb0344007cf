package com.lanbelor.archive.hl7.v2;

import ca.uhn.hl7v2.model.Message;

import com.melvitro.archive.log.ArchiveLogMessage;

/**
 * Builds the accept acknowledgement (MSA-1 AA) for a received message.
 */
public class ACKCreator {

	public Message makeACK(Message in, ArchiveLogMessage log) throws Exception {
		Message ack = in.generateACK();
		log.addFine("ACK AA made for " + in.getName());
		return ack;
	}
}
