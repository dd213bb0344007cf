/*
 * Maps the ForwardDto slot indexes to one field definition each, in a static array that all handle
 * instances share. It also names the table and the DTO class. Slots without an entry, such as 18
 * and 20 to 24, stay null in the array.
 */
package com.melvitro.dto.forward;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.DtoHandle;

import java.sql.Timestamp;

/**
 * Stores ForwardDtos in table forward_order (archive/archive.sql).
 */
public class ForwardDtoHandle extends DtoHandle {

	/**
	 * Its length matches the 26 slots ForwardDto allocates, and each index comes from a ForwardDto
	 * constant, so the two classes stay aligned.
	 */
	private static final DTOFieldDef[] FIELDS = new DTOFieldDef[26];

	static {
		// Index 0 is the primary key, which FilterElement orders by when a fetch sets no order.
		FIELDS[ForwardDto.PK] = new DTOFieldDef("pk", "pk", Long.class);
		FIELDS[ForwardDto.FORWARD_TYPE] = new DTOFieldDef("forwardType", "forward_type", String.class);
		// Raw bytes, which getDataFile returns as byte[].
		FIELDS[ForwardDto.DATA_FILE] = new DTOFieldDef("dataFile", "data_file", byte[].class);
		FIELDS[ForwardDto.INST_CNT] = new DTOFieldDef("instCnt", "inst_cnt", Integer.class);
		FIELDS[ForwardDto.DESTINATION] = new DTOFieldDef("destination", "destination", String.class);
		// Declared Long, unlike the touched time below, which is a Timestamp.
		FIELDS[ForwardDto.CREATION_DATE_TIME] = new DTOFieldDef("creationDateTime", "creation_date_time", Long.class);
		FIELDS[ForwardDto.RETRY] = new DTOFieldDef("retry", "retry", Integer.class);
		FIELDS[ForwardDto.CALLED] = new DTOFieldDef("called", "called_aet", String.class);
		FIELDS[ForwardDto.CALLING] = new DTOFieldDef("calling", "calling_aet", String.class);
		FIELDS[ForwardDto.FORWARD_GROUP] = new DTOFieldDef("forwardGroup", "forward_group", String.class);
		FIELDS[ForwardDto.PAT_UID] = new DTOFieldDef("patUid", "pat_uid", String.class);
		FIELDS[ForwardDto.STY_UID] = new DTOFieldDef("styUid", "sty_uid", String.class);
		FIELDS[ForwardDto.SER_UID] = new DTOFieldDef("serUid", "ser_uid", String.class);
		FIELDS[ForwardDto.ORDER_STATUS] = new DTOFieldDef("orderStatus", "order_status", String.class);
		FIELDS[ForwardDto.ERROR_STATUS] = new DTOFieldDef("errorStatus", "error_status", String.class);
		FIELDS[ForwardDto.LAST_ERR] = new DTOFieldDef("lastErr", "last_err", String.class);
		FIELDS[ForwardDto.TOUCHED_DATE_TIME] = new DTOFieldDef("touchedDateTime", "touched_date_time", Timestamp.class);
		// Text that ForwardDto parses as Properties.
		FIELDS[ForwardDto.PROPS] = new DTOFieldDef("props", "props", String.class);
		FIELDS[ForwardDto.CREATION_NODE] = new DTOFieldDef("creationNode", "creation_node", String.class);
		// Declared Integer, which getActiveIntValue unboxes.
		FIELDS[ForwardDto.ACTIVE] = new DTOFieldDef("active", "active", Integer.class);
	}

	public String getDbtable() {
		return "forward_order";
	}

	public DTOFieldDef[] getFieldDefs() {
		return FIELDS;
	}

	public Class getDtoClass() {
		return ForwardDto.class;
	}
}
