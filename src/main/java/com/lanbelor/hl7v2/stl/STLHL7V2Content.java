/*
 * Turns an HL7 message into its encoded text and a label for the log entry, and passes both to
 * STLContent.
 */
package com.lanbelor.hl7v2.stl;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.translog.log.obj.STLContent;

/**
 * An HL7 v2 message kept in a service-transaction log, in its ER7 (or XML) encoding.
 */
public class STLHL7V2Content extends STLContent {

	private static final long serialVersionUID = 1L;

	/** Which way the message went: a request the server received, or the answer to it. */
	public enum STLHL7V2ContentHandling {
		SERVER_REQUEST, RESPONSE
	}

	public STLHL7V2Content(Message msg, String label, STLHL7V2ContentHandling handling) {
		// The direction is appended to the label: "ADT in" with SERVER_REQUEST becomes "ADT in
		// (SERVER_REQUEST)".
		super(encode(msg), label + " (" + handling + ")");
	}

	/**
	 * Static because it runs inside the super call, before the object exists. An encoding failure
	 * becomes text, so the constructor never throws HL7Exception.
	 */
	private static String encode(Message msg) {
		try {
			return msg.encode();
		} catch (HL7Exception e) {
			return "unencodable message: " + e.getMessage();
		}
	}
}
