package com.lanbelor.archive.hl7.v2;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.Application;
import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.DtoHandle;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.base.connect.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.order.OrderDtoHandle;
import com.melvitro.dto.patient.PatientDto;
import com.melvitro.dto.patient.PatientDtoHandle;
import com.melvitro.dto.study.StudyDtoHandle;
import com.melvitro.log.base.Action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * ADT A08/A31: writes the patient of PID (its ID, name, birth date and sex) to the archive's
 * patient table, adding it when it is not there yet.
 */
public class PatientUpdate implements Application<Message> {

	/** the handles of the tables the HL7 handlers write */
	static final Vector<DtoHandle> HANDLES = new Vector<DtoHandle>(Arrays.asList(new PatientDtoHandle(), new StudyDtoHandle(), new OrderDtoHandle()));

	private final String deviceName;

	public PatientUpdate(String deviceName) {
		this.deviceName = deviceName;
	}

	public boolean canProcess(Message in) {
		return true;
	}

	public Message processMessage(Message in) throws ApplicationException, HL7Exception {
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("ArchiveHL7_PatientUpdate"), "patient update " + in.getName(), deviceName);
		DtoConnect con = new DtoConnect();
		try {
			con.create();
			storePatient(con, new Terser(in), log);
			return new ACKCreator().makeACK(in, log);
		} catch (Exception e) {
			log.addError("patient update failed: " + e.getMessage(), e);
			throw new ApplicationException(e.getMessage(), e);
		} finally {
			close(con, log);
		}
	}

	static void close(DtoConnect con, ArchiveLogMessage log) {
		try {
			con.remove();
		} catch (Exception e) {
			log.addError("closing the archive database failed", e);
		}
		log.log();
	}

	/**
	 * The patient of PID-3 (its first repetition; the issuer is the namespace of PID-3-4, else its
	 * universal ID), added or updated.
	 */
	static PatientDto storePatient(DtoConnect con, Terser t, ArchiveLogMessage log) throws Exception {
		String id = t.get("/.PID-3-1");
		if (id == null)
			throw new Exception("PID-3 holds no patient ID");
		PatientDto patient = findPatient(con, id, issuer(t, "/.PID-3-4"));
		boolean isNew = patient == null;
		if (isNew) {
			patient = new PatientDto();
			patient.setPatId(id);
			patient.setPatIdIssuer(issuer(t, "/.PID-3-4"));
		}
		String given = t.get("/.PID-5-2");
		patient.setPatName(t.get("/.PID-5-1") + (given == null ? "" : "^" + given));
		patient.setPatBirthdate(t.get("/.PID-7-1"));
		patient.setPatSex(t.get("/.PID-8"));
		if (isNew)
			con.insert(patient, HANDLES);
		else
			con.updateWithPk(patient, HANDLES);
		log.addInfo((isNew ? "patient added: " : "patient updated: ") + id + " " + patient.getPatIdIssuer());
		return patient;
	}

	/** the namespace ID of the assigning authority at path, else its universal ID, else "" */
	static String issuer(Terser t, String path) throws HL7Exception {
		String issuer = t.get(path + "-1");
		if (issuer == null)
			issuer = t.get(path + "-2");
		return issuer == null ? "" : issuer;
	}

	static PatientDto findPatient(DtoConnect con, String id, String issuer) throws Exception {
		Filter f = new Filter();
		FilterElement e = f.createFetchResultAndRelation(new PatientDtoHandle());
		e.createANDFilterGroup(new FilterValue(PatientDto.PAT_ID, "=", id));
		e.createANDFilterGroup(new FilterValue(PatientDto.PAT_ID_ISSUER, "=", issuer));
		ArrayList found = new DtoSqlFetcher(con, f).all();
		return found.isEmpty() ? null : (PatientDto) found.get(0);
	}

	/** the rows of a handle's table whose field has the value */
	static ArrayList fetch(DtoConnect con, DtoHandle handle, int field, Object value) throws Exception {
		Filter f = new Filter();
		f.createFetchResultAndRelation(handle).createANDFilterGroup(new FilterValue(field, "=", value));
		return new DtoSqlFetcher(con, f).all();
	}
}
