package com.melvitro.notification.archive.store;

import com.melvitro.archive.log.ArchiveLogMessage;

/**
 * Listener called by a StoreInfoHandler at the start of, before and on the
 * notification
 */
public interface StoreInfoListener {
	public void startNotification(final StoreInfoHandler smh, ArchiveLogMessage log);
	/**
	 * Called when the quiet period expires. Touching the handler here postpones notification.
	 */
	public void beforeNotification(final StoreInfoHandler smh, ArchiveLogMessage log);
	public void doNotification(final StoreInfoHandler smh, ArchiveLogMessage log);
}
