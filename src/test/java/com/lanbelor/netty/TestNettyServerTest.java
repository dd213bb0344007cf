/*
 * Starts the server through TestNettyServer.main with the shipped echo.xml maps moved to a free
 * port, and drives it over one text connection: echo replies, hostname, two unbindServer and
 * bindServer cycles, a last unbind, then stopServers. The ProxyConfig and SpiritSysMonitorDir
 * properties are set before main, so both point into one fresh temp folder. ioWorkers and
 * assertPortOpen watch the server from outside, by thread names and by connection attempts.
 */
package com.lanbelor.netty;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.netty.server.NettyTestSupport;
import com.lanbelor.netty.server.NettyTestSupport.Client;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

public class TestNettyServerTest {

	/** main with the shipped maps (on a free port): echo, admin commands (unbindServer and bindServer at once twice, with no new worker threads, then unbindServer refuses connections), and stopServers closes the port */
	@Test
	public void echoAndAdminCommands() throws Exception {
		int port = NettyTestSupport.freePort();
		String maps = new String(Files.readAllBytes(new File("src/main/resources/netty/ProxyConfig/echo.xml").toPath()));
		File dir = NettyTestSupport.useMaps();
		// Only the text value="7001" is rewritten, so the shipped echo server listens on the free
		// port.
		Files.write(new File(dir, "maps.xml").toPath(), maps.replace("value=\"7001\"", "value=\"" + port + "\"").getBytes());
		System.setProperty("SpiritSysMonitorDir", new File(dir, "sysMonitor").getPath());

		TestNettyServer.main(new String[0]);

		try (Client c = new Client(port)) {
			c.send("echome");
			assertTrue(c.readUntil("echo everything", 5000).contains("Hello from 'SNettySrv'"));
			c.send("hello netty");
			assertTrue(c.readUntil("ECHO :hello netty", 5000).endsWith("ECHO :hello netty"));
			c.send("hostname");
			assertTrue(c.readUntil("127.0.0.1:" + port, 5000).endsWith("127.0.0.1:" + port));
			// Baseline taken after the first bind and compared after both rebind cycles.
			long workers = ioWorkers();
			for (int i = 0; i < 2; i++) {
				c.send("unbindServer");
				c.readUntil("will unbindServer", 5000);
				// read once unbindServer has returned, when the port is free: bound again at once, with no connection in between
				c.send("bindServer");
				c.readUntil("will bindServer", 5000);
				// Polled, so a bind that completes just after its reply still passes; the second
				// client then checks that the rebound server greets new connections.
				assertPortOpen(port, true);
				try (Client n = new Client(port)) {
					n.send("echome");
					assertTrue(n.readUntil("echo everything", 5000).contains("Hello from 'SNettySrv'"));
				}
			}
			// a bind reuses the worker threads of the first one
			assertTrue(ioWorkers() <= workers);
			c.send("unbindServer");
			c.readUntil("will unbindServer", 5000);
			c.readUntil("server now", 5000);
			// commands of one connection run in turn: the answer to hostname comes when unbindServer has returned
			c.send("hostname");
			assertTrue(c.readUntil("127.0.0.1:" + port, 5000).endsWith("127.0.0.1:" + port));
			// Only ConnectException counts as refused; any other IOException propagates and fails
			// the test.
			try (Socket s = new Socket("127.0.0.1", port)) {
				fail("port " + port + " still accepts after unbindServer");
			} catch (ConnectException refused) {
			}
			c.send("stopServers");
			assertTrue(c.readUntil("will stopServers", 5000).endsWith("will stopServers"));
		}
		assertPortOpen(port, false);
	}

	private static long ioWorkers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("New I/O worker")).count();
	}

	/**
	 * Tries every 100 ms for up to 5 s and returns on the first connect when open is true, or on
	 * the first refusal when it is false; a probe that connects is closed at once.
	 */
	private static void assertPortOpen(int port, boolean open) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				if (open) {
					return;
				}
			} catch (ConnectException e) {
				if (!open) {
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("port " + port + (open ? " not open" : " still open"));
	}
}
