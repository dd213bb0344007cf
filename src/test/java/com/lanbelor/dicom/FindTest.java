/*
 * Exercises C-FIND end to end: a study root query answered by a QRScp listener, a modality
 * worklist query carrying a sequence item, a worklist listener that throws, and a query cancelled
 * after its first match. The SCP listeners return a Matches, and the SCP pulls data sets from it
 * one at a time through next(). On the SCU side a Results collects the responses, and the final
 * response, whether it reports success or failure, releases its latch. find() waits on that latch
 * before the test reads what was collected.
 */
package com.lanbelor.dicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbelor.dicom.service.cfg.DcmConnectSettings;
import com.lanbelor.dicom.service.scp.qrscp.QRScp;
import com.lanbelor.dicom.service.scp.wrklist.WrkListScp;
import com.lanbelor.dicom.service.scu.find.BaseFindScu;
import com.lanbelor.dicom.service.scu.find.FindListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.Association;
import org.dcm4che.net.DcmServiceBase;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;
import org.dcm4che.net.DimseListener;
import org.junit.Test;

public class FindTest extends DicomTestSupport {

	/**
	 * Well-known DICOM SOP class UIDs for Study Root Query/Retrieve FIND and Modality Worklist
	 * FIND.
	 */
	private static final String STUDY_ROOT_FIND = "1.2.840.10008.5.1.4.1.2.2.1";
	private static final String MWL_FIND = "1.2.840.10008.5.1.4.31";

	/** Matches handed out one by one; after a C-CANCEL the next call ends with status FE00. */
	static class Matches implements DcmServiceBase.MultiDimseRsp {

		private final List<Dataset> matches;
		private final long delay;
		/**
		 * Set by the cancel listener when the C-CANCEL arrives and read in next(), which may run
		 * on another thread, hence volatile.
		 */
		private volatile boolean canceled;
		/**
		 * Index of the next match to hand out; only next() moves it.
		 */
		private int next;

		Matches(List<Dataset> matches, long delay) {
			this.matches = matches;
			this.delay = delay;
		}

		public DimseListener getCancelListener() {
			return (assoc, dimse) -> canceled = true;
		}

		public Dataset next(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws DcmServiceException {
			try {
				// The delay spaces out the pending responses, so a C-CANCEL can arrive while
				// matches remain.
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// An interrupted wait ends the query with status 0110.
				throw new DcmServiceException(0x0110, e);
			}
			if (canceled) {
				// 0000,0900 is the Status of the response command; FE00 together with a null data
				// set ends the query as cancelled, however many matches remain.
				rspCmd.putUS(0x0900, 0xFE00);
				return null;
			}
			// Returns null once the list is used up, which ends the query with the final response.
			return next < matches.size() ? matches.get(next++) : null;
		}

		public void release() {
		}
	}

	/** Collects what BaseFindScu hands to its listener. */
	static class Results implements FindListener {

		/**
		 * Filled from the SCU's callbacks and read by the test only after done fires, and the
		 * latch orders those writes before the reads.
		 */
		final List<Dataset> pending = new ArrayList<Dataset>();
		final CountDownLatch done = new CountDownLatch(1);
		BaseFindScu scu;
		boolean cancelOnFirst;
		/**
		 * Stays -1 until a final response arrives, then becomes 0 on success or the status that
		 * response carried.
		 */
		int finalStatus = -1;

		public void pendingResult(Dataset ds) {
			pending.add(ds);
			// Cancelling from inside the first callback lets one pending match through before the
			// cancel goes out.
			if (cancelOnFirst)
				try {
					scu.cancel();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
		}

		public void finished() {
			finalStatus = 0;
			// The association is closed before the latch is released, so find() returns with it
			// already closed.
			scu.closeAssoc();
			done.countDown();
		}

		public void warnErrorStatus(Association association, Dimse dimse) {
			finalStatus = dimse.getCommand().getStatus();
			scu.closeAssoc();
			done.countDown();
		}
	}

	/**
	 * 0008,0052 is the query level, 0010,0010 the patient name and 0020,000D the study instance
	 * UID; a null studyUID is passed straight to putXX.
	 */
	private static Dataset match(String patientName, String studyUID) {
		Dataset ds = OF.newDataset();
		ds.putXX(0x00080052, "STUDY");
		ds.putPN(0x00100010, patientName);
		ds.putXX(0x0020000D, studyUID);
		return ds;
	}

