/*
 * read is called while the series lock is held, so other reads of that series wait until it
 * returns.
 */
package com.melvitro.util.flreadwrite;

import java.io.File;

/**
 * Reads one instance file of a series; FLCacheInstanceWriter.syncForRead hands it the file.
 */
public abstract class FLCacheInstanceReader {

	public abstract Object read(File f) throws Exception;
}
