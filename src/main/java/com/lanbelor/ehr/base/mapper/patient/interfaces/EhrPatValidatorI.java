/*
 * flagPatient flags all IDs of a patient under a Transaction, and flagEhrPidType flags one ID
 * given only a log message; setHomeCommunityID hands in the home community ID.
 */
package com.lanbelor.ehr.base.mapper.patient.interfaces;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Flags the IDs of a patient by what their domains are for this installation (local, XDS, remote).
 */
public interface EhrPatValidatorI
{
	void flagPatient(EhrPatientClientDto pat, Transaction t) throws Exception;

	void flagEhrPidType(EhrPIDClientDto pid, ArchiveLogMessage t) throws Exception;

	void setHomeCommunityID(String homeCommunityID);
}
