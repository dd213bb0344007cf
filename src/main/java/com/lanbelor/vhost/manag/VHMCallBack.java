/*
 * Subclasses supply the connect to a single host. connect resolves the virtual name through the
 * shared VirtualHostManager, returns the first successful result, and logs each failed attempt as
 * a warning.
 */
package com.lanbelor.vhost.manag;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Connects to a virtual host with failover: yourConnect is called for each real host of the
 * virtual host (VirtualHostManager) in turn until one succeeds; the whole round is tried retries
 * times, and the last error is thrown when all fail.
 */
public abstract class VHMCallBack<T> {

	private static Logger logger = Logger.getLogger(VHMCallBack.class);

	private final int retries;

	private final int timeout;

	public VHMCallBack() {
		this(1, 0);
	}

	/** timeout: ms handed to yourConnect as the suggested timeout, 0 for the default */
	public VHMCallBack(int retries, int timeout) {
		// Retries below 1 become 1, so the host list is always tried at least once; e.g. 0 or -3
		// give one round.
		this.retries = Math.max(1, retries);
		this.timeout = timeout;
	}

	/** Connects to one real host. */
	protected abstract T yourConnect(String hostName, int suggestedTimeOut) throws Exception;

	public T connect(String service, String transaction, String host) throws Exception {
		// Hosts are read once per call, so a changed list applies from the next connect on.
		List<String> hosts = VirtualHostManager.getInstance().getHosts(host);
		Exception last = null;
		for (int i = 0; i < retries; i++) {
			for (String h : hosts) {
				try {
					return yourConnect(h, timeout);
				} catch (Exception e) {
					logger.warn("VHMCallBack " + service + " / " + transaction + ": connect to " + h + " (of " + host + ") failed, try " + (i + 1) + " of "
							+ retries + ": " + e);
					last = e;
				}
			}
		}
		throw last;
	}
}
