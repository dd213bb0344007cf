/*
 * Fixed coded entries in the "IHE Transactions" system, one per transaction, with a private
 * constructor that allows no others.
 */
package com.melvitro.log.tables;

import com.melvitro.log.base.CodedEntry;

/**
 * Participant object id types: the IHE transactions an object belongs to.
 */
public class ParticipantObjectIDType extends CodedEntry {

	public static final ParticipantObjectIDType IHE_TRANSACTION_PROVIDE_AND_REGISTER_DOCUMENT_SET_B =
			new ParticipantObjectIDType("ITI-41", "Provide and Register Document Set-b");
	public static final ParticipantObjectIDType IHE_TRANSACTION_PROVIDE_X_USER_ASSERTION =
			new ParticipantObjectIDType("ITI-40", "Provide X-User Assertion");

	private ParticipantObjectIDType(String code, String displayName) {
		super(code, "IHE Transactions", displayName);
	}
}
