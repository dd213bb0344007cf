/*
 * Checks the static registry in ArchiveListeners: the first store listener bound to an AE title
 * stays bound, and a DB-flush listener added twice is held only once. The registry is static and
 * shared with other tests. So the tests use AE titles that nothing else binds, and they compare
 * counts with the size before adding rather than with fixed numbers.
 */
package com.melvitro.notification.archive.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.melvitro.data.DBFlusherListener;
import com.melvitro.dto.filelocation.FileLocationDto;

import org.dcm4che.data.Dataset;
import org.junit.Test;

public class ArchiveListenersTest {

	/**
	 * An empty listener. Only its object identity matters to the assertions.
	 */
	static class Listener implements StoreListener {
		public void instanceStored(String aet, String jobId, String sopClassUid, String sopInstanceUid, Dataset ds, FileLocationDto fileLocation) {
		}

		public void instanceStoreError(String aet, String jobId, String sopClassUid, String sopInstanceUid, String message, Dataset ds, FileLocationDto fileLocation) {
		}

		public void instanceFSCheckExists_SUCCESS(String aet, String jobId, String sopClassUid, String sopInstanceUid, Dataset ds, FileLocationDto fileLocation) {
		}
	}

	@Test
	public void firstStoreListenerPerAetIsKept() {
		Listener first = new Listener();
		ArchiveListeners.setStoreListenerForAet(first, "LISTENER_TEST_AE");
		// A second binding for the same AE title must leave the first listener in place.
		ArchiveListeners.setStoreListenerForAet(new Listener(), "LISTENER_TEST_AE");
		assertSame(first, ArchiveListeners.getStoreListenerForAet("LISTENER_TEST_AE"));
		assertNull(ArchiveListeners.getStoreListenerForAet("OTHER_TEST_AE"));
	}

	@Test
	public void dbFlushListenerIsAddedOnce() {
		DBFlusherListener l = new DBFlusherListener() {
		};
		// The size is taken first because other tests in the same JVM may already have added flush
		// listeners.
		int before = ArchiveListeners.getDbFlushListeners().size();
		ArchiveListeners.adddbFlushListener(l);
		ArchiveListeners.adddbFlushListener(l);
		assertEquals(before + 1, ArchiveListeners.getDbFlushListeners().size());
	}
}
