/*
 * Drives the SysMonitor singleton against a temporary config folder. The sysreport.xml that cfg
 * writes sets the limits, start and stop let the monitor sample for a short time, and writeToXml
 * renders what it holds under a SysReport element. Both system properties are set once before the
 * tests and cleared after them. Because the singleton outlives each test, every test first
 * rewrites the config with cfg to pin the limits it expects.
 */
package com.melvitro.notification.archive.sys.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SysMonitorTest {

	private static File dir;

	private final ArchiveLogMessage log = new ArchiveLogMessage(new Action("test"), "SysMonitorTest");

	@BeforeClass
	public static void setUp() throws Exception {
		dir = Files.createTempDirectory("ArchiveConfig").toFile();
		System.setProperty("ArchiveConfig", dir.getPath());
		System.setProperty("sysMonitorInfo", new File(dir, "sysMonitorInfo").getPath());
	}

	@AfterClass
	public static void tearDown() {
		System.clearProperty("ArchiveConfig");
		System.clearProperty("sysMonitorInfo");
	}

	/**
	 * The load limits sit far above any real load and the memory warning at 100 percent, so only
	 * memErrorPercentage decides the memory result. The modification time is set to stamp times 10
	 * seconds; for example, stamp 3 gives 30000 ms. Each call in the tests passes a new stamp, so
	 * every rewrite carries a different file time.
	 */
	private static void cfg(int memErrorPercentage, int stamp) throws Exception {
		File f = new File(dir, "sysreport.xml");
		Files.write(f.toPath(), ("<codeMaps><codeMap name=\"SystemReportDeviceCfg\">"
				+ "<item key=\"loadAvgWithSo\" value=\"true\"/><item key=\"loadErrorLimit\" value=\"100000\"/><item key=\"loadWarnLimit\" value=\"100000\"/>"
				+ "<item key=\"memWarnPercentage\" value=\"100\"/>"
				+ "<item key=\"memErrorPercentage\" value=\"" + memErrorPercentage + "\"/></codeMap></codeMaps>").getBytes());
		f.setLastModified(stamp * 10000L);
	}

	/**
	 * Builds a fresh document each time, asserts that writeToXml returns expected, and hands back
	 * the filled root for inspection.
	 */
	private Element report(boolean limitCheck, boolean expected) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("SysReport");
		assertEquals(expected, SysMonitor.getInstance().writeToXml(doc, root, limitCheck, log));
		return root;
	}

	@Test
	public void samplesAreReportedAndCached() throws Exception {
		cfg(100, 1);
		SysMonitor mon = SysMonitor.getInstance();
		mon.start(log, true, true);
		// Half a second of sampling. The assertions below expect at least the cache file and a
		// load value to exist afterwards.
		Thread.sleep(500);
		mon.stop(log);
		assertTrue(new File(dir, "sysMonitorInfo/SpiritSysMonitor.cache").isFile());
		assertTrue(mon.getLastLoad() >= 0);

		Element root = report(false, true);
		Element mem = (Element) root.getElementsByTagName("Memory").item(0);
		assertEquals("0", mem.getAttribute("limitReached"));
		assertTrue(mem.getElementsByTagName("MemPools").item(0).hasChildNodes());
		Element load = (Element) root.getElementsByTagName("Load").item(0);
		assertEquals("0", load.getAttribute("limitReached"));
		assertTrue(load.getAttribute("upTime").length() > 0);
	}

	@Test
	public void limitCheckReportsOnlyReachedErrorLimits() throws Exception {
		cfg(100, 2);
		// With the memory error limit at 100 nothing is reached, so limit-check mode writes no
		// element and returns false.
		assertFalse(report(true, false).hasChildNodes());
		// A limit of -1 percent lies below any usage. Memory must then report limitReached 2, the
		// level this test expects for an error limit.
		cfg(-1, 3);
		Element mem = (Element) report(true, true).getElementsByTagName("Memory").item(0);
		assertEquals("2", mem.getAttribute("limitReached"));
	}
}
