/*
 * Drives ForwardGroupHandle against an in-memory H2 archive database and a local HTTP server that
 * records every request it gets. setUp runs the schema script, starts the server and writes a
 * config folder whose FQ_NOTIFY_GR code map turns the notifier on and points it at the server. The
 * tests insert forward orders with order, hand them to a handle, and read back each row's status
 * and data file with row.
 */
package com.melvitro.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;
import com.melvitro.forward.main.ForwardGroup;
import com.melvitro.forward.main.ForwardGroupHandle;
import com.melvitro.forward.main.ForwardObj;
import com.melvitro.log.base.Action;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ForwardGroupHandleTest {

	private static Connection db;

	private static HttpServer server;

	private static final List<String> puts = new ArrayList<String>();

	private final ArchiveLogMessage log = new ArchiveLogMessage(new Action("test"), "ForwardGroupHandleTest");

	@BeforeClass
	public static void setUp() throws Exception {
		// The code under test opens the database through the ArchiveDB property; DB_CLOSE_DELAY=-1
		// keeps the in-memory database alive across connections, so it sees the tables created
		// here.
		System.setProperty("ArchiveDB", "jdbc:h2:mem:forward;DB_CLOSE_DELAY=-1");
		db = DriverManager.getConnection("jdbc:h2:mem:forward;DB_CLOSE_DELAY=-1");
		InputStream in = ForwardGroupHandleTest.class.getResourceAsStream("/archive/archive.sql");
		// Line comments are stripped before the whole script runs in one execute call.
		db.createStatement().execute(new String(in.readAllBytes()).replaceAll("--[^\n]*", ""));

		// Port 0 lets the system pick a free port, which is then written into the config file.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fq", ex -> {
			puts.add(ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes()));
			// A length of -1 sends the 200 without a body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		File dir = Files.createTempDirectory("ArchiveConfig").toFile();
		Files.write(new File(dir, "fq.xml").toPath(), ("<codeMaps><codeMap name=\"FQ_NOTIFY_GR\"><item key=\"useNotifier\" value=\"true\"/>"
				+ "<item key=\"notifierEndpoint\" value=\"http://127.0.0.1:" + server.getAddress().getPort() + "/fq\"/></codeMap></codeMaps>").getBytes());
		System.setProperty("ArchiveConfig", dir.getPath());
	}

	@AfterClass
	public static void tearDown() throws Exception {
		server.stop(0);
		db.close();
		System.clearProperty("ArchiveConfig");
	}

	/**
	 * Inserts one CREATED order through DtoConnect, which is created before the insert and removed
	 * after; the returned DTO carries the pk that row reads.
	 */
	private ForwardDto order(String group, String type, String dest, String dataFile) throws Exception {
		ForwardDto dto = new ForwardDto();
		dto.setOrderStatus("CREATED");
		dto.setForwardType(type);
		dto.setForwardGroup(group);
		dto.setDestination(dest);
		dto.setDataFile(dataFile.getBytes());
		dto.setCreationDateTime(ForwardDto.getNextCreationTimeMillis());
		Vector v = new Vector();
		v.add(new ForwardDtoHandle());
		DtoConnect connect = new DtoConnect();
		connect.create();
		connect.insert(dto, v);
		connect.remove();
		return dto;
	}

	private String row(ForwardDto dto) throws Exception {
		ResultSet rs = db.createStatement().executeQuery("select order_status, data_file from forward_order where pk = " + dto.getPk());
		// Gives the status and data file joined by a space, or deleted when the row is gone.
		return rs.next() ? rs.getString(1) + " " + new String(rs.getBytes(2)) : "deleted";
	}

	@Test
	public void ordersAreDeduplicatedBatchedAndFinished() throws Exception {
		ForwardDto a = order("FW_GR", "IMG_FORWARD", "DEST_1", "i1,i2,");
		ForwardDto b = order("FW_GR", "IMG_FORWARD", "DEST_1", "i2,i3,");
		ForwardDto c = order("FW_GR", "IMG_FORWARD", "DEST_1", "i1,");
		ForwardDto d = order("FW_GR", "IMG_FORWARD", "DEST_2", "i9,");
		ForwardGroupHandle handle = new ForwardGroupHandle(null, new ForwardGroup("FW_GR", false), "FW_GR", log);

		// c's only instance i1 is already in a, so c is deleted; b keeps only i3 since i2 is in a;
		// d goes to another destination and is left whole.
		assertEquals(1, handle.addAll(new ArrayList(Arrays.asList(a, b, c, d))));
		assertEquals("PREPARED i1,i2,", row(a));
		assertEquals("PREPARED i3,", row(b));
		assertEquals("deleted", row(c));

		ArrayList next = handle.getNextOrders();
		assertEquals(2, next.size());
		ForwardObj first = (ForwardObj) next.get(0);
		assertSame(a, first.getDto());
		handle.orderStart(first);
		assertEquals("STARTED i1,i2,", row(a));
		// Finishing deletes a's row, and b becomes the first of the next orders.
		handle.orderFinished(first);
		assertEquals("deleted", row(a));
		assertSame(b, ((ForwardObj) handle.getNextOrders().get(0)).getDto());

		// an instance of a finished order goes out again with a later order
		ForwardDto again = order("FW_GR", "IMG_FORWARD", "DEST_1", "i1,");
		assertEquals(0, handle.addAll(new ArrayList(Arrays.asList(again))));
		assertEquals("PREPARED i1,", row(again));
	}

	@Test
	public void orderStatesAreSentToTheNotifierAndStoppedGroupsRefuseOrders() throws Exception {
		ForwardDto e = order("NOTIFY_GR", "HL7_FORWARD", "DEST_3", "");
		// This property value is what the notifier request carries as its id.
		e.setProp("CLEARING_TABLE_PK", "77");
		ForwardGroup gr = new ForwardGroup("NOTIFY_GR", true);
		ForwardGroupHandle handle = new ForwardGroupHandle(null, gr, "NOTIFY_GR", log);
		handle.addAll(new ArrayList(Arrays.asList(e)));
		ForwardObj obj = (ForwardObj) handle.getNextOrders().get(0);
		// Earlier requests are cleared so only those from start and stop are counted.
		puts.clear();
		handle.orderStart(obj);
		handle.orderStopped(obj);
		// The data file is empty, hence the trailing space.
		assertEquals("STOPPED ", row(e));
		assertEquals(2, puts.size());
		// substring(4) skips the method name PUT and its space, leaving the JSON body.
		JSONObject json = new JSONObject(puts.get(1).substring(4));
		assertEquals("PUT", puts.get(0).substring(0, 3));
		assertEquals("77", json.get("id"));
		assertEquals(8, json.get("state"));

		// Once the group is stopped, addAll must throw.
		handle.stopForwardGroup();
		try {
			handle.addAll(new ArrayList(Arrays.asList(e)));
			fail();
		} catch (Exception expected) {
		}
	}
}