	private Results find(int port, String cuid, Dataset query, boolean cancelOnFirst) throws Exception {
		Results results = new Results();
		results.cancelOnFirst = cancelOnFirst;
		results.scu = new BaseFindScu(cuid, results);
		results.scu.open(peer(SCP_AET, port), "FIND_SCU", new DcmConnectSettings(), null);
		results.scu.doFind(query);
		// Waits up to 10 s for the final response, so a missing response fails the assertion
		// instead of hanging the test.
		assertTrue(results.done.await(10, TimeUnit.SECONDS));
		return results;
	}

	@Test(timeout = 20000)
	public void studyRootQueryIsAnsweredByTheListener() throws Exception {
		final List<Dataset> queries = new ArrayList<Dataset>();
		QRScp qr = new QRScp("testDevice");
		qr.setListener((assoc, rq, rsp, ds, log) -> {
			queries.add(ds);
			List<Dataset> m = new ArrayList<Dataset>();
			m.add(match("Doe^Jane", "1.2.6.1"));
			m.add(match("Doe^John", "1.2.6.2"));
			return new Matches(m, 0);
		});
		int port = freePort();
		startScp(port, new DcmConnectSettings(), SCP_AET, "C-Find", qr);
		Dataset query = OF.newDataset();
		query.putXX(0x00080052, "STUDY");
		query.putPN(0x00100010, "Doe*");
		// An empty study instance UID asks for that attribute to be returned.
		query.putXX(0x0020000D);

		Results r = find(port, STUDY_ROOT_FIND, query, false);
		// The listener receives the query as it was sent, wildcard included.
		assertEquals("Doe*", queries.get(0).getString(0x00100010));
		assertEquals(0, r.finalStatus);
		assertEquals(2, r.pending.size());
		// Matches arrive in the order of the listener's list.
		assertEquals("1.2.6.2", r.pending.get(1).getString(0x0020000D));
	}

	@Test(timeout = 20000)
	public void worklistQueryWithItemIsAnsweredAndAFailingListenerEndsIt() throws Exception {
		final List<Dataset> queries = new ArrayList<Dataset>();
		WrkListScp wl = new WrkListScp("testDevice");
		wl.setListener((assoc, rq, rsp, ds, log) -> {
			queries.add(ds);
			// The first query gets one match, and every later query throws.
			if (queries.size() > 1)
				throw new IllegalStateException("worklist unavailable");
			Dataset m = match("Roe^Ann", "1.2.7.1");
			// 0040,0100 is the Scheduled Procedure Step sequence, and its item carries the
			// scheduled station AE title, 0040,0001.
			m.putXX(0x00400100).addNewItem().putXX(0x00400001, "CT01");
			List<Dataset> list = new ArrayList<Dataset>();
			list.add(m);
			return new Matches(list, 0);
		});
		int port = freePort();
		startScp(port, new DcmConnectSettings(), SCP_AET, "WrkList", wl);
		Dataset query = OF.newDataset();
		query.putPN(0x00100010, "R*");
		query.putXX(0x00400100);
		query.get(0x00400100).addItem(OF.newDataset());
		query.get(0x00400100).getItem(0).putXX(0x00400001, "CT01");

		Results r = find(port, MWL_FIND, query, false);
		assertEquals("CT01", queries.get(0).get(0x00400100).getItem(0).getString(0x00400001));
		assertEquals(0, r.finalStatus);
		assertEquals(1, r.pending.size());
		assertEquals("CT01", r.pending.get(0).get(0x00400100).getItem(0).getString(0x00400001));

		// a listener that throws gives one final response with status 0110 and no match
		r = find(port, MWL_FIND, query, false);
		assertEquals(0x0110, r.finalStatus);
		assertEquals(0, r.pending.size());
	}

	@Test(timeout = 20000)
	public void cancelledFindEndsWithStatusCancel() throws Exception {
		final List<Dataset> many = new ArrayList<Dataset>();
		// 200 matches at 20 ms each keep the query running for about 4 s, which leaves time for
		// the cancel.
		for (int i = 0; i < 200; i++)
			many.add(match("Doe^" + i, "1.2.8." + i));
		QRScp qr = new QRScp("testDevice");
		qr.setListener((assoc, rq, rsp, ds, log) -> new Matches(many, 20));
		int port = freePort();
		startScp(port, new DcmConnectSettings(), SCP_AET, "C-Find", qr);

		// With cancelOnFirst set, the first pending result triggers scu.cancel().
		Results r = find(port, STUDY_ROOT_FIND, match("Doe*", null), true);
		assertEquals(0xFE00, r.finalStatus);
		// matches still in flight after the cancel are dropped by the SCU
		assertEquals(1, r.pending.size());
	}
}
