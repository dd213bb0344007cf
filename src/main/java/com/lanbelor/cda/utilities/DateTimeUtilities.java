/*
 * Formats and parses HL7 time stamps and other patterns, all in the JVM's default time zone unless
 * a zone is in the text. getDate(String) works out a pattern from the length of the value and zone
 * and then calls the pattern-based getDate. getFormattedDateTime builds on it for display.
 */
package com.lanbelor.cda.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions between dates and HL7 TS strings (yyyyMMddHHmmssZ) and other patterns.
 */
public class DateTimeUtilities
{
	/**
	 * Z writes the zone as a sign and four digits, such as +0100.
	 */
	public static final String HL7_DATETIME = "yyyyMMddHHmmssZ";

	/**
	 * The date as HL7 TS with seconds and zone offset; null gives null.
	 */
	public static String getDateTime(Date datDate)
	{
		return getDate(datDate, HL7_DATETIME);
	}

	/**
	 * The date formatted with the given SimpleDateFormat pattern; null gives null.
	 */
	public static String getDate(Date datDate, String strPattern)
	{
		// A new SimpleDateFormat is made on every call because instances are not thread-safe.
		return datDate != null ? new SimpleDateFormat(strPattern).format(datDate) : null;
	}

	/**
	 * Parses the text with the given pattern; null or empty text gives null.
	 */
	public static Date getDate(String strDate, String strPattern) throws ParseException
	{
		if (strDate == null || strDate.trim().equals("")) return null;
		SimpleDateFormat objFormat = new SimpleDateFormat(strPattern);
		// Strict parsing, so a month of 13 throws ParseException instead of rolling over into the
		// next year.
		objFormat.setLenient(false);
		return objFormat.parse(strDate.trim());
	}

	/**
	 * Parses an HL7 TS of any precision (yyyy to yyyyMMddHHmmss, optional fraction and zone).
	 */
	public static Date getDate(String strHL7DateTime) throws ParseException
	{
		if (strHL7DateTime == null || strHL7DateTime.trim().equals("")) return null;
		String strValue = strHL7DateTime.trim();
		String strZone = "";
		// Requiring a position above 0 keeps a leading '-' from being taken as a zone. For
		// example, a 12-digit value followed by "+0100" splits into the digits and "+0100".
		int intZone = Math.max(strValue.indexOf('+'), strValue.indexOf('-'));
		if (intZone > 0)
		{
			strZone = strValue.substring(intZone);
			strValue = strValue.substring(0, intZone);
		}
		int intFraction = strValue.indexOf('.');
		// Any fraction is dropped, so sub-second precision is lost.
		if (intFraction > 0) strValue = strValue.substring(0, intFraction);
		// The pattern is cut to the number of digits, capped at 14: 8 digits give "yyyyMMdd", 10
		// give "yyyyMMddHH" and 12 give "yyyyMMddHHmm".
		String strPattern = "yyyyMMddHHmmss".substring(0, Math.min(strValue.length(), 14));
		// Z is added only when a zone was found; otherwise the value is read in the default zone.
		return getDate(strValue + strZone, strPattern + (strZone.equals("") ? "" : "Z"));
	}

	/**
	 * A period is valid when one end is open or the start is not after the end.
	 */
	public static boolean isValidTimePeriod(Date datFrom, Date datTo)
	{
		// Both ends null is valid, and so are equal start and end dates.
		return datFrom == null || datTo == null || !datFrom.after(datTo);
	}

	/**
	 * Formats an HL7 TS for display: the date with strDateFormat, and when the TS holds a time,
	 * a blank and the time with strTimeFormat.
	 */
	public static String getFormattedDateTime(String strDateFormat, String strTimeFormat, String strHL7DateTime) throws ParseException
	{
		Date datDate = getDate(strHL7DateTime);
		if (datDate == null) return "";
		String strResult = new SimpleDateFormat(strDateFormat).format(datDate);
		// Splitting on '.', '+' and '-' leaves only the leading digits. More than 8 digits means
		// the stamp holds a time of day.
		String strDigits = strHL7DateTime.trim().split("[.+-]")[0];
		if (strDigits.length() > 8 && strTimeFormat != null && !strTimeFormat.equals(""))
		{
			strResult += " " + new SimpleDateFormat(strTimeFormat).format(datDate);
		}
		return strResult;
	}
}
