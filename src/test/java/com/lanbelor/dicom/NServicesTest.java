/*
 * Exercises the DICOM N-services end to end. The first test sends MPPS N-CREATE and N-SET to an
 * MppsScp and checks that every listener receives them. The second runs a storage commitment round
 * trip: one SCP acts as the archive and takes the N-ACTION, and a second one, standing for this
 * system, takes the archive's N-EVENT-REPORT. DcmUtilities saves the commitment request to disk,
 * the report is applied to that saved request when it arrives, and the saved files must then be
 * gone.
 */
package com.lanbelor.dicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelor.dicom.service.cfg.DcmConnectSettings;
import com.lanbelor.dicom.service.scp.mpps.MppsScp;
import com.lanbelor.dicom.service.scp.mpps.MppsScpListener;
import com.lanbelor.dicom.service.scp.stgcmt.StgCmtScp;
import com.lanbelor.dicom.service.scu.stgcmt.StgCmtItem;
import com.lanbelor.dicom.service.scu.stgcmt.StgCmtScu;
import com.lanbelor.dicom.service.util.DcmUtilities;
import com.lanbelor.dicom.service.util.MapStgCmtItems;
import com.lanbelor.dicom.service.util.SpiritLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;
import org.junit.Test;

public class NServicesTest extends DicomTestSupport {

	/**
	 * Well-known SOP class UIDs for Modality Performed Procedure Step and Storage Commitment Push
	 * Model.
	 */
	private static final String MPPS = "1.2.840.10008.3.1.2.3.3";
	private static final String STGCMT = "1.2.840.10008.1.20.1";

	/** Records each call as "create|set iuid status". */
	static class MppsRecorder implements MppsScpListener {

		final List<String> calls = new ArrayList<String>();

		public void mppsDoNCreate(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset mpps, String iuid,
				SpiritLog log) {
			// 0040,0252 is the performed procedure step status.
			calls.add("create " + iuid + " " + mpps.getString(0x00400252));
		}

		public void mppsDoNSet(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset mpps, String iuid,
				SpiritLog log) throws DcmServiceException {
			// A DISCONTINUED set is refused with status 0110 before anything is recorded, so it
			// never appears in calls.
			if ("DISCONTINUED".equals(mpps.getString(0x00400252)))
				throw new DcmServiceException(0x0110, "not allowed");
			calls.add("set " + iuid + " " + mpps.getString(0x00400252));
		}
	}

	private static Dataset mpps(String status) {
		Dataset ds = OF.newDataset();
		ds.putXX(0x00400252, status);
		return ds;
	}

	@Test(timeout = 20000)
	public void mppsCreateAndSetReachEveryListener() throws Exception {
		// Two recorders that behave the same, so the test can check that each listener gets each
		// call.
		MppsRecorder first = new MppsRecorder(), second = new MppsRecorder();
		MppsScp scp = new MppsScp("testDevice");
		scp.addListener(first);
		scp.addListener(second);
		int port = freePort();
		startScp(port, new DcmConnectSettings(), SCP_AET, "Mpps", scp);

		NScu scu = new NScu(MPPS);
		scu.open(peer(SCP_AET, port), "MODALITY", new DcmConnectSettings(), null);
		try {
			// N-CREATE without an instance UID gets one from the SCP
			Command rsp = scu.send(0x0140, 0x00000002, 0x00001000, null, 0, 0, mpps("IN PROGRESS"));
			assertEquals(0, rsp.getStatus());
			String iuid = rsp.getAffectedSOPInstanceUID();
			// A DICOM UID consists of digits and dots and is at most 64 characters long.
			assertTrue(iuid, iuid.matches("[0-9.]{1,64}"));
			// 0x0120 is N-SET-RQ, which names its instance through the requested SOP class UID and
			// instance UID tags, 0000,0003 and 0000,1001.
			rsp = scu.send(0x0120, 0x00000003, 0x00001001, iuid, 0, 0, mpps("COMPLETED"));
			assertEquals(0, rsp.getStatus());
			rsp = scu.send(0x0120, 0x00000003, 0x00001001, iuid, 0, 0, mpps("DISCONTINUED"));
			assertEquals(0x0110, rsp.getStatus());
			// The DcmServiceException's message comes back as the error comment, 0000,0902.
			assertEquals("not allowed", rsp.getString(0x0902));
			assertEquals(first.calls, second.calls);
			// Only the create and the COMPLETED set were recorded, in the order they were called.
			assertEquals("[create " + iuid + " IN PROGRESS, set " + iuid + " COMPLETED]", first.calls.toString());
		} finally {
			scu.closeAssoc();
		}
	}

