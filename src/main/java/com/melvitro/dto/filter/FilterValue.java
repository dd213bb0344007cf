/*
 * Holds one immutable condition that FilterElement renders as "column operator ?", binding the
 * value as the parameter.
 */
package com.melvitro.dto.filter;

import java.sql.Timestamp;
import java.util.Date;

/**
 * One condition: a field of the DTO, an SQL operator ("=", "&lt;", "&gt;=", "like", ...) and the
 * value, a parameter of the statement (a Date as a time stamp).
 */
public class FilterValue {

	final int field;
	final String operator;
	final Object value;

	public FilterValue(int field, String operator, Object value) {
		this.field = field;
		this.operator = operator;
		// A java.util.Date becomes a Timestamp of the same milliseconds, so JDBC binds both date
		// and time. A Timestamp, any other type and null pass through unchanged.
		this.value = value instanceof Date && !(value instanceof Timestamp) ? new Timestamp(((Date) value).getTime()) : value;
	}
}
