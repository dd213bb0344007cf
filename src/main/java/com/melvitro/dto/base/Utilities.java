package com.melvitro.dto.base;

import java.sql.Timestamp;

/**
 * Helpers of the DTO layer.
 */
public class Utilities {

	/** now, as a value for a DTO's date-time field */
	public static Timestamp CreateActDateTime() {
		return new Timestamp(System.currentTimeMillis());
	}
}