	@Test(timeout = 20000)
	public void storageCommitmentRequestAndEventReport() throws Exception {
		// the archive: takes the N-ACTION
		final List<Dataset> requests = new ArrayList<Dataset>();
		StgCmtScp archive = new StgCmtScp("testDevice");
		archive.setNActionListener((assoc, rq, rsp, ds, log) -> requests.add(ds));
		int archivePort = freePort();
		startScp(archivePort, new DcmConnectSettings(), "ARCHIVE", "StgCmt", archive);

		// this system: takes the archive's N-EVENT-REPORT and applies it to the saved request
		final MapStgCmtItems[] applied = new MapStgCmtItems[1];
		final CountDownLatch reported = new CountDownLatch(1);
		StgCmtScp own = new StgCmtScp("testDevice");
		// Reads the transaction UID 0008,1195, applies the report to the request saved under it,
		// then deletes the saved copy. The one-element array lets the lambda hand its result out,
		// because captured locals must be effectively final.
		own.setNEventListener((assoc, rq, rsp, ds, log) -> {
			try {
				String tuid = ds.getString(0x00081195);
				applied[0] = DcmUtilities.updateScmData(ds, DcmUtilities.getStoredScmData(tuid));
				DcmUtilities.removeStgCmtData(tuid);
			} catch (DcmServiceException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			}
			// Counted down only after the report has been applied, so any failure leaves the await
			// below to time out.
			reported.countDown();
		});
		int ownPort = freePort();
		startScp(ownPort, new DcmConnectSettings(), "MODALITY", "StgCmt", own);

		MapStgCmtItems map = new MapStgCmtItems();
		map.put("1.2.9.1", new StgCmtItem("1.2.9.1", CT));
		map.put("1.2.9.2", new StgCmtItem("1.2.9.2", CT));
		// A path relative to the working directory, where saveStgCmt writes its files, as the
		// checks below show.
		File saveDir = new File("StgCmtSave");
		try {
			StgCmtScu scu = new StgCmtScu();
			scu.open(peer("ARCHIVE", archivePort), "MODALITY", new DcmConnectSettings(), null);
			// sendStgCmt returns the transaction UID of the request that saveStgCmt stored.
			String tuid = scu.sendStgCmt(DcmUtilities.saveStgCmt(map));
			scu.closeAssoc();
			assertTrue(tuid, tuid.matches("[0-9.]{1,64}"));
			assertEquals(tuid, requests.get(0).getString(0x00081195));
			// 0008,1199 holds one item for each SOP instance in the request, here two.
			assertEquals(2, requests.get(0).get(0x00081199).vm());
			// the request is pending, saved under its transaction UID
			assertTrue(new File(saveDir, tuid).exists());
			assertTrue(new File(saveDir, tuid + ".ds").exists());
			assertEquals(tuid, DcmUtilities.getStoredDs(tuid).getString(0x00081195));

			// the archive reports: 1.2.9.1 committed, 1.2.9.2 failed (event type 2)
			Dataset report = OF.newDataset();
			report.putXX(0x00081195, tuid);
			// Successful references go into 0008,1199, and failed ones go into 0008,1198 together
			// with a failure reason in 0008,1197.
			Dataset ok = report.putXX(0x00081199).addNewItem();
			ok.putXX(0x00081150, CT);
			ok.putXX(0x00081155, "1.2.9.1");
			Dataset failed = report.putXX(0x00081198).addNewItem();
			failed.putXX(0x00081150, CT);
			failed.putXX(0x00081155, "1.2.9.2");
			failed.putXX(0x00081197, "272");
			NScu reporter = new NScu(STGCMT);
			reporter.open(peer("MODALITY", ownPort), "ARCHIVE", new DcmConnectSettings(), null);
			// 0x0100 is N-EVENT-REPORT-RQ, sent with the well-known storage commitment SOP
			// instance UID and with event type ID 0000,1002 set to 2. The roles are swapped here,
			// with the archive calling MODALITY.
			Command rsp = reporter.send(0x0100, 0x00000002, 0x00001000, "1.2.840.10008.1.20.1.1", 0x00001002, 2,
					report);
			reporter.closeAssoc();
			assertEquals(0, rsp.getStatus());
			assertTrue(reported.await(5, TimeUnit.SECONDS));

			assertTrue(((StgCmtItem) applied[0].get("1.2.9.1")).isSuccess());
			StgCmtItem item = (StgCmtItem) applied[0].get("1.2.9.2");
			assertTrue(item.isFailed());
			assertEquals("272", item.getFailureReason());
			// removeStgCmtData in the listener deleted both saved files.
			assertFalse(new File(saveDir, tuid).exists());
			assertFalse(new File(saveDir, tuid + ".ds").exists());
		} finally {
			// File.delete removes the folder only when it is empty.
			saveDir.delete();
		}
	}
}
