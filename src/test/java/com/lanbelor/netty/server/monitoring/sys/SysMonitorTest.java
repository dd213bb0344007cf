/*
 * Covers two parts of the sys monitor: SysMonitor's cache file, written beforehand with a
 * connection count of 42 and read back after a start and stop cycle in the folder that
 * SpiritSysMonitorDir names, and UpTimeProc's load figure, compared with /proc/loadavg.
 */
package com.lanbelor.netty.server.monitoring.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class SysMonitorTest {

	/** start reads the cache (a stored connection count shows in the stat), stop writes it back with the new samples */
	@Test
	public void cacheIsReadAndWritten() throws Exception {
		File dir = Files.createTempDirectory("sysMonitor").toFile();
		System.setProperty("SpiritSysMonitorDir", dir.getPath());
		SysMonitorData stored = new SysMonitorData();
		// The count 42 must show both in the stat text while running and in the cache written by
		// stop.
		stored.connectionsIn.addEntry(42, System.currentTimeMillis());
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "SpiritSysMonitor.cache")))) {
			out.writeObject(stored);
		}

		SysMonitor.getInstance().start(true, false);
		String stat = null;
		// Polls getLastStat every 50 ms for up to 5 s until the stored count appears.
		for (int i = 0; i < 100 && (stat == null || !stat.contains("CONNECTIONS-IN :count :42")); i++) {
			Thread.sleep(50);
			stat = SysMonitor.getLastStat();
		}
		SysMonitor.getInstance().stop();
		assertTrue(stat, stat.contains("CONNECTIONS-IN :count :42"));

		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "SpiritSysMonitor.cache")))) {
			SysMonitorData written = (SysMonitorData) in.readObject();
			assertEquals(42, written.connectionsIn.getMonitors().getStats()[0].getMax());
			assertNotNull(written.monitorMem.getMonitors().getStats()[0]);
		}
	}

	/** the load taken from DiskInfo's uptime line is the OS's one-minute load */
	@Test
	public void loadFromTheOs() throws Exception {
		String[] up = UpTimeProc.runUpTimeExec(true);
		// The first field of /proc/loadavg is the one-minute load average, so this test needs
		// Linux; 0.5 allows for the load moving between the two reads.
		float osLoad = Float.parseFloat(new String(Files.readAllBytes(Paths.get("/proc/loadavg"))).split(" ")[0]);
		assertEquals(osLoad, Float.parseFloat(up[1]), 0.5f);
	}
}
