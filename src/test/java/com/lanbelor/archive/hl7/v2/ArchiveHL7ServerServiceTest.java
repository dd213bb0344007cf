/*
 * Runs the archive HL7 service against an in-memory H2 database and the LDAP fixture. One test
 * plays a scripted patient history through it, because each step depends on the rows the step
 * before left. Messages are built from small ER7 helpers and each is sent over a new HAPI
 * connection. Only MSA-1 of each reply is kept, and the tables are read back as text joined with
 * pipes.
 */
package com.lanbelor.archive.hl7.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.configuration.hl7.dataobjects.HL7Device;
import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;
import com.lanbelor.configuration.hl7.manager.HL7DeviceManager;
import com.lanbelor.ehr.base.EhrBaseFixture;

import java.net.ServerSocket;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The archive's HL7 server, configured in the in-memory LDAP on a free port, writing registrations,
 * orders, updates and merges sent with HAPI's client to the archive tables (H2).
 */
public class ArchiveHL7ServerServiceTest
{
	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database until the JVM ends, so the test's
	 * connection and the service see the same data.
	 */
	private static final String				DB	= "jdbc:h2:mem:archivehl7;DB_CLOSE_DELAY=-1";
	private static final HapiContext		ctx	= new DefaultHapiContext();
	private static ArchiveHL7ServerService	service;
	private static java.sql.Connection		db;
	private static int						port;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		// The service finds the same database URL through this property, which must be set before
		// it starts.
		System.setProperty("ArchiveDB", DB);
		db = DriverManager.getConnection(DB);
		// Line comments are stripped before the whole schema script runs as one execute call.
		db.createStatement().execute(new String(ArchiveHL7ServerServiceTest.class.getResourceAsStream("/archive/archive.sql").readAllBytes()).replaceAll("--[^\n]*", ""));
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		// The default device supplies the name and message types; only the connection and the
		// version are replaced for the test.
		HL7Device device = new ArchiveHL7ServerService().getDefaults();
		HL7Device test = new HL7Device(device.getName(), "test");
		test.addNetworkConnection(new HL7NetworkConnection("SpiritArchiveHl7Connection", "localhost", port));
		test.setHL7Version(new String[] { "2.5" });
		test.setHL7MessageTypes(device.getHL7MessageTypes());
		new HL7DeviceManager().addDevice(test, false);
		service = new ArchiveHL7ServerService();
		service.startService();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		service.stopService();
		db.close();
	}

	private static String send(String er7) throws Exception
	{
		Connection c = ctx.newClient("localhost", port, false);
		try
		{
			return new Terser(c.getInitiator().sendAndReceive(ctx.getPipeParser().parse(er7))).get("/MSA-1");
		}
		finally
		{
			c.close();
		}
	}

	private static String row(String sql) throws Exception
	{
		ResultSet rs = db.createStatement().executeQuery(sql);
		StringBuilder s = new StringBuilder();
		while (rs.next())
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				s.append(s.length() > 0 ? "|" : "").append(rs.getString(i));
		return s.toString();
	}

	private static String msh(String type, String id)
	{
		return "MSH|^~\\&|HIS|HOSP|ARCHIVE|ARCH|20240101120000||" + type + "|" + id + "|P|2.5\r";
	}

	private static String pid(String id, String name)
	{
		return "PID|1||" + id + "^^^HOSP||" + name + "||19700101|M\r";
	}

	/**
	 * Example: orm("O1","4711","NW","P1",uid) gives ORC-1 NW, placer P1, filler FP1, CT^CT Head in
	 * OBR-4, ACC-P1 in OBR-18 and the study UID in ZDS-1.
	 */
	private static String orm(String id, String patient, String control, String placer, String studyUid)
	{
		return msh("ORM^O01^ORM_O01", id) + pid(patient, "Doe^John") + "ORC|" + control + "|" + placer + "|F" + placer + "\r"
				+ "OBR|1|" + placer + "|F" + placer + "|CT^CT Head" + "||||||||||||||ACC-" + placer + "\rZDS|" + studyUid + "^ARCH^Application^DICOM\r";
	}

	@Test
	public void registrationsOrdersUpdatesAndMergesReachTheArchiveTables() throws Exception
	{
		assertEquals("AA", send(msh("ADT^A01^ADT_A01", "A1") + "EVN|A01\r" + pid("4711", "Doe^John") + "PV1|1|I\r"));
		assertEquals("4711|HOSP|Doe^John|19700101|M", row("select pat_id, pat_id_issuer, pat_name, pat_birthdate, pat_sex from patient"));

		assertEquals("AA", send(orm("O1", "4711", "NW", "P1", "1.2.3.4.5.6")));
		// The order row takes its status from ORC-1, the procedure text from the second component
		// of OBR-4 and the study UID from ZDS.
		assertEquals("NW|FP1|ACC-P1|CT Head|1.2.3.4.5.6", row("select order_status, filler_order_no, accession_no, proc_desc, study_iuid from archive_order"));
		assertEquals("AA", send(orm("O2", "4711", "CA", "P1", "1.2.3.4.5.6")));
		// A CA for the same placer number must update the one row, since a second row would make
		// this query return two values.
		assertEquals("the order's cancel changes it", "CA", row("select order_status from archive_order"));
		// The order also created a study for the patient, carrying the accession number.
		assertEquals("1.2.3.4.5.6|ACC-P1", row("select s.study_iuid, s.accession_no from study s join patient p on s.patient_fk = p.pk where p.pat_id = '4711'"));

		assertEquals("AA", send(msh("ADT^A08^ADT_A01", "A2") + "EVN|A08\r" + pid("4711", "Doe^Jane") + "PV1|1|I\r"));
		// A08 changes the name of the patient with the same ID.
		assertEquals("Doe^Jane", row("select pat_name from patient where pat_id = '4711'"));

		// An order for the new ID 0815 creates that patient with its own study and order, ready to
		// be merged.
		assertEquals("AA", send(orm("O3", "0815", "NW", "P2", "1.2.3.4.5.7")));
		// A40 merges the patient in MRG-1, 0815, into the PID patient 4711.
		assertEquals("AA", send(msh("ADT^A40^ADT_A39", "A3") + "EVN|A40\r" + pid("4711", "Doe^Jane") + "MRG|0815^^^HOSP\r"));
		assertEquals("the prior patient is gone", "4711", row("select pat_id from patient"));
		// Both queries are ordered, so the joined text is fixed: study UIDs first, then placer
		// numbers.
		assertEquals("its study and order moved", "1.2.3.4.5.6|1.2.3.4.5.7|P1|P2", row("select s.study_iuid from study s join patient p on s.patient_fk = p.pk order by 1")
				+ "|" + row("select o.placer_order_no from archive_order o join patient p on o.patient_fk = p.pk order by 1"));

		// With the placer number already empty, replacing |F by | also empties the filler number
		// in ORC-3 and OBR-3, since no other |F occurs in the message. The order then has no
		// number at all.
		assertFalse("an order without order number is refused", "AA".equals(send(orm("O4", "4711", "NW", "", "1.2.3.4.5.8").replace("|F", "|"))));
	}
}
