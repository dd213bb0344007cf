/*
 * Builds the ITI-40 audit record on the X-Service User side, using the caller's coded entry both
 * as the event type and as the code of the transaction object.
 */
package com.melvitro.log.audittrail2;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.CodedEntry;
import com.melvitro.log.base.ParticipantObject;
import com.melvitro.log.tables.AuditSourceType;

/**
 * ITI-40 Provide X-User Assertion, as the X-Service User reports it: the user (named with the
 * organization), the destination, and the transaction.
 */
public class XUserAssertion extends AuditMessage2 {

	/**
	 * @param device audit source id
	 * @param app audit enterprise site id
	 * @param transactionType event type and id type of the transaction object
	 */
	public XUserAssertion(String eventOutcomeIndicator, String device, String app, AuditSourceType auditSourceType,
			ActiveParticipant user, String organization, ActiveParticipant destination, CodedEntry transactionType,
			ParticipantObject transaction) {
		// Event id DICOM 110114 "User Authentication" with action code "E". transactionType is
		// converted once here and again for the object below.
		super(eventOutcomeIndicator, "E", dcm("110114", "User Authentication"), transactionType.toCodedValueType());
		// Example: name "user" with organization "org" gives "user@org", and a null organization
		// keeps "user". Only id and name are carried; alternative id and network access point are
		// left out.
		addParticipant(new com.lanbelor.audit.ActiveParticipant(user.getId(),
				organization == null ? user.getName() : user.getName() + "@" + organization), true, SOURCE);
		addParticipant(destination.toNewActiveParticipant(), false, DESTINATION);
		addAuditSource(device, app, auditSourceType.getCode());
		addObject(transaction, SYSTEM_OBJECT, JOB, transactionType.toCodedValueType());
	}
}
