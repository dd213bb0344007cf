/*
 * Gives typed access to the eight slots of an order. The PK is only read, while PATIENT_FK and
 * STUDY_IUID are only written; they link the order to a patient row and to a study by its instance
 * UID.
 */
package com.melvitro.dto.order;

import com.melvitro.dto.base.DtoBase;

/**
 * One order of a patient, placed by HL7 (ORM, OMI): its placer and filler numbers, accession
 * number, status (ORC-5, else the last order control), procedure and study (a row of table
 * archive_order, archive/archive.sql).
 */
public class OrderDto extends DtoBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Contiguous from 0 to 7, the same numbers OrderDtoHandle uses, which gives a slot count of 8.
	 */
	public static final int PK = 0, PATIENT_FK = 1, PLACER_ORDER_NO = 2, FILLER_ORDER_NO = 3, ACCESSION_NO = 4, ORDER_STATUS = 5, PROC_DESC = 6, STUDY_IUID = 7;

	public OrderDto() {
		super(8);
	}

	public Long getPk() {
		// Cast to Long, the type the handle declares; it is null while unset.
		return (Long) getValue(PK);
	}

	public void setPatientFk(Long v) {
		// Takes a Long, the same type PatientDto.getPk returns.
		setValue(PATIENT_FK, v);
	}

	public String getPlacerOrderNo() {
		return (String) getValue(PLACER_ORDER_NO);
	}

	public void setPlacerOrderNo(String v) {
		setValue(PLACER_ORDER_NO, v);
	}

	public String getFillerOrderNo() {
		return (String) getValue(FILLER_ORDER_NO);
	}

	public void setFillerOrderNo(String v) {
		setValue(FILLER_ORDER_NO, v);
	}

	public String getAccessionNo() {
		return (String) getValue(ACCESSION_NO);
	}

	public void setAccessionNo(String v) {
		setValue(ACCESSION_NO, v);
	}

	public String getOrderStatus() {
		return (String) getValue(ORDER_STATUS);
	}

	public void setOrderStatus(String v) {
		setValue(ORDER_STATUS, v);
	}

	public String getProcDesc() {
		return (String) getValue(PROC_DESC);
	}

	public void setProcDesc(String v) {
		setValue(PROC_DESC, v);
	}

	public void setStudyIuid(String v) {
		setValue(STUDY_IUID, v);
	}
}
