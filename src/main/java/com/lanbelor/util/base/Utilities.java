/*
 * Static helpers for making unique ids and for collecting the files of a folder tree.
 */
package com.lanbelor.util.base;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.UUID;

/**
 * General helpers.
 */
public class Utilities {

	/**
	 * A new globally unique id that is also a valid DICOM UID (digits and dots, at most 64
	 * characters): "2.25." followed by a random UUID as a decimal number.
	 */
	public static String generateGUID(Object o) {
		// The UUID's 32 hex digits, dashes removed, are read as one base-16 number and printed in
		// decimal, which is at most 39 digits.
		return "2.25." + new BigInteger(UUID.randomUUID().toString().replace("-", ""), 16);
	}

	/**
	 * Adds every file below dir, sub directories included, to list.
	 */
	public static void convertDirToList(File dir, ArrayList list) {
		File[] files = dir.listFiles();
		// listFiles gives null when dir is no directory or cannot be read; the list is then left
		// unchanged.
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory())
				convertDirToList(files[i], list);
			else
				list.add(files[i]);
		}
	}
}
