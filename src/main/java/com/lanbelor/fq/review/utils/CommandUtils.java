/*
 * Formats the current local wall-clock time as hours, minutes, seconds and milliseconds, such as
 * 09:05:03.042.
 */
package com.lanbelor.fq.review.utils;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class CommandUtils {

	private static DateTimeFormatter formater = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

	public static String currentTime() {

		return LocalTime.now().format(formater);
	}
}
