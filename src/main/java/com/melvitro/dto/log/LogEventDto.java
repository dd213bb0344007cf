/*
 * Gives typed getters and setters over the 15 value slots of a log event. The named indexes leave
 * 6 to 8 and 10 to 13 without a name, and TIME and HOST have no accessors here.
 */
package com.melvitro.dto.log;

import com.melvitro.dto.base.DtoBase;

/**
 * One log event of a device (a row of table log_event): its level (a java.util.logging level
 * name), message, action, device, time, host and error text.
 */
public class LogEventDto extends DtoBase {

	private static final long serialVersionUID = 1L;

	/**
	 * These numbers also index the FIELDS array of LogEventDtoHandle.
	 */
	public static final int PK = 0, LEVEL = 1, MESSAGE = 2, ACTION = 3, DEVICE = 4, TIME = 5, HOST = 9, ERR_MSG = 14;

	public LogEventDto() {
		// Allocates 15 slots, one more than ERR_MSG, the highest index at 14.
		super(15);
	}

	public String getLevel() {
		return (String) getValue(LEVEL);
	}

	public void setLevel(String v) {
		setValue(LEVEL, v);
	}

	public String getMessage() {
		return (String) getValue(MESSAGE);
	}

	public void setMessage(String v) {
		setValue(MESSAGE, v);
	}

	public String getAction() {
		return (String) getValue(ACTION);
	}

	public String getDevice() {
		return (String) getValue(DEVICE);
	}

	public String getErrMsg() {
		return (String) getValue(ERR_MSG);
	}

	public void setErrMsg(String v) {
		setValue(ERR_MSG, v);
	}
}
