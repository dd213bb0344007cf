/*
 * Defines all eight OrderDto fields in a static array with no gaps and names table archive_order
 * and the DTO class.
 */
package com.melvitro.dto.order;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.DtoHandle;

/**
 * Stores OrderDtos in table archive_order (archive/archive.sql).
 */
public class OrderDtoHandle extends DtoHandle {

	/**
	 * Its length of 8 equals the slot count of OrderDto, and the constants index it, so both stay
	 * in step.
	 */
	private static final DTOFieldDef[] FIELDS = new DTOFieldDef[8];

	static {
		FIELDS[OrderDto.PK] = new DTOFieldDef("pk", "pk", Long.class);
		// Declared Long, the same type as the patient PK.
		FIELDS[OrderDto.PATIENT_FK] = new DTOFieldDef("patientFk", "patient_fk", Long.class);
		FIELDS[OrderDto.PLACER_ORDER_NO] = new DTOFieldDef("placerOrderNo", "placer_order_no", String.class);
		FIELDS[OrderDto.FILLER_ORDER_NO] = new DTOFieldDef("fillerOrderNo", "filler_order_no", String.class);
		FIELDS[OrderDto.ACCESSION_NO] = new DTOFieldDef("accessionNo", "accession_no", String.class);
		FIELDS[OrderDto.ORDER_STATUS] = new DTOFieldDef("orderStatus", "order_status", String.class);
		FIELDS[OrderDto.PROC_DESC] = new DTOFieldDef("procDesc", "proc_desc", String.class);
		// Declared String, the same type StudyDto uses for its instance UID.
		FIELDS[OrderDto.STUDY_IUID] = new DTOFieldDef("studyIuid", "study_iuid", String.class);
	}

	public String getDbtable() {
		return "archive_order";
	}

	public DTOFieldDef[] getFieldDefs() {
		return FIELDS;
	}

	public Class getDtoClass() {
		return OrderDto.class;
	}
}
