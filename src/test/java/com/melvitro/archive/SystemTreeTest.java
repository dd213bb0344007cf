/*
 * Checks two parts of the system setup: SystemTest creating and then removing a set of test
 * systems, and VHMCallBack trying each real host behind a virtual host name in turn. setUp writes
 * a config folder mapping the virtual host archive to node-a and node-b and points ArchiveConfig
 * at it.
 */
package com.melvitro.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lanbelor.system.SpiritSysManag;
import com.lanbelor.system.SystemTest;
import com.lanbelor.vhost.manag.VHMCallBack;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SystemTreeTest {

	private final ArchiveLogMessage log = new ArchiveLogMessage(new Action("test"), "SystemTreeTest");

	@BeforeClass
	public static void setUp() throws Exception {
		File dir = Files.createTempDirectory("ArchiveConfig").toFile();
		Files.write(new File(dir, "vhosts.xml").toPath(),
				"<codeMaps><codeMap name=\"VirtualHosts\"><item key=\"archive\" value=\"node-a, node-b\"/></codeMap></codeMaps>".getBytes());
		System.setProperty("ArchiveConfig", dir.getPath());
	}

	@AfterClass
	public static void tearDown() {
		System.clearProperty("ArchiveConfig");
	}

	@Test
	public void testSystemsAreCreatedAndRemoved() throws Exception {
		SystemTest.createTestSystems(log, "TREE_OS_1", "TREE_AGG", "TREE-1", "PI-TREE-1", "XDS-TREE-1", "os-tree-1", "ON_SITE", false);
		assertEquals("os-tree-1", SpiritSysManag.getInstance().getSystem("TREE_OS_1").getHost());
		// The same call with the last argument true removes the system again.
		SystemTest.createTestSystems(log, "TREE_OS_1", "TREE_AGG", "TREE-1", "PI-TREE-1", "XDS-TREE-1", "os-tree-1", "ON_SITE", true);
		assertNull(SpiritSysManag.getInstance().getSystem("TREE_OS_1"));
	}

	@Test
	public void connectFailsOverToTheNextRealHostAndRetries() throws Exception {
		final List<String> tried = new ArrayList<String>();
		VHMCallBack<String> cb = new VHMCallBack<String>(2, 500) {
			protected String yourConnect(String hostName, int suggestedTimeOut) throws Exception {
				tried.add(hostName);
				// node-a always fails, and every attempt fails once more than four names are in
				// the list.
				if (hostName.equals("node-a") || tried.size() > 4)
					throw new Exception("down");
				return hostName;
			}
		};
		// node-a fails and the call moves on to node-b, which answers.
		assertEquals("node-b", cb.connect("test", "t1", "archive"));
		assertEquals("[node-a, node-b]", tried.toString());
		// The extra entry brings the list to 3, so the next node-a makes 4 and fails by name and
		// the next node-b makes 5 and fails by count; without it node-b would be the fourth entry
		// and answer.
		tried.add("all down");
		try {
			cb.connect("test", "t2", "archive");
			fail();
		} catch (Exception expected) {
		}
		// 7 minus the 3 entries before gives four failed attempts in the second connect before it
		// throws.
		assertEquals(7, tried.size());
	}
}
