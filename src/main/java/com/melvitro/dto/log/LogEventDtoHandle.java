/*
 * Maps each named LogEventDto index to a field definition in a static array of 15 and names the
 * table and the DTO class. Slots without a definition stay null.
 */
package com.melvitro.dto.log;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.DtoHandle;

import java.sql.Timestamp;

/**
 * Reads LogEventDtos from table log_event (archive/archive.sql).
 */
public class LogEventDtoHandle extends DtoHandle {

	/**
	 * Its length of 15 matches the slot count of LogEventDto.
	 */
	private static final DTOFieldDef[] FIELDS = new DTOFieldDef[15];

	static {
		FIELDS[LogEventDto.PK] = new DTOFieldDef("pk", "pk", Long.class);
		FIELDS[LogEventDto.LEVEL] = new DTOFieldDef("level", "log_level", String.class);
		FIELDS[LogEventDto.MESSAGE] = new DTOFieldDef("message", "message", String.class);
		FIELDS[LogEventDto.ACTION] = new DTOFieldDef("action", "action", String.class);
		FIELDS[LogEventDto.DEVICE] = new DTOFieldDef("device", "device", String.class);
		// The only time-typed field, declared Timestamp.
		FIELDS[LogEventDto.TIME] = new DTOFieldDef("time", "event_time", Timestamp.class);
		FIELDS[LogEventDto.HOST] = new DTOFieldDef("host", "host", String.class);
		FIELDS[LogEventDto.ERR_MSG] = new DTOFieldDef("errMsg", "err_msg", String.class);
	}

	public String getDbtable() {
		return "log_event";
	}

	public DTOFieldDef[] getFieldDefs() {
		return FIELDS;
	}

	public Class getDtoClass() {
		return LogEventDto.class;
	}
}
