/*
 * Callback that DataStoreHandler calls once for each successful read; byte arrays arrive as a
 * stream, and everything else arrives as the object itself.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data.store;

import java.io.InputStream;

/**
 * Gets a stored entry: stored bytes as a stream (the object is then null), any other stored
 * object as itself (the stream is then null).
 */
public interface SDSRetrieveListener
{
	public void readData(InputStream in, Object objIfNoStream) throws Exception;
}
