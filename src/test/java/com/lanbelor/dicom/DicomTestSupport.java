/*
 * Base class for the DICOM tests. It starts SpiritScpBase listeners on free local ports and
 * records each one so that the @After method stops them after every test. It also builds image
 * data sets and Part 10 files for SCUs to send. pixels() reads back the native pixel data of a
 * received data set, so a test can compare it byte for byte with what was sent. NScu covers the
 * N-services by sending a hand-built command over the association held in BaseScu.
 */
package com.lanbelor.dicom;

import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.cfg.DcmConnectSettings;
import com.lanbelor.dicom.service.cfg.DcmScpServiceCfg;
import com.lanbelor.dicom.service.cfg.ScpBaseSettings;
import com.lanbelor.dicom.service.scp.base.SpiritScpBase;
import com.lanbelor.dicom.service.scu.base.BaseScu;
import com.lanbelor.dicom.service.util.SpiritLog;
import com.melvitro.log.base.Action;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.net.AAssociateRQ;
import org.dcm4che.net.DcmServiceBase;
import org.junit.After;

/**
 * Starts 007's SCP on a free loopback port and writes the DICOM files the tests send.
 */
public abstract class DicomTestSupport {

	static final String SCP_AET = "TEST_SCP";
	static final String CT = "1.2.840.10008.5.1.4.1.1.2";
	/**
	 * One shared factory builds all data sets here.
	 */
	static final DcmObjectFactory OF = DcmObjectFactory.getInstance();

	/**
	 * Every SCP started by this test instance; stopScps stops them in start order.
	 */
	private final java.util.List<SpiritScpBase> started = new java.util.ArrayList<SpiritScpBase>();

	static SpiritLog log() {
		// Each call builds a new log with fixed test names.
		return new SpiritLog(new Action("test"), "test", "DicomTest", "testDevice");
	}

	static int freePort() throws IOException {
		// Port 0 lets the system pick a free port; the socket is closed so the SCP can bind the
		// same number.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** Starts an SCP on port and binds each service (name, handler, name, handler, ...) for aet. */
	SpiritScpBase startScp(int port, DcmConnectSettings connect, String aet, Object... services) throws Exception {
		ScpBaseSettings settings = new ScpBaseSettings();
		settings.setPort(port);
		// Each SCP is started and recorded before its services are bound, so one whose bind fails
		// is still stopped after the test.
		SpiritScpBase scp = new SpiritScpBase("testDevice", settings, null, connect);
		scp.start(log());
		started.add(scp);
		// services holds pairs. The even index is a service config or a service name, and a name
		// becomes a config with a null second argument. The odd index after it is the handler, so
		// an array of odd length ends in ArrayIndexOutOfBoundsException.
		for (int i = 0; i < services.length; i += 2) {
			DcmScpServiceCfg cfg = services[i] instanceof DcmScpServiceCfg ? (DcmScpServiceCfg) services[i]
					: new DcmScpServiceCfg((String) services[i], null);
			scp.bindServiceForAet(aet, cfg, (DcmServiceBase) services[i + 1], log());
		}
		return scp;
	}

	@After
	public void stopScps() throws Exception {
		for (SpiritScpBase scp : started)
			scp.stop(log());
	}

	static AEDataBase peer(String aet, int port) {
		// The peer is always on localhost, and the last argument is null.
		return new AEDataBase(aet, "localhost", port, null);
	}

	/** An image data set without pixel data. */
	static Dataset image(String iuid, int rows, int columns, int samples, int bits) {
		Dataset ds = OF.newDataset();
		ds.putXX(0x00080016, CT);
		// The instance UID also names the file that file() writes.
		ds.putXX(0x00080018, iuid);
		ds.putPN(0x00100010, "Doe^Jane");
		ds.putXX(0x00100020, "PID-" + iuid.substring(iuid.length() - 1));
		ds.putUS(0x00280002, samples);
		// One sample gives a monochrome image, and any other count gives RGB.
		ds.putXX(0x00280004, samples == 1 ? "MONOCHROME2" : "RGB");
		ds.putUS(0x00280010, rows);
		ds.putUS(0x00280011, columns);
		// The bit count goes into two attributes and the count minus one into a third, e.g. 16, 16
		// and 15.
		ds.putUS(0x00280100, bits);
		ds.putUS(0x00280101, bits);
		ds.putUS(0x00280102, bits - 1);
		return ds;
	}

	/** A Part 10 file of ds in tsUID with native pixel data. */
	static File nativeFile(File dir, Dataset ds, String tsUID, byte[] pixels) throws IOException {
		return file(dir, ds, tsUID, pixels, false);
	}

	/** A Part 10 file of ds in tsUID with one encapsulated frame (empty offset table). */
	static File encapsulatedFile(File dir, Dataset ds, String tsUID, byte[] frame) throws IOException {
		return file(dir, ds, tsUID, frame, true);
	}

	private static File file(File dir, Dataset ds, String tsUID, byte[] value, boolean encapsulated)
			throws IOException {
		// Files are named after the instance UID, so two data sets with the same UID in one folder
		// write the same file.
		File f = new File(dir, ds.getString(0x00080018) + ".dcm");
		DcmEncodeParam enc = DcmEncodeParam.valueOf(tsUID);
		OutputStream out = new FileOutputStream(f);
		try {
			// The data set goes first; the pixel data element follows by hand, since image()
			// leaves it out.
			ds.writeFile(out, enc);
			if (encapsulated) {
				// Encapsulated layout: a pixel data header of undefined length (-1), an empty
				// first item, one item holding the frame, then the sequence delimiter.
				ds.writeHeader(out, enc, 0x7FE00010, 0x4F42, -1);
				ds.writeHeader(out, enc, 0xFFFEE000, 0, 0);
				// Item lengths must be even, so the length is rounded up: 5 bytes gives 6, and 6
				// stays 6. The zero byte written below fills the gap.
				ds.writeHeader(out, enc, 0xFFFEE000, 0, (value.length + 1) & ~1);
			} else
				ds.writeHeader(out, enc, 0x7FE00010, 0x4F57, value.length);
			out.write(value);
			if (encapsulated) {
				if ((value.length & 1) != 0)
					out.write(0);
				ds.writeHeader(out, enc, 0xFFFEE0DD, 0, 0);
			}
		} finally {
			out.close();
		}
		return f;
	}

	/** The native pixel data of a received data set. */
	static byte[] pixels(Dataset ds) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Only the pixel data element is re-encoded, in implicit VR little endian.
		ds.subSet(0x7FE00010, 0x7FE00011).writeDataset(out, DcmEncodeParam.valueOf("1.2.840.10008.1.2"));
		byte[] b = out.toByteArray();
		// That encoding puts a 4-byte tag and a 4-byte length before the value, so skipping 8
		// bytes leaves the raw pixels.
		return java.util.Arrays.copyOfRange(b, 8, b.length);
	}

