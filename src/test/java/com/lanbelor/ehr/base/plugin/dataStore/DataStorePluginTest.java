/*
 * Stores a file in the session area of the data store plug-in and fetches it over HTTP through the
 * loader servlet. It then stores an entry whose lifetime values are zero and checks that reading
 * it fails. The loader URI built from the store response is made into a fixture URL by cutting off
 * its servlet name, so the fixture's web server must be running, which EhrBaseFixture.start()
 * ensures.
 */
package com.lanbelor.ehr.base.plugin.dataStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSServletExecStoreObjBase;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/**
 * The data store plug-in of a session: a file stored there is read through its loader URI, an
 * entry whose lifetime is over is gone.
 */
public class DataStorePluginTest
{
	@Test
	public void aStoredFileIsLoadedThroughItsLoaderUriAndAnExpiredEntryIsGone() throws Exception
	{
		EhrBaseFixture.start();
		EhrSessionBase session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
		DataStorePluginAccess dataStore = (DataStorePluginAccess) session.getPluginAccess("DataStorePlugin");

		SDSServletExecStoreObjBase pdf = new SDSServletExecStoreObjBase("%PDF consent".getBytes(), "application/pdf", "consent.pdf");
		// The file goes in with the file-system behavior, and the key below with the memory
		// behavior, so both store kinds are covered.
		SDSStoreRsp stored = dataStore.storeData(new SDSStoreRq(dataStore.getSessionArea(), pdf, new SDSFsBehavior(new int[] { 2, 1 }, 1), null), null);
		// The URI begins with the servlet name, which the next line strips before the fixture
		// turns the rest into a full URL.
		String uri = stored.createLoaderUri(dataStore.getSessionArea(), pdf.getFileExt(), true);

		HttpURLConnection c = (HttpURLConnection) new URL(EhrBaseFixture.url(uri.substring("LoaderServlet".length()))).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("application/pdf", c.getContentType());
		assertEquals("attachment; filename=\"consent.pdf\"", c.getHeaderField("Content-Disposition"));
		// The servlet must send back exactly the stored bytes.
		assertArrayEquals("%PDF consent".getBytes(), c.getInputStream().readAllBytes());

		// A memory entry whose lifetime values are zero, so by the time it is read it has expired.
		SDSStoreRsp gone = dataStore.storeData(new SDSStoreRq(dataStore.getSessionArea(), "key", new SDSMemBehavior(new int[] { 0, 0 }), null), null);
		// The short sleep moves the clock past the time of storing, so the expiry check sees the
		// entry's lifetime as over.
		Thread.sleep(5);
		SDSReadRq read = new SDSReadRq();
		read.setDataStoreArea(dataStore.getSessionArea());
		read.setStoreID(gone.getStoreID());
		try
		{
			// The consumer fails if it is ever called, so the read must throw before it hands out
			// any object.
			dataStore.readData(read, (in, obj) -> fail("expired, yet read: " + obj), null);
			fail();
		}
		catch (EhrException e)
		{
			// The plug-in wraps the handler's failure, and it is the cause's message that names
			// the missing entry.
			assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().startsWith("DataStoreHandler.readData: nothing stored"));
		}
	}
}
