/*
 * Runs DICOM associations end to end on a local port: a store SCP is started for a called AE
 * title, and echo and store SCUs connect to it, over plain TCP and over TLS. Each store SCP built
 * here writes incoming data sets into one shared map keyed by SOP instance UID, which the tests
 * then read to check routing, patient attributes and pixel data. Further cases cover rejecting an
 * unknown called AE title, sending again on an association the SCP has aborted, and decompressing
 * JPEG, RLE and JPEG 2000 files for a peer that accepts only native transfer syntaxes. Server,
 * file and data set helpers come from DicomTestSupport.
 */
package com.lanbelor.dicom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.configuration.dicom.dataobjects.DicomTransferCapabilities;
import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.cfg.DcmConnectSettings;
import com.lanbelor.dicom.service.cfg.DcmSSLSettings;
import com.lanbelor.dicom.service.cfg.DcmScpServiceCfg;
import com.lanbelor.dicom.service.cfg.ScpBaseSettings;
import com.lanbelor.dicom.service.scp.base.SpiritScpBase;
import com.lanbelor.dicom.service.scp.store.StoreScp;
import com.lanbelor.dicom.service.scu.echo.EchoScu;
import com.lanbelor.dicom.service.scu.store.CStoreScu;
import com.lanbelor.dicom.service.util.DcmSrvSocketFac;
import com.lanbelor.dicom.service.util.GroupedTsxInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.dcm4che.data.Dataset;
import org.dcm4che.net.ActiveAssociation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EchoStoreTest extends DicomTestSupport {

	/**
	 * A fresh directory for each test holds key stores and DICOM files and is removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** SOP instance UID to received data set, filled by the store listener. */
	private final Map<String, Dataset> received = new ConcurrentHashMap<String, Dataset>();

	private StoreScp storeScp() {
		StoreScp scp = new StoreScp("testDevice");
		// The listener writes while the test thread reads, hence the concurrent map;
		// ConcurrentHashMap throws on a null key or value, so a request without UID or data set
		// would fail here.
		scp.setListener((assoc, rq, rsp, log) -> received.put(rq.getCommand().getAffectedSOPInstanceUID(), rq.getDataset()));
		return scp;
	}

	@Test(timeout = 20000)
	public void echoIsAnsweredAndUnknownCalledAETIsRejected() throws Exception {
		// A port found free just before the SCP binds it.
		int port = freePort();
		startScp(port, new DcmConnectSettings(), SCP_AET, "C-Store", storeScp());
		EchoScu echo = new EchoScu();
		// A null socket factory gives a plain TCP association.
		echo.open(peer(SCP_AET, port), "ECHO_SCU", new DcmConnectSettings(), null);
		try {
			assertTrue(echo.sendEcho());
		} finally {
			echo.closeAssoc();
		}
		try {
			// The SCP only knows SCP_AET, so opening towards another called title must fail with a
			// rejection message.
			new EchoScu().open(peer("UNKNOWN_AET", port), "ECHO_SCU", new DcmConnectSettings(), null);
			fail("association to an unknown called AE title accepted");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Association not accepted"));
		}
	}

	@Test(timeout = 60000)
	public void echoOverTls() throws Exception {
		// one self-signed key, trusted by both sides, made with the JDK's keytool
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		// The key stores are made in the temporary folder, so every run creates new keys.
		File identity = new File(tmp.getRoot(), "identity.jks"), cacerts = new File(tmp.getRoot(), "cacerts.jks");
		File cert = new File(tmp.getRoot(), "me.crt");
		// Three keytool runs: make a self-signed RSA key valid for two days, export its
		// certificate, and import that certificate into a separate trust store, so each side
		// trusts the same key.
		run(keytool, "-genkeypair", "-alias", "me", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
				"-storetype", "JKS", "-keystore", identity.getPath(), "-storepass", "secret1", "-keypass", "secret1");
		run(keytool, "-exportcert", "-alias", "me", "-keystore", identity.getPath(), "-storepass", "secret1", "-file",
				cert.getPath());
		run(keytool, "-importcert", "-noprompt", "-alias", "me", "-file", cert.getPath(), "-storetype", "JKS",
				"-keystore", cacerts.getPath(), "-storepass", "secret1");
		DcmSSLSettings ssl = new DcmSSLSettings();
		ssl.setKeyStoreURL(identity.getPath());
		ssl.setKeyStorePassword("secret1");
		ssl.setTrustStoreURL(cacerts.getPath());
		ssl.setTrustStorePassword("secret1");
		// The same single cipher suite is set on the SCP and on the SCU's peer entry, so both ends
		// offer only this one.
		String suite = "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";

		ScpBaseSettings settings = new ScpBaseSettings();
		int port = freePort();
		settings.setPort(port);
		settings.setCipherSuites(new String[] { suite });
		// This SCP is built with TLS settings directly instead of through startScp, so its store
		// service is bound after start.
		SpiritScpBase scp = new SpiritScpBase("testDevice", settings, ssl, new DcmConnectSettings());
		scp.start(log());
		try {
			scp.bindServiceForAet(SCP_AET, new DcmScpServiceCfg("C-Store", null), storeScp(), log());
			DcmSrvSocketFac sockets = new DcmSrvSocketFac();
			// The SCU's socket factory loads the same key and trust stores as the SCP.
			sockets.initTLSConf(ssl);
			EchoScu echo = new EchoScu();
			echo.open(new AEDataBase(SCP_AET, "localhost", port, suite), "ECHO_SCU", new DcmConnectSettings(), sockets);
			assertTrue(echo.sendEcho());
			echo.closeAssoc();
		} finally {
			scp.stop(log());
		}
	}

	/**
	 * Merges stderr into stdout and reads all of it before waitFor, so the child cannot block on a
	 * full pipe; a non-zero exit fails the test.
	 */
	private static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
	}

	@Test(timeout = 20000)
	public void twoFilesReachTheStoreListener() throws Exception {
		int port = freePort();
		SpiritScpBase scp = startScp(port, new DcmConnectSettings(), SCP_AET, "C-Store", storeScp());
		// another called AE title with a store service of its own leaves this one's in place
		Map<String, Dataset> other = new ConcurrentHashMap<String, Dataset>();
		StoreScp otherStore = new StoreScp("testDevice");
		otherStore.setListener((assoc, rq, rsp, log) -> other.put(rq.getCommand().getAffectedSOPInstanceUID(), rq.getDataset()));
		scp.bindServiceForAet("OTHER_SCP", new DcmScpServiceCfg("C-Store", null), otherStore, log());
		// 4 × 5 pixels at 16 bits make 40 bytes, filled with 0 to 39, so the received pixels can
		// be compared exactly.
		byte[] pix1 = new byte[4 * 5 * 2];
		for (int i = 0; i < pix1.length; i++)
			pix1[i] = (byte) i;
		File f1 = nativeFile(tmp.getRoot(), image("1.2.3.1", 4, 5, 1, 16), "1.2.840.10008.1.2.1", pix1);
		File f2 = nativeFile(tmp.getRoot(), image("1.2.3.2", 3, 3, 1, 8), "1.2.840.10008.1.2", new byte[10]);
		// Both files are sent to SCP_AET, so the OTHER_SCP listener must receive nothing.
		CStoreScu scu = send(port, new DcmConnectSettings(), f1, f2);
		scu.closeAssoc();

		assertEquals(2, received.size());
		assertTrue(other.isEmpty());
		// Data sets are looked up by SOP instance UID, the key the listener stores them under.
		Dataset ds = received.get("1.2.3.1");
		assertEquals("Doe^Jane", ds.getString(0x00100010));
		assertEquals(CT, ds.getString(0x00080016));
		assertArrayEquals(pix1, pixels(ds));
		assertEquals("PID-2", received.get("1.2.3.2").getString(0x00100020));
	}

	@Test(timeout = 20000)
	public void storeOnAnAbortedAssociationReopensOnce() throws Exception {
		int port = freePort();
		DcmConnectSettings scpSettings = new DcmConnectSettings();
		// the SCP aborts an association that stays idle this long
		scpSettings.setDimseTimeout(300);
		// The 300 ms DIMSE timeout lets the SCP abort the idle association between the two sends.
		startScp(port, scpSettings, SCP_AET, "C-Store", storeScp());
		File f1 = nativeFile(tmp.getRoot(), image("1.2.4.1", 2, 2, 1, 8), "1.2.840.10008.1.2.1", new byte[4]);
		File f2 = nativeFile(tmp.getRoot(), image("1.2.4.2", 2, 2, 1, 8), "1.2.840.10008.1.2.1", new byte[4]);

		DcmConnectSettings scuSettings = new DcmConnectSettings();
		// the socket stays open after the abort, so storeFile tries to send
		scuSettings.setSoCloseDelay(10000);
		GroupedTsxInfo tsx = new GroupedTsxInfo();
		// A raw ArrayList, as addFileList takes one.
		tsx.addFileList(new ArrayList(java.util.Arrays.asList(f1, f2)));
		CStoreScu scu = new CStoreScu(tsx);
		ActiveAssociation first = scu.open(peer(SCP_AET, port), "STORE_SCU", scuSettings, null);
		scu.storeFile(f1);
		// Checks every 20 ms until the first association reports state 1, then sends f2 on it; the
		// assertions show f2 still arrives.
		while (first.getAssociation().getState() != 1)
			Thread.sleep(20);
		scu.storeFile(f2);
		scu.closeAssoc();
		assertEquals(2, received.size());
		assertTrue(received.containsKey("1.2.4.2"));
	}

	@Test(timeout = 20000)
	public void compressedFilesAreDecompressedForANativeOnlyPeer() throws Exception {
		int port = freePort();
		String[] nativeTs = { "1.2.840.10008.1.2.1", "1.2.840.10008.1.2" };
		// The CT presentation context accepts only two native transfer syntaxes, so each
		// compressed file has to be decompressed before it is sent.
		ArrayList caps = new ArrayList();
		caps.add(new DicomTransferCapabilities("CTImageStorage", CT, "SCP", nativeTs));
		startScp(port, new DcmConnectSettings(), SCP_AET, new DcmScpServiceCfg("C-Store", caps, null), storeScp());

		// JPEG baseline, 8 bit grey, made with the JDK's writer
		BufferedImage img = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_GRAY);
		// A horizontal ramp: x * 16 gives 0, 16, up to 240 across the 16 columns.
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 16; x++)
				img.getRaster().setSample(x, y, 0, x * 16);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpeg", jpeg);
		File jpegFile = encapsulatedFile(tmp.getRoot(), image("1.2.5.1", 8, 16, 1, 8), "1.2.840.10008.1.2.4.50",
				jpeg.toByteArray());
		// JPEG baseline is lossy, so the expected pixels are what the JDK's decoder makes of the
		// same bytes, not the original ramp.
		BufferedImage decoded = ImageIO.read(new java.io.ByteArrayInputStream(jpeg.toByteArray()));
		byte[] expectedJpeg = new byte[16 * 8];
		decoded.getRaster().getDataElements(0, 0, 16, 8, expectedJpeg);

		// RLE, 16 bit: two byte planes (high, low), each one literal run
		int[] values = { 0x0102, 0x0304, 0xA0B0, 0xFFEE };
		// 74 bytes: a 64-byte header and two 5-byte segments; the header's first little-endian int
		// is the segment count 2, followed by the offsets 64 and 69.
		byte[] rle = new byte[64 + 2 * 5];
		rle[0] = 2;
		rle[4] = 64;
		rle[8] = 64 + 5;
		for (int plane = 0; plane < 2; plane++) {
			// Control byte 3 starts a literal run of 4 bytes; plane 0 gets the high bytes 01 03 A0
			// FF and plane 1 the low bytes 02 04 B0 EE.
			rle[64 + plane * 5] = 3;
			for (int i = 0; i < 4; i++)
				rle[65 + plane * 5 + i] = (byte) (plane == 0 ? values[i] >> 8 : values[i]);
		}
		File rleFile = encapsulatedFile(tmp.getRoot(), image("1.2.5.2", 2, 2, 1, 16), "1.2.840.10008.1.2.5", rle);

		// JPEG 2000 lossless, 16 bit grey, made with the jai-imageio writer
		BufferedImage img16 = new BufferedImage(3, 2, BufferedImage.TYPE_USHORT_GRAY);
		byte[] expected16 = new byte[3 * 2 * 2];
		// Samples 7, 1007, up to 5007 fill the 3 × 2 image row by row; expected16 stores each low
		// byte first, so 1007 = 0x03EF gives EF 03.
		for (int i = 0; i < 6; i++) {
			img16.getRaster().setSample(i % 3, i / 3, 0, 1000 * i + 7);
			expected16[2 * i] = (byte) (1000 * i + 7);
			expected16[2 * i + 1] = (byte) ((1000 * i + 7) >> 8);
		}
		ByteArrayOutputStream j2k = new ByteArrayOutputStream();
		ImageIO.write(img16, "jpeg2000", j2k);
		File j2kFile = encapsulatedFile(tmp.getRoot(), image("1.2.5.3", 2, 3, 1, 16), "1.2.840.10008.1.2.4.90",
				j2k.toByteArray());

		// The association is closed before any pixels are compared.
		send(port, new DcmConnectSettings(), jpegFile, rleFile, j2kFile).closeAssoc();
		assertArrayEquals(expected16, pixels(received.get("1.2.5.3")));
		assertArrayEquals(expectedJpeg, pixels(received.get("1.2.5.1")));
		// The two RLE planes recombine low byte first: 0x0102 becomes 02 01, 0xA0B0 becomes B0 A0.
		assertArrayEquals(new byte[] { 2, 1, 4, 3, (byte) 0xB0, (byte) 0xA0, (byte) 0xEE, (byte) 0xFF },
				pixels(received.get("1.2.5.2")));
	}

	/**
	 * Opens one association for all files, stores them in the given order and returns the SCU
	 * still open, so the caller must close it.
	 */
	private CStoreScu send(int port, DcmConnectSettings settings, File... files) throws Exception {
		List list = new ArrayList();
		Collections.addAll(list, (Object[]) files);
		GroupedTsxInfo tsx = new GroupedTsxInfo();
		tsx.addFileList((ArrayList) list);
		CStoreScu scu = new CStoreScu(tsx);
		scu.open(peer(SCP_AET, port), "STORE_SCU", settings, null);
		for (File f : files)
			scu.storeFile(f);
		return scu;
	}
}
