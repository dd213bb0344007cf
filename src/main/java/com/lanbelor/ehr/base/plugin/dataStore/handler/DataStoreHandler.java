/*
 * Keeps one static map, shared by all handler instances, keyed "area/storeID". Storing first
 * sweeps out every expired entry, then puts the new one and deletes the file of any entry it
 * replaced. Reading checks expiry lazily and deserializes file-backed entries before handing them
 * to the listener. Entries live in memory or as serialized, optionally gzipped, temp files.
 */
package com.lanbelor.ehr.base.plugin.dataStore.handler;

import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The store, shared by all sessions: entries by area and store ID, dropped when their lifetime is
 * over. Entries with a file behaviour are serialized to files in java.io.tmpdir/ehr-datastore.
 */
public class DataStoreHandler extends EhrBasePluginHandler<EhrConfigBase>
{
	public static final String	HANDLER_NAME	= "DataStoreHandler";

	/**
	 * A ConcurrentHashMap, so a sweep can iterate while other calls put and remove entries.
	 */
	private static final Map<String, Entry>	_store	= new ConcurrentHashMap<String, Entry>();

	/**
	 * Exactly one of obj (memory) or file (file-backed) is set by storeData; expires is an
	 * absolute time in milliseconds since the epoch.
	 */
	private static class Entry
	{
		Object	obj;
		File	file;
		boolean	compressed;
		long	expires;
	}

	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	//---
	private final SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq> storeExec = new SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq>(this, "storeData") {
		@Override
		protected SDSStoreRsp exec(SDSStoreRq rq, Transaction t) throws Exception
		{
			long now = System.currentTimeMillis();
			for (Map.Entry<String, Entry> e : _store.entrySet())
			{
				// The two-argument remove succeeds only if the key still maps to this same entry,
				// so an entry that was replaced concurrently is kept and its file is not deleted.
				if (e.getValue().expires < now && _store.remove(e.getKey(), e.getValue()))
				{
					remove(e.getValue());
				}
			}
			// An ID given by the caller reuses that key; otherwise a random UUID is used.
			String id = rq.getStoreID() != null ? rq.getStoreID() : UUID.randomUUID().toString();
			Entry entry = new Entry();
			// With a lifetime of {0, 10}, expiry is set 600000 ms after the current time.
			entry.expires = System.currentTimeMillis() + rq.getBehavior().getLifetimeMillis();
			if (rq.getBehavior() instanceof SDSFsBehavior)
			{
				// Files go to an ehr-datastore folder under the JVM temp directory; mkdirs does
				// nothing if the folder already exists.
				File dir = new File(System.getProperty("java.io.tmpdir"), "ehr-datastore");
				dir.mkdirs();
				// createTempFile picks a unique name, so concurrent stores do not write to the
				// same file.
				entry.file = File.createTempFile("sds", ".ser", dir);
				entry.compressed = ((SDSFsBehavior)rq.getBehavior()).isCompressed();
				// Resources close in reverse order, so the object stream, and with it the gzip
				// stream, is finished before the file is closed.
				try (OutputStream file = Files.newOutputStream(entry.file.toPath());
						ObjectOutputStream out = new ObjectOutputStream(entry.compressed ? new GZIPOutputStream(file) : file))
				{
					// A non-Serializable object makes writeObject throw, and the store fails
					// before the map is changed.
					out.writeObject(rq.getObj());
				}
			}
			else
			{
				entry.obj = rq.getObj();
			}
			// put returns the entry that was under the key before, and its file is deleted; remove
			// ignores null.
			remove(_store.put(rq.getArea() + "/" + id, entry));
			t.addFine("DataStoreHandler.storeData: " + rq.getArea() + "/" + id + (entry.file != null ? " in " + entry.file : ""));
			return new SDSStoreRsp(id);
		}
	};

	private final SHandlerExecRspRqUsrObj<Void, SDSReadRq, SDSRetrieveListener> readExec = new SHandlerExecRspRqUsrObj<Void, SDSReadRq, SDSRetrieveListener>(this, "readData") {
		@Override
		protected Void exec(SDSReadRq rq, SDSRetrieveListener listener, Transaction t) throws Exception
		{
			// Same key format as storing, so area and ID must match exactly.
			String key = rq.getDataStoreArea() + "/" + rq.getStoreID();
			Entry entry = _store.get(key);
			// Expired entries are dropped on read even without a store call, and an expired key
			// fails with the same error as a missing one.
			if (entry != null && entry.expires < System.currentTimeMillis())
			{
				// The map may return null here if a sweep removed the entry first; remove(Entry)
				// accepts null.
				remove(_store.remove(key));
				entry = null;
			}
			if (entry == null)
			{
				throw new Exception("DataStoreHandler.readData: nothing stored as " + key);
			}
			// For file-backed entries obj is null and is replaced by the deserialized copy; the
			// file stays for further reads until it expires.
			Object obj = entry.obj;
			if (entry.file != null)
			{
				try (InputStream file = Files.newInputStream(entry.file.toPath());
						ObjectInputStream in = new ObjectInputStream(entry.compressed ? new GZIPInputStream(file) : file))
				{
					obj = in.readObject();
				}
			}
			// Only byte arrays are streamed; an SDSServletExecStoreObjBase, for example, reaches
			// the listener as the object.
			if (obj instanceof byte[])
			{
				listener.readData(new ByteArrayInputStream((byte[])obj), null);
			}
			else
			{
				listener.readData(null, obj);
			}
			return null;
		}
	};

	public SHandlerExecRspRq<SDSStoreRsp, SDSStoreRq> getStoreExec()
	{
		return storeExec;
	}

	public SHandlerExecRspRqUsrObj<Void, SDSReadRq, SDSRetrieveListener> getReadExec()
	{
		return readExec;
	}

	/**
	 * Only file-backed entries have anything to delete; memory entries are simply dropped from the
	 * map.
	 */
	private static void remove(Entry entry)
	{
		if (entry != null && entry.file != null)
		{
			entry.file.delete();
		}
	}
}