	/**
	 * An SCU for the N-services that 007 has no SCU for (MPPS, and the N-EVENT-REPORT that an
	 * archive sends): sends a command built from its raw fields, with a data set.
	 */
	static class NScu extends BaseScu {

		private final String cuid;

		NScu(String cuid) {
			this.cuid = cuid;
		}

		protected AAssociateRQ createAAssociateRQ(AEDataBase aeData, String calling) {
			// Proposes a single presentation context: the class UID with NATIVE_LE_TS.
			AAssociateRQ rq = af.newAAssociateRQ();
			rq.setCalledAET(aeData.getAet());
			rq.setCallingAET(calling);
			rq.addPresContext(af.newPresContext(rq.nextPCID(), cuid, NATIVE_LE_TS));
			return rq;
		}

		/** Sends field (0000,0100) with the UID in uidTag and returns the response command. */
		Command send(int field, int classTag, int uidTag, String iuid, int typeTag, int type, Dataset ds)
				throws Exception {
			// The command carries the field, the next message id of the association and the class
			// UID. actAssoc is used directly, so send must only be called once the association is
			// open.
			Command cmd = of.newCommand();
			cmd.putUS(0x00000100, field);
			cmd.putUS(0x00000110, actAssoc.getAssociation().nextMsgID());
			cmd.putXX(classTag, cuid);
			// A null instance UID or a typeTag of 0 leaves that element out, for commands that do
			// not carry it.
			if (iuid != null)
				cmd.putXX(uidTag, iuid);
			if (typeTag != 0)
				cmd.putUS(typeTag, type);
			// The data set goes on the context accepted for the class UID with explicit VR little
			// endian.
			int pcid = actAssoc.getAssociation().getAcceptedPresContext(cuid, "1.2.840.10008.1.2.1").pcid();
			// get() waits for the response, so send returns only after the peer has answered.
			return actAssoc.invoke(af.newDimse(pcid, cmd, ds)).get().getCommand();
		}
	}
}
