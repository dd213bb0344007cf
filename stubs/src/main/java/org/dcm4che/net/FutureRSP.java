/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.net.FutureRSP (the toolkit is served by no
 * registry): the final response to an invoked request, awaited for at most the DIMSE timeout.
 */
package org.dcm4che.net;

import java.io.IOException;

public class FutureRSP {

	private final int timeout;
	private Dimse rsp;
	private IOException failure;

	FutureRSP(int timeout) {
		this.timeout = timeout;
	}

	synchronized void set(Dimse rsp) {
		this.rsp = rsp;
		notifyAll();
	}

	synchronized void fail(IOException e) {
		failure = e;
		notifyAll();
	}

	public synchronized Dimse get() throws InterruptedException, IOException {
		long end = timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
		while (rsp == null && failure == null) {
			long wait = end - System.currentTimeMillis();
			if (wait <= 0)
				throw new IOException("no DIMSE response within " + timeout + " ms");
			wait(wait);
		}
		if (rsp == null)
			throw failure;
		return rsp;
	}
}
