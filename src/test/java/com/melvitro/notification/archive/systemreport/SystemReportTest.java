/*
 * Runs the system-report pipeline against fakes set up once for the whole class. These are an
 * in-memory H2 database built from archive.sql, a GreenMail SMTP server, and a JDK HttpServer
 * acting as every remote node, which records each request URI. setUp writes sysreport.xml and
 * mail.xml into temporary folders and points the ArchiveConfig and GlobalConfig properties at
 * them, so the code under test reads these settings. All tests share the database and the request
 * list, so they look up rows by report name and clear the list where they count requests.
 */
package com.melvitro.notification.archive.systemreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanbelor.cfg.reload.define.ReloadStatus;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.Utilities;
import com.melvitro.dto.sysreport.SysReportDto;
import com.melvitro.log.base.Action;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SystemReportTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections. The code
	 * under test, which opens its own connections through the ArchiveDB property, therefore sees
	 * the same tables and rows.
	 */
	private static final String DB = "jdbc:h2:mem:sysreport;DB_CLOSE_DELAY=-1";

	private static Connection db;

	private static GreenMail smtp;

	private static HttpServer node;

	private static File dir;

	/**
	 * Every request URI the fake node receives, in order of arrival.
	 */
	private static final List<String> requests = new ArrayList<String>();

	private final ArchiveLogMessage log = new ArchiveLogMessage(new Action("test"), "SystemReportTest");

	/**
	 * Builds the body that a child node returns for a sysReport query. It is the compressed XML of
	 * a SysReport named ChildReport, preceded by that XML's length as a 15-character, space-padded
	 * decimal. For 300 compressed bytes, the first 15 bytes are twelve spaces followed by "300".
	 */
	private static byte[] childReport() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("SysReport");
		root.setAttribute("hostName", "child-host");
		root.setAttribute("dateMil", "1700000000000");
		Element settings = doc.createElement("SysReportSettings");
		settings.setAttribute("name", "ChildReport");
		settings.setAttribute("limitCheck", "false");
		root.appendChild(settings);
		doc.appendChild(root);
		byte[] xml = Utilities.compressXmlToByte(new ArchiveLogMessage(new Action("test"), "child"), doc);
		byte[] all = new byte[15 + xml.length];
		System.arraycopy(String.format("%15d", xml.length).getBytes(), 0, all, 0, 15);
		System.arraycopy(xml, 0, all, 15, xml.length);
		return all;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("ArchiveDB", DB);
		db = DriverManager.getConnection(DB);
		// The whole script runs in one execute call, after everything from each "--" to the end of
		// its line has been removed.
		db.createStatement().execute(new String(SystemReportTest.class.getResourceAsStream("/archive/archive.sql").readAllBytes()).replaceAll("--[^\n]*", ""));
		// One failed image forward order and one SEVERE ARCHIVE log event with an error text give
		// the count, FQ and log checks something to find. The log event is why LogReport is
		// expected to show errCnt 1.
		db.createStatement().execute("insert into forward_order (forward_group, forward_type, order_status, last_err, retry, inst_cnt, active) values ('GR_A', 'IMG_FORWARD', 'FAILED', 'no association', 1, 3, 1)");
		db.createStatement().execute("insert into log_event (log_level, message, action, device, event_time, host, err_msg) values ('SEVERE', 'store failed', 'CSTORE', 'ARCHIVE', current_timestamp, 'h1', 'disk full')");

		smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// The user and password match mailUser and mailPwd in mail.xml, and the address matches
		// its from value.
		smtp.setUser("reports@example.org", "reports", "pw");
		final byte[] report = childReport();
		// Port 0 lets the system pick a free port. The resulting URL goes into the config as
		// fqUrl, as the reload node and as the child's nodePort.
		node = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		node.createContext("/", ex -> {
			String q = ex.getRequestURI().toString();
			requests.add(q);
			// URIs containing sysReport/q get the child report. archive/version gets "5.0", which
			// the report is expected to carry as archiveVersion. Any other URI gets an empty body.
			byte[] body = q.contains("sysReport/q") ? report : q.contains("archive/version") ? "5.0".getBytes() : new byte[0];
			// A length of -1 tells HttpServer that no body follows; 0 would select chunked
			// encoding instead.
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		node.start();
		String url = "http://127.0.0.1:" + node.getAddress().getPort();

		dir = Files.createTempDirectory("sysreport").toFile();
		File cfg = new File(dir, "ArchiveConfig");
		cfg.mkdir();
		// The device map points fqUrl and the reload nodes at the fake node and stores PDFs under
		// dir/pdf. Daily_SystemReport sends its report to a mail address, the database, FQ node9
		// and a folder. The count check counts the single forward_order row against limit 1.
		// Load_SysReportNofification mails LoadTest reports from load level 2. Node1 is the only
		// child node, in group GR2.
		Files.write(new File(cfg, "sysreport.xml").toPath(), ("<codeMaps>"
				+ "<codeMap name=\"SystemReportDeviceCfg\"><item key=\"localServerGroup\" value=\"GR1\"/><item key=\"fqUrl\" value=\"" + url + "\"/>"
				+ "<item key=\"sysReportTmpSaveDir\" value=\"" + new File(dir, "pdf") + "\"/><item key=\"sysReportReloadNodes\" value=\"" + url + "\"/>"
				+ "<item key=\"sysReportCleanDayCnt\" value=\"30\"/></codeMap>"
				+ "<codeMap name=\"Daily_SystemReport\"><item key=\"systemReportCheckTime\" value=\"60\"/><item key=\"doSysMonitorReport\" value=\"true\"/>"
				+ "<item key=\"reportTxtEmails\" value=\"ops@example.org, (db), (fq:node9), (fs:" + new File(dir, "out") + ")\"/></codeMap>"
				+ "<codeMap name=\"Daily_CntReport1\"><item key=\"name\" value=\"queued orders\"/><item key=\"sql\" value=\"select count(*) from forward_order\"/><item key=\"limit\" value=\"1\"/></codeMap>"
				+ "<codeMap name=\"Daily_FSCheck1\"><item key=\"dir\" value=\"" + dir + "\"/><item key=\"lowWater\" value=\"1\"/><item key=\"highWater\" value=\"1000000000\"/></codeMap>"
				+ "<codeMap name=\"Daily_FQCheck1\"><item key=\"warnCnt\" value=\"10\"/><item key=\"maxRetry\" value=\"3\"/></codeMap>"
				+ "<codeMap name=\"Daily_LogCheck1\"><item key=\"device\" value=\"ARCHIVE\"/></codeMap>"
				+ "<codeMap name=\"Boss_SysReportNofification\"><item key=\"mails\" value=\"boss@example.org\"/><item key=\"reportName\" value=\"Daily\"/></codeMap>"
				+ "<codeMap name=\"Load_SysReportNofification\"><item key=\"mails\" value=\"load@example.org\"/><item key=\"reportName\" value=\"LoadTest\"/>"
				+ "<item key=\"cnt\" value=\"9\"/><item key=\"log\" value=\"9\"/><item key=\"fq\" value=\"9\"/><item key=\"mem\" value=\"9\"/><item key=\"load\" value=\"2\"/></codeMap>"
				+ "<codeMap name=\"Node1_SysReportDaemonChild\"><item key=\"name\" value=\"node1\"/><item key=\"nodePort\" value=\"" + url + "\"/>"
				+ "<item key=\"serverGroup\" value=\"GR2\"/></codeMap>"
				+ "</codeMaps>").getBytes());
		// Set only after the files exist, so the first config read finds them.
		System.setProperty("ArchiveConfig", cfg.getPath());
		File global = new File(dir, "GlobalConfig");
		global.mkdir();
		Files.write(new File(global, "mail.xml").toPath(), ("<codeMaps><codeMap name=\"SndMailCfg\"><item key=\"mailServer\" value=\"127.0.0.1\"/>"
				+ "<item key=\"mailUser\" value=\"reports\"/><item key=\"mailPwd\" value=\"pw\"/><item key=\"from\" value=\"reports@example.org\"/></codeMap></codeMaps>").getBytes());
		System.setProperty("GlobalConfig", global.getPath());
	}

	@AfterClass
	public static void tearDown() throws Exception {
		smtp.stop();
		node.stop(0);
		db.close();
		System.clearProperty("ArchiveConfig");
		System.clearProperty("GlobalConfig");
	}

	@Test
	public void reportIsMadeAndSentToEveryTarget() throws Exception {
		// This one run is expected to produce everything checked below: the PDF in the fs: folder,
		// the sys_report row, an FQ order and notify, and two mails.
		SystemReportManag.runExtSysReport(log, "Daily", false);

		File[] pdfs = new File(dir, "out").listFiles();
		assertEquals(1, pdfs.length);
		assertEquals("%PDF", new String(Files.readAllBytes(pdfs[0].toPath()), 0, 4));

		ResultSet rs = db.createStatement().executeQuery("select crea_node, server_group, cnt_limit_reached, report from sys_report where report_name = 'Daily'");
		assertTrue(rs.next());
		// The expected crea_node is this host's name and server_group is localServerGroup GR1. The
		// 2 is the reached limit of the count check, whose one row meets limit 1.
		assertEquals(InetAddress.getLocalHost().getHostName() + " GR1 2", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		Element root = Utilities.unCompressByteToXml(log, rs.getBytes(4)).getDocumentElement();
		assertEquals("5.0", root.getAttribute("archiveVersion"));
		for (String check : new String[] { "CntReportInfo", "SysMonitor", "LogReport", "FQReport", "FSReport" })
			assertEquals(check, 1, root.getElementsByTagName(check).getLength());
		assertEquals("1", ((Element) root.getElementsByTagName("LogReport").item(0)).getAttribute("errCnt"));

		rs = db.createStatement().executeQuery("select forward_group from forward_order where forward_type = 'SYS_REPORT_FW'");
		assertTrue(rs.next());
		// The (fq:node9) target is expected as a SYS_REPORT_FW order grouped as SysReport plus the
		// node name, announced to the fake node by an fq/notify request.
		assertEquals("SysReportnode9", rs.getString(1));
		assertTrue(requests.toString().contains("contentType=fq/notify&fg=SysReportnode9"));

		// The PDF is expected as the second body part of the mail to the plain address target.
		assertTrue(((MimeMultipart) received("ops@example.org").getContent()).getBodyPart(1).getContentType().startsWith("application/pdf"));
		// The Boss rule names the Daily report and sets no threshold keys, and the test expects it
		// to mail this run.
		assertTrue(received("boss@example.org").getSubject().contains("Daily"));
	}

	/**
	 * Mail arrives asynchronously, so this polls every 100 ms for at most 200 rounds, about 20
	 * seconds. Only the first recipient of each message is matched.
	 */
	private static MimeMessage received(String to) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (MimeMessage m : smtp.getReceivedMessages())
				if (m.getAllRecipients()[0].toString().equals(to))
					return m;
			Thread.sleep(100);
		}
		throw new AssertionError("no mail to " + to);
	}

	@Test
	public void notificationRuleMailsAReportThatReachedItsLoadThreshold() throws Exception {
		// No report run here: a hand-built limit report of LoadTest with load level 2, which
		// equals the Load rule's load key, and memory level 0.
		SysReportDto dto = new SysReportDto();
		dto.setValue(SysReportDto.PK, 4711L);
		dto.setServerGroup("GR1");
		dto.setCreaNode("h1");
		dto.setReportName("LoadTest");
		dto.setLimitReport(true);
		dto.setMemLimitReached("0");
		dto.setLoadLimitReached("2");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("SysReport"));

		SysReportNotification.instance().notifySysReportWithMail(dto, doc, log);

		// The subject is expected to end by naming only the reached limit, LOAD.
		assertTrue(received("load@example.org").getSubject().endsWith("LIMITS: LOAD"));
	}

	@Test
	public void reportRunsOnlyOnItsConfiguredHosts() throws Exception {
		String me = SystemReportManag.getHostName();
		// The host list is comma-separated, and null is expected to allow every host.
		assertTrue(SystemReportManag.shouldStart(log, null, "test"));
		assertTrue(SystemReportManag.shouldStart(log, "elsewhere," + me, "test"));
		assertTrue(!SystemReportManag.shouldStart(log, "elsewhere", "test"));
		// An entry with "=otherInstance" after this host's name must not match, so the host name
		// alone is not enough.
		assertTrue(!SystemReportManag.shouldStart(log, me + "=otherInstance", "test"));
	}

	@Test
	public void daemonStoresTheReportsOfItsChildNodes() throws Exception {
		// The test expects an empty string once the child answered. The daemon must then have
		// fetched node1's report from the fake node and stored it.
		assertEquals("", SysReportDaemon.getInstance().extRunNow(log));
		ResultSet rs = db.createStatement().executeQuery("select crea_node, load_node_name, server_group from sys_report where report_name = 'ChildReport'");
		assertTrue(rs.next());
		// crea_node comes from the child report's hostName, while load_node_name and server_group
		// come from the Node1 config map.
		assertEquals("child-host node1 GR2", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
	}

	@Test
	public void reportsOlderThanTheCleanDaysAreDeletedWithTheirPdf() throws Exception {
		// creation_date_time holds epoch milliseconds, so 1000 is far older than the 30 clean
		// days. The report's PDF is named after the row's pk in sysReportTmpSaveDir.
		db.createStatement().execute("insert into sys_report (report_name, creation_date_time) values ('Old', 1000)");
		ResultSet rs = db.createStatement().executeQuery("select pk from sys_report where report_name = 'Old'");
		rs.next();
		File pdf = new File(new File(dir, "pdf"), rs.getString(1) + ".pdf");
		pdf.getParentFile().mkdirs();
		pdf.createNewFile();
		db.createStatement().execute("insert into sys_report (report_name, creation_date_time) values ('New', " + System.currentTimeMillis() + ")");

		// The test expects main to return after a pass that deletes Old together with its PDF and
		// keeps New.
		SysReportDaemon.main(new String[0]);

		rs = db.createStatement().executeQuery("select report_name from sys_report where report_name in ('Old', 'New')");
		assertTrue(rs.next());
		assertEquals("New", rs.getString(1));
		assertTrue(!rs.next() && !pdf.exists());
	}

	@Test
	public void cfgReloadCallsEveryNode() throws Exception {
		// Cleared first, so only this reload's requests are checked.
		requests.clear();
		// Each URL in sysReportReloadNodes is expected to receive a sysReport/cfgReload request,
		// and the reload to report SUCCESS.
		assertEquals(ReloadStatus.SUCCESS, new SysReportCfgReLoader().cfgReload());
		assertTrue(requests.toString().contains("contentType=sysReport/cfgReload"));
	}
}
