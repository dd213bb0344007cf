package com.melvitro.data;

/**
 * Listener on the archive's database flushes, registered in ArchiveListeners.
 */
public interface DBFlusherListener {
}
