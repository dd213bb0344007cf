/*
 * Static helpers. uptime builds its line from two Linux proc files. The disk methods ask
 * java.io.File for byte counts and turn them into kilobytes by integer division.
 */
package com.melvitro.os.diskinfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * What the operating system reports on uptime, load and disk space: the uptime from
 * /proc/uptime and /proc/loadavg (Linux), disk sizes in kilobytes of the file system holding a
 * path.
 */
public class DiskInfo {

	/**
	 * the line the uptime command prints, e.g. " 10:15:02 up 3 days,  2:07,  load average: 0.52, 0.48, 0.40"
	 */
	public static String uptime() throws Exception {
		// The first field of /proc/uptime is seconds with a fraction, which the cast drops.
		long sec = (long) Double.parseDouble(read("/proc/uptime")[0]);
		String[] load = read("/proc/loadavg");
		long days = sec / 86400;
		// Example: 266820 s gives 3 days, and 266820 % 86400 = 7620 s shows as " 2:07". With no
		// whole day, the days part is left out.
		return " " + new SimpleDateFormat("HH:mm:ss").format(new Date()) + " up " + (days > 0 ? days + " days, " : "")
				+ String.format("%2d:%02d", sec % 86400 / 3600, sec % 3600 / 60) + ",  load average: " + load[0] + ", " + load[1] + ", " + load[2];
	}

	private static String[] read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file))).trim().split("\\s+");
	}

	/** kilobytes in use */
	public static long diskUsed(String path) {
		File f = new File(path);
		// Free space here includes space reserved from this user, so used plus diskFree can come
		// to less than diskSize.
		return (f.getTotalSpace() - f.getFreeSpace()) / 1024;
	}

	/** kilobytes free for this user */
	public static long diskFree(String path) {
		return new File(path).getUsableSpace() / 1024;
	}

	/** kilobytes in all */
	public static long diskSize(String path) {
		return new File(path).getTotalSpace() / 1024;
	}
}
