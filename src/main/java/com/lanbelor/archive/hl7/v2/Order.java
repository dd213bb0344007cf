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
 * ADT A01/A04/A05/A28 register the patient of PID (as PatientUpdate does). ORM and OMI also
 * write their (first) order: found by its placer order number (ORC-2), else its filler number
 * (ORC-3), or added; its status is ORC-5, else the order control (ORC-1); the accession number
 * is IPC-1, else OBR-18, the procedure OBR-4, the study instance UID IPC-3, else ZDS-1. A study
 * UID the archive does not know yet adds the study to the patient.
 */
public class Order implements Application<Message> {

	private final String deviceName;

	public Order(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean canProcess(Message in) {
		return true;
	}

	public Message processMessage(Message in) throws ApplicationException, HL7Exception {
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("ArchiveHL7_Order"), "order " + in.getName(), deviceName);
		DtoConnect con = new DtoConnect();
		try {
			con.create();
			Terser t = new Terser(in);
			PatientDto patient = PatientUpdate.storePatient(con, t, log);
			if (!"ADT".equals(t.get("/MSH-9-1")))
				storeOrder(con, t, patient, log);
			return new ACKCreator().makeACK(in, log);
		} catch (Exception e) {
			log.addError("order failed: " + e.getMessage(), e);
			throw new ApplicationException(e.getMessage(), e);
		} finally {
			PatientUpdate.close(con, log);
		}
	}

	private void storeOrder(DtoConnect con, Terser t, PatientDto patient, ArchiveLogMessage log) throws Exception {
		String control = t.get("/.ORC-1");
		String placer = t.get("/.ORC-2-1");
		String filler = t.get("/.ORC-3-1");
		if (placer == null && filler == null)
			throw new Exception("ORC-2 and ORC-3 hold no order number");
		ArrayList found = placer != null ? PatientUpdate.fetch(con, new OrderDtoHandle(), OrderDto.PLACER_ORDER_NO, placer)
				: PatientUpdate.fetch(con, new OrderDtoHandle(), OrderDto.FILLER_ORDER_NO, filler);
		OrderDto order = found.isEmpty() ? new OrderDto() : (OrderDto) found.get(0);
		order.setPatientFk(patient.getPk());
		order.setPlacerOrderNo(placer != null ? placer : order.getPlacerOrderNo());
		order.setFillerOrderNo(filler != null ? filler : order.getFillerOrderNo());
		String status = t.get("/.ORC-5");
		order.setOrderStatus(status != null ? status : control);
		String accession = first(t, "/.IPC-1", "/.OBR-18");
		if (accession != null)
			order.setAccessionNo(accession);
		String proc = first(t, "/.OBR-4-2", "/.OBR-4-1");
		if (proc != null)
			order.setProcDesc(proc);
		String studyIuid = first(t, "/.IPC-3", "/.ZDS-1");
		if (studyIuid != null)
			order.setStudyIuid(studyIuid);
		if (found.isEmpty())
			con.insert(order, PatientUpdate.HANDLES);
		else
			con.updateWithPk(order, PatientUpdate.HANDLES);
		log.addInfo("order " + control + " " + order.getPlacerOrderNo() + "/" + order.getFillerOrderNo() + " status " + order.getOrderStatus());

		if (studyIuid != null && PatientUpdate.fetch(con, new StudyDtoHandle(), StudyDto.STUDY_IUID, studyIuid).isEmpty()) {
			StudyDto study = new StudyDto();
			study.setPatientFk(patient.getPk());
			study.setStudyIuid(studyIuid);
			study.setAccessionNo(order.getAccessionNo());
			study.setStudyDesc(order.getProcDesc());
			con.insert(study, PatientUpdate.HANDLES);
			log.addInfo("study added: " + studyIuid);
		}
	}

	/** the first value of the paths that the message's structure has and holds */
	private static String first(Terser t, String... paths) {
		for (String path : paths) {
			try {
				String value = t.get(path);
				if (value != null)
					return value;
			} catch (HL7Exception e) {
				// no such segment in this structure
			}
		}
		return null;
	}
}
