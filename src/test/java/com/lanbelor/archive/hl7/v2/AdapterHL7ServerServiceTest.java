/*
 * Starts the LDAP fixture once, registers an HL7 device whose single connection points at a free
 * local port, and starts the service against it. Each test swaps the listener the service calls,
 * sends ER7 messages over a fresh HAPI client and checks the reply with a Terser. send always
 * dials the static port, so the reload test updates it after moving the service. The listener, the
 * received list and the running service carry over between tests.
 */
package com.lanbelor.archive.hl7.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.configuration.hl7.dataobjects.HL7Device;
import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;
import com.lanbelor.configuration.hl7.manager.HL7DeviceManager;
import com.lanbelor.ehr.base.EhrBaseFixture;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The adapter's HL7 server, configured in the in-memory LDAP on a free port, answering messages
 * sent with HAPI's client.
 */
public class AdapterHL7ServerServiceTest
{
	private static AdapterHL7ServerService	service;
	private static final HapiContext		ctx		= new DefaultHapiContext();
	/**
	 * Filled by the accepting listener; static and never cleared, so entries pile up across tests.
	 */
	private static final List<String>		received	= new ArrayList<String>();
	private static int						port;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		// A port is found by binding port 0 and closing the socket; the service is then configured
		// to listen on it.
		port = freePort();
		HL7Device device = new HL7Device("SpiritAdapterSource", "test");
		device.addNetworkConnection(new HL7NetworkConnection("SpiritAdapterHl7Connection", "localhost", port));
		device.setHL7Version(new String[] { "2.5" });
		// Only these types are configured, which is why the A08 message in a later test counts as
		// unconfigured.
		device.setHL7MessageTypes(new String[] { "ADT_A01", "QBP_Q22" });
		// The device is stored before the service is created and started; a later change needs
		// reloadConfiguration, as the reload test shows.
		new HL7DeviceManager().addDevice(device, false);
		service = new AdapterHL7ServerService();
		service.startService();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		service.stopService();
	}

	private static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	private static Message send(String er7) throws Exception
	{
		// A new connection per message, closed in finally, so one failed exchange does not disturb
		// the next.
		Connection c = ctx.newClient("localhost", port, false);
		try
		{
			return c.getInitiator().sendAndReceive(ctx.getPipeParser().parse(er7));
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Segments end in carriage returns as ER7 needs. Its control ID ADT1 is expected back in
	 * MSA-2.
	 */
	private static final String	ADT	= "MSH|^~\\&|HIS|HOSP|ADAPTER|ARCH|20240101120000||ADT^A01^ADT_A01|ADT1|P|2.5\r"
										+ "EVN|A01|20240101120000\rPID|1||4711^^^HOSP||Doe^John||19700101|M\rPV1|1|I\r";

	private static final String	QBP	= "MSH|^~\\&|PDQC|HOSP|ADAPTER|ARCH|20240101120000||QBP^Q22^QBP_Q21|Q1|P|2.5\r"
										+ "QPD|IHE PDQ Query|TAG42|@PID.5.1^Doe\rRCP|I|10^RD\r";

	/**
	 * Throws for every message so the tests drive the service's error paths.
	 */
	private static final Hl7AdapterListener	REFUSING	= new Hl7AdapterListener()
															{
																public Message processMessage(Message in, String connCN, String msgType, ArchiveLogMessage log, boolean server) throws Exception
																{
																	throw new Exception("refused");
																}
															};

	@Test
	public void acceptedMessageGetsAckFromTheListenersNullReply() throws Exception
	{
		service.setListener(new Hl7AdapterListener()
		{
			public Message processMessage(Message in, String connCN, String msgType, ArchiveLogMessage log, boolean server)
			{
				// connCN is the connection name from the device and msgType is type and trigger
				// joined by an underscore, as the assertion below expects.
				received.add(connCN + " " + msgType);
				// With a null reply the service builds the acknowledgement itself, expected to be
				// AA.
				return null;
			}
		});
		Terser ack = new Terser(send(ADT));
		assertEquals("AA", ack.get("/MSA-1"));
		assertEquals("ADT1", ack.get("/MSA-2"));
		assertTrue(received.contains("SpiritAdapterHl7Connection ADT_A01"));
		assertTrue(service.isRunning());
	}

	@Test
	public void failingPdqQueryIsAnsweredWithAnErrorRsp() throws Exception
	{
		service.setListener(REFUSING);
		Message rsp = send(QBP);
		Terser t = new Terser(rsp);
		// The failure is answered with RSP^K22 sent back to MSH-3's PDQC. It carries AE in MSA-1
		// and QAK-2, and ERR-8 holds the configured type and the listener's exception text. The
		// query tag and parameter are echoed.
		assertEquals("RSP", t.get("/MSH-9-1"));
		assertEquals("K22", t.get("/MSH-9-2"));
		assertEquals("PDQC", t.get("/MSH-5"));
		assertEquals("AE", t.get("/MSA-1"));
		assertEquals("Q1", t.get("/MSA-2"));
		assertTrue(t.get("/ERR-8"), t.get("/ERR-8").equals("QBP_Q22-ERR:refused"));
		assertEquals("TAG42", t.get("/QAK-1"));
		assertEquals("AE", t.get("/QAK-2"));
		assertEquals("@PID.5.1", t.get("/QPD-3-1"));
	}

	@Test
	public void otherFailuresAndUnconfiguredTypesGetAnErrorAck() throws Exception
	{
		service.setListener(REFUSING);
		// Only "not AA" is asserted, so AE and AR both pass.
		assertFalse("AA".equals(new Terser(send(ADT)).get("/MSA-1")));
		// A08 is not a configured type, but the refusing listener is still set, so this only shows
		// the reply isn't AA.
		String a08 = ADT.replace("ADT^A01^ADT_A01", "ADT^A08^ADT_A01");
		assertFalse("AA".equals(new Terser(send(a08)).get("/MSA-1")));
	}

	@Test
	public void reloadListensOnTheNewlyConfiguredPort() throws Exception
	{
		// The port stored in the directory must still be the one from start before it is moved.
		HL7DeviceManager manager = service.getManager();
		HL7Device device = manager.getDeviceForName("SpiritAdapterSource");
		assertEquals(port, device.getNetworkConnections()[0].getPort());
		int newPort = freePort();
		HL7Device moved = new HL7Device("SpiritAdapterSource", "test");
		moved.addNetworkConnection(new HL7NetworkConnection("SpiritAdapterHl7Connection", "localhost", newPort));
		moved.setHL7Version(device.getHL7Version());
		moved.setHL7MessageTypes(device.getHL7MessageTypes());
		// Storing a device of the same name with a new connection is what reloadConfiguration is
		// expected to pick up.
		manager.addDevice(moved, false);
		service.reloadConfiguration();
		// send dials this field, so it must follow the move, and any test that runs afterwards
		// uses the new port as well.
		port = newPort;
		service.setListener(REFUSING);
		// An RSP reply shows the service now answers on the new port.
		assertEquals("RSP", new Terser(send(QBP)).get("/MSH-9-1"));
	}
}
