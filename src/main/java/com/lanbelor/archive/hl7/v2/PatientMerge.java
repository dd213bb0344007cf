package com.lanbelor.archive.hl7.v2;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.Application;
import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.order.OrderDto;
import com.melvitro.dto.order.OrderDtoHandle;
import com.melvitro.dto.patient.PatientDto;
import com.melvitro.dto.study.StudyDto;
import com.melvitro.dto.study.StudyDtoHandle;
import com.melvitro.log.base.Action;

import java.util.ArrayList;

/**
 * ADT A40/A30: merges the prior patient of MRG-1 into the patient of PID: its studies and orders
 * move to the patient of PID (added or updated as by PatientUpdate), then the prior patient is
 * deleted. A prior patient the archive does not know leaves only the patient of PID written.
 */
public class PatientMerge implements Application<Message> {

	private final String deviceName;

	public PatientMerge(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean canProcess(Message in) {
		return true;
	}

	public Message processMessage(Message in) throws ApplicationException, HL7Exception {
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("ArchiveHL7_PatientMerge"), "patient merge " + in.getName(), deviceName);
		DtoConnect con = new DtoConnect();
		try {
			con.create();
			Terser t = new Terser(in);
			PatientDto patient = PatientUpdate.storePatient(con, t, log);
			String priorId = t.get("/.MRG-1-1");
			PatientDto prior = priorId == null ? null : PatientUpdate.findPatient(con, priorId, PatientUpdate.issuer(t, "/.MRG-1-4"));
			if (prior != null && !prior.getPk().equals(patient.getPk())) {
				ArrayList studies = PatientUpdate.fetch(con, new StudyDtoHandle(), StudyDto.PATIENT_FK, prior.getPk());
				for (Object study : studies)
					((StudyDto) study).setPatientFk(patient.getPk());
				con.updateWithPks(studies, PatientUpdate.HANDLES);
				ArrayList orders = PatientUpdate.fetch(con, new OrderDtoHandle(), OrderDto.PATIENT_FK, prior.getPk());
				for (Object order : orders)
					((OrderDto) order).setPatientFk(patient.getPk());
				con.updateWithPks(orders, PatientUpdate.HANDLES);
				con.deleteWithPk(prior, PatientUpdate.HANDLES);
				log.addInfo("patient " + priorId + " merged into " + patient.getPatId() + " with " + studies.size() + " studies, " + orders.size() + " orders");
			} else {
				log.addInfo("prior patient " + priorId + " not in the archive");
			}
			return new ACKCreator().makeACK(in, log);
		} catch (Exception e) {
			log.addError("patient merge failed: " + e.getMessage(), e);
			throw new ApplicationException(e.getMessage(), e);
		} finally {
			PatientUpdate.close(con, log);
		}
	}
}
