/*
 * Runs an echo server whose GateThrottle map allows one concurrent connection, and checks that a
 * second client, though its TCP connect succeeds, gets its greeting only after the first one
 * closes.
 */
package com.lanbelor.netty.server;

import static com.lanbelor.netty.server.NettyTestSupport.echoServer;
import static com.lanbelor.netty.server.NettyTestSupport.map;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelor.netty.TestNettyServer;
import com.lanbelor.netty.server.NettyTestSupport.Client;

import org.junit.Test;

public class ThrottleTest {

	/** with a limit of one connection a second client is not served until the first one leaves */
	@Test
	public void connectionOverLimitWaits() throws Exception {
		int port = NettyTestSupport.freePort();
		NettyTestSupport.useMaps(echoServer("Gate", port, "throttleCfg", "GateThrottle"), map("GateThrottle", "concurrentConnectionLimit", 1));
		TestNettyServer srv = NettyTestSupport.start();
		try (Client first = new Client(port); Client second = new Client(port)) {
			first.send("echome");
			assertTrue(first.readUntil("echo everything", 5000).contains("Hello from"));
			second.send("echome");
			// 1.5 s without a greeting is taken as the second client being held back.
			assertFalse(second.readUntil("Hello from", 1500).contains("Hello from"));
			// Closing here frees the only slot; the later close by try-with-resources has no
			// further effect on the closed socket.
			first.close();
			assertTrue(second.readUntil("Hello from", 5000).contains("Hello from"));
		} finally {
			srv.stopServers(true);
		}
	}
}
