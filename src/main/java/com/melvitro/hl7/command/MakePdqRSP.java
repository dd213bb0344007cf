/*
 * Builds the response by reading the incoming query through one Terser and writing a new RSP_K21
 * through another. The result's error text alone decides the acknowledgment: null gives AA with
 * status NF, any text gives AE plus an ERR segment carrying it. Any failure while building is
 * wrapped in an ApplicationException.
 */
package com.melvitro.hl7.command;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.v25.message.RSP_K21;
import ca.uhn.hl7v2.util.DeepCopy;
import ca.uhn.hl7v2.util.Terser;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.hl7.applications.pdq.PDQQueryResult;

/**
 * Builds the HL7 v2.5 answer RSP^K22 to a PDQ query QBP^Q22 (IHE ITI-21): MSH addressed back to
 * the sender, MSA, ERR when the query failed, QAK with the query tag and status, and the query's
 * QPD.
 */
public class MakePdqRSP {

	private final Message in;
	private final PDQQueryResult results;
	private final ArchiveLogMessage log;

	public MakePdqRSP(Message in, PDQQueryResult results, ArchiveLogMessage log) {
		this.in = in;
		this.results = results;
		this.log = log;
	}

	public Message execute() throws ApplicationException {
		try {
			Terser ti = new Terser(in);
			RSP_K21 out = new RSP_K21();
			// initQuickstart fills MSH with type RSP^K22 and copies the query's processing id from
			// MSH-11, so a test query gets a test answer.
			out.initQuickstart("RSP", "K22", ti.get("/MSH-11"));
			Terser to = new Terser(out);
			// Sender and receiver are swapped: the query's MSH-5/6 become MSH-3/4, and its MSH-3/4
			// become MSH-5/6.
			to.set("/MSH-3", ti.get("/MSH-5"));
			to.set("/MSH-4", ti.get("/MSH-6"));
			to.set("/MSH-5", ti.get("/MSH-3"));
			to.set("/MSH-6", ti.get("/MSH-4"));
			to.set("/MSH-18", ti.get("/MSH-18"));
			boolean error = results.getGenericError() != null;
			to.set("/MSA-1", error ? "AE" : "AA");
			to.set("/MSA-2", ti.get("/MSH-10"));
			if (error) {
				to.set("/ERR-3-1", "207");
				to.set("/ERR-3-2", "Application internal error");
				to.set("/ERR-3-3", "HL70357");
				to.set("/ERR-4", "E");
				to.set("/ERR-8", results.getGenericError());
			}
			to.set("/QAK-1", ti.get("/QPD-2"));
			// Without an error the status is always NF; no patient segments are added to this
			// response.
			to.set("/QAK-2", error ? "AE" : "NF");
			// QPD is deep-copied from the query. If the query lacks one, the exception ends in the
			// ApplicationException below.
			DeepCopy.copy((Segment) in.get("QPD"), out.getQPD());
			log.addFine("PDQ RSP made, status " + to.get("/QAK-2"));
			return out;
		} catch (Exception e) {
			throw new ApplicationException("PDQ RSP could not be made: " + e.getMessage(), e);
		}
	}
}
