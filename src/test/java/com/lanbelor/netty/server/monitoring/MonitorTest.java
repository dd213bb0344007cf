/*
 * Starts an echo server through NettyTestSupport with extra config maps that name monitor
 * implementations, then checks that server events reach an outside sink: captured log4j output, an
 * snmp4j manager listening for traps, or a syslog4j UDP server. All maps are registered with
 * useMaps before start, and each test stops the servers in a finally block. The SNMP and syslog
 * tests poll a synchronized list every 50 ms up to 100 times, which gives about the same 5 seconds
 * as the waitFor timeouts.
 */
package com.lanbelor.netty.server.monitoring;

import static com.lanbelor.netty.server.NettyTestSupport.echoServer;
import static com.lanbelor.netty.server.NettyTestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.netty.TestNettyServer;
import com.lanbelor.netty.server.NettyTestSupport;
import com.lanbelor.netty.server.NettyTestSupport.Client;
import com.lanbelor.netty.server.NettyTestSupport.LogCapture;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.productivity.java.syslog4j.server.SyslogServer;
import org.productivity.java.syslog4j.server.SyslogServerIF;
import org.productivity.java.syslog4j.server.impl.net.udp.UDPNetSyslogServerConfig;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class MonitorTest {

	/**
	 * Package prefix that turns simple class names into the implClass values of the three log4j
	 * monitor maps.
	 */
	private static final String LOG4J = "com.lanbelor.netty.server.monitoring.log4j.";

	/** start, connection and read-timeout events reach the log4j monitors */
	@Test
	public void eventsReachLog4j() throws Exception {
		int port = NettyTestSupport.freePort();
		// The defaultReadWriteTimout of 300 is kept short so that the idle client below produces
		// the readWriteTimeOut event within the 5 second wait.
		NettyTestSupport.useMaps(echoServer("Logged", port, "defaultReadWriteTimout", 300),
				map("L_StartStopMonitor", "implClass", LOG4J + "StartStopMonitorLog4J"),
				map("L_ConnectionMonitor", "implClass", LOG4J + "ConnectionMonitorLog4J"),
				map("L_InOutBoundErrorMonitor", "implClass", LOG4J + "InOutBoundErrorMonitorLog4J"));
		// The capture is opened before start so that the serverBind line, logged during startup,
		// is not missed.
		try (LogCapture log = new LogCapture()) {
			TestNettyServer srv = NettyTestSupport.start();
			try (Client c = new Client(port)) {
				assertNotNull(log.waitFor(5000, "serverBind :", "name :Logged"));
				assertNotNull(log.waitFor(5000, "<<Logged>> inboundChannelOpen FROM"));
				assertNotNull(log.waitFor(5000, "readWriteTimeOut LOCAL :/127.0.0.1:" + port));
			} finally {
				srv.stopServers(true);
			}
			// Checked only after stopServers, because unbinding happens on stop.
			assertNotNull(log.waitFor(5000, "serverUnbind :", "name :Logged"));
		}
	}

	/** a configured trap ID sends a v2c trap to an snmp4j receiver */
	@Test
	public void trapReachesSnmpManager() throws Exception {
		// The responder thread adds PDUs while the test thread iterates, so the list is
		// synchronized and iteration also locks on it.
		List<PDU> traps = Collections.synchronizedList(new ArrayList<PDU>());
		// Port 0 lets the OS choose a free port, and the real port is read back through
		// getListenAddress to build protUrlPort.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		Snmp manager = new Snmp(transport);
		manager.addCommandResponder(e -> traps.add(e.getPDU()));
		manager.listen();
		int port = NettyTestSupport.freePort();
		// With enterpriseOid 1.3.6.1.4.1.99999 and TrapID_serverBind 7, the asserts expect trap
		// OID 1.3.6.1.4.1.99999.7, the event name in binding .7.0 and a value starting with
		// "Trapped@" in .7.1, all sent to the Manager map's address as version 2.
		NettyTestSupport.useMaps(echoServer("Trapped", port),
				map("Snmp_StartStopMonitor", "implClass", "com.lanbelor.netty.server.monitoring.snmp.SNMPMonitor", "TrapID_serverBind", 7, "snmpCfg", "Manager"),
				map("Manager", "enterpriseOid", "1.3.6.1.4.1.99999", "protUrlPort", "udp:127.0.0.1/" + transport.getListenAddress().getPort(), "version", 2));
		// Taken before start, so the trap's uptime can never honestly exceed the elapsed time.
		long started = System.currentTimeMillis();
		TestNettyServer srv = NettyTestSupport.start();
		try {
			PDU trap = null;
			for (int i = 0; i < 100 && trap == null; i++) {
				Thread.sleep(50);
				synchronized (traps) {
					for (PDU p : traps) {
						if ("serverBind".equals(value(p, "1.3.6.1.4.1.99999.7.0"))) {
							trap = p;
						}
					}
				}
			}
			assertNotNull(trap);
			assertEquals(SnmpConstants.sysUpTime, trap.get(0).getOid());
			// in hundredths of a second
			assertTrue(trap.get(0).getVariable().toLong() * 10 <= System.currentTimeMillis() - started);
			assertEquals(SnmpConstants.snmpTrapOID, trap.get(1).getOid());
			assertEquals(new OID("1.3.6.1.4.1.99999.7"), trap.getVariable(SnmpConstants.snmpTrapOID));
			assertTrue(value(trap, "1.3.6.1.4.1.99999.7.1").startsWith("Trapped@"));
		} finally {
			srv.stopServers(true);
			manager.close();
		}
	}

	/**
	 * Gives null when the OID is absent, so the equals check in the polling loop just fails
	 * instead of throwing.
	 */
	private static String value(PDU p, String oid) {
		return p.getVariable(new OID(oid)) != null ? p.getVariable(new OID(oid)).toString() : null;
	}

	/** the SNMPReceiver that a *_SNMPReceiver map starts logs what reaches it */
	@Test
	public void snmpReceiverLogsTraps() throws Exception {
		int port = NettyTestSupport.freePort();
		int snmpPort;
		// The socket is bound to port 0 only to learn a free port number and is closed at once so
		// the receiver can bind that port.
		try (DatagramSocket s = new DatagramSocket(0)) {
			snmpPort = s.getLocalPort();
		}
		NettyTestSupport.useMaps(echoServer("Receiving", port), map("Main_SNMPReceiver", "protUrlPort", "udp:127.0.0.1/" + snmpPort, "threads", 2));
		try (LogCapture log = new LogCapture()) {
			TestNettyServer srv = NettyTestSupport.start();
			Snmp agent = new Snmp(new DefaultUdpTransportMapping());
			try {
				PDU pdu = new PDU();
				pdu.setType(PDU.NOTIFICATION);
				pdu.add(new VariableBinding(new OID("1.3.6.1.4.1.99999.1"), new OctetString("disk full")));
				// The receiver is reached as community "public", version 2c.
				CommunityTarget target = new CommunityTarget(GenericAddress.parse("udp:127.0.0.1/" + snmpPort), new OctetString("public"));
				target.setVersion(SnmpConstants.version2c);
				agent.notify(pdu, target);
				// The receiver is expected to log "processPdu Vars" with each binding written as
				// "oid = value".
				assertNotNull(log.waitFor(5000, "processPdu Vars", "1.3.6.1.4.1.99999.1 = disk full"));
			} finally {
				agent.close();
				srv.stopServers(true);
			}
		}
	}

	/** connection events go to a syslog4j server at their configured level */
	@Test
	public void eventsReachSyslog() throws Exception {
		int syslogPort;
		try (DatagramSocket s = new DatagramSocket(0)) {
			syslogPort = s.getLocalPort();
		}
		List<String> received = Collections.synchronizedList(new ArrayList<String>());
		UDPNetSyslogServerConfig cfg = new UDPNetSyslogServerConfig("127.0.0.1", syslogPort);
		// Each event is stored as its numeric level, a space, and its message, which is the format
		// the startsWith check below relies on.
		cfg.addEventHandler((server, event) -> received.add(event.getLevel() + " " + event.getMessage()));
		SyslogServerIF syslogd = SyslogServer.createThreadedInstance("netty-test", cfg);
		int port = NettyTestSupport.freePort();
		NettyTestSupport.useMaps(echoServer("Syslogged", port),
				map("Sys_ConnectionMonitor", "implClass", "com.lanbelor.netty.server.monitoring.syslog.SysLogMonitor", "LEVEL_inboundChannelOpen", "WARN", "threshold", "INFO",
						"sysLogCfg", "Syslogd"),
				map("Syslogd", "host", "127.0.0.1", "port", syslogPort));
		TestNettyServer srv = NettyTestSupport.start();
		try (Client c = new Client(port)) {
			String open = null;
			for (int i = 0; i < 100 && open == null; i++) {
				Thread.sleep(50);
				synchronized (received) {
					for (String m : received) {
						open = m.contains("<inboundChannelOpen> Syslogged@") ? m : open;
					}
				}
			}
			assertNotNull(received.toString(), open);
			// Syslog severity 4 is warning, so this shows that LEVEL_inboundChannelOpen WARN
			// overrode the default level.
			assertTrue(open, open.startsWith("4 "));
		} finally {
			srv.stopServers(true);
			syslogd.shutdown();
		}
		// Runs after the client closed and the syslog server shut down, and requires that no close
		// event for this server was delivered.
		for (String m : received) {
			assertTrue(m, !m.contains("<inboundChannelClosed> Syslogged@"));
		}
	}
}
