/*
 * Converts between Calendar or Date values and UTC digit strings, always writing all fourteen
 * digits and reading any even-length leading part of that pattern.
 */
package com.lanbelor.xds.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * XDS time stamps (DTM, UTC): written as yyyyMMddHHmmss, read with any precision from the year
 * down to the second. Null and unreadable values give null.
 */
public class DateFormater {
	private static final String DTM = "yyyyMMddHHmmss";

	public static String formatDate(Calendar calendar) {
		return calendar == null ? null : formatDate(calendar.getTime());
	}

	public static String formatDate(Date date) {
		return date == null ? null : format(DTM).format(date);
	}

	public static Calendar parseDate(String dtm) {
		// The accepted lengths are 4, 6, 8, 10, 12 and 14, and the pattern is cut to the same
		// length, so an 8-character value is read as yyyyMMdd while a 7-character one gives null.
		if (dtm == null || dtm.length() < 4 || dtm.length() > DTM.length() || dtm.length() % 2 != 0) {
			return null;
		}
		try {
			SimpleDateFormat format = format(DTM.substring(0, dtm.length()));
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// over into the next year.
			format.setLenient(false);
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			calendar.setTime(format.parse(dtm));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
