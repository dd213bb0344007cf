/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.net.ActiveAssociation (the toolkit is served by
 * no registry), written from this project's callers. Runs the reader of an association: hands
 * responses to the FutureRSP or DimseListener of their request, C-CANCEL to the cancel listener
 * of the running C-FIND, and requests to the service bound for their SOP class (each C-FIND in
 * a thread of its own, so that a C-CANCEL can reach it).
 */
package org.dcm4che.net;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che.data.Command;

public class ActiveAssociation implements Runnable {

	private final Association assoc;
	private final DcmServiceRegistry registry;
	private final Map<Integer, Object> waiting = new HashMap<Integer, Object>();
	private final Map<Integer, DimseListener> cancelListeners = new HashMap<Integer, DimseListener>();
	private Thread reader;

	ActiveAssociation(Association assoc, DcmServiceRegistry registry) {
		this.assoc = assoc;
		this.registry = registry;
	}

	public Association getAssociation() {
		return assoc;
	}

	/** Starts the reader in a thread of its own (requestor side). */
	public void start() {
		Thread t = new Thread(this, "dcm-reader " + assoc.getCalledAET());
		t.setDaemon(true);
		reader = t;
		t.start();
	}

	public FutureRSP invoke(Dimse rq) throws InterruptedException, IOException {
		FutureRSP rsp = new FutureRSP(assoc.dimseTimeout);
		send(rq, rsp);
		return rsp;
	}

	public void invoke(Dimse rq, DimseListener listener) throws InterruptedException, IOException {
		send(rq, listener);
	}

	private void send(Dimse rq, Object handler) throws IOException {
		int id = rq.getCommand().getMessageID();
		synchronized (waiting) {
			waiting.put(id, handler);
		}
		try {
			assoc.write(rq);
		} catch (IOException e) {
			synchronized (waiting) {
				waiting.remove(id);
			}
			throw e;
		}
	}

	/** Releases the association, first waiting for outstanding responses when waitOnRSP. */
	public void release(boolean waitOnRSP) throws InterruptedException, IOException {
		boolean onReader = Thread.currentThread() == reader;
		synchronized (waiting) {
			long end = System.currentTimeMillis() + Math.max(assoc.dimseTimeout, 0);
			while (waitOnRSP && !onReader && !waiting.isEmpty() && assoc.getState() == Association.ESTABLISHED
					&& (assoc.dimseTimeout <= 0 || System.currentTimeMillis() < end))
				waiting.wait(100);
		}
		if (assoc.getState() != Association.ESTABLISHED)
			return;
		assoc.sendReleaseRQ();
		Thread r = reader;
		if (!onReader && r != null)
			r.join(Math.max(assoc.acTimeout, 1000));
	}

	void putCancelListener(int msgID, DimseListener l) {
		synchronized (cancelListeners) {
			if (l != null)
				cancelListeners.put(msgID, l);
		}
	}

	void removeCancelListener(int msgID) {
		synchronized (cancelListeners) {
			cancelListeners.remove(msgID);
		}
	}

	/** The reader loop; on the acceptor side the server's thread runs it directly. */
	public void run() {
		reader = Thread.currentThread();
		try {
			Dimse d;
			while ((d = assoc.readDimse()) != null)
				dispatch(d);
		} catch (IOException e) {
			assoc.abort(e);
		} finally {
			IOException closed = new IOException("association closed before the response");
			synchronized (waiting) {
				for (Object o : waiting.values())
					if (o instanceof FutureRSP)
						((FutureRSP) o).fail(closed);
				waiting.clear();
				waiting.notifyAll();
			}
		}
	}

	private void dispatch(Dimse d) throws IOException {
		Command cmd = d.getCommand();
		int field = cmd.getCommandField();
		if ((field & Command.RSP) != 0) {
			int id = cmd.getInt(Command.MessageIDToBeingRespondedTo, 0);
			Object handler;
			synchronized (waiting) {
				handler = cmd.isPending() ? waiting.get(id) : waiting.remove(id);
				waiting.notifyAll();
			}
			if (handler instanceof DimseListener)
				((DimseListener) handler).dimseReceived(assoc, d);
			else if (handler instanceof FutureRSP && !cmd.isPending())
				((FutureRSP) handler).set(d);
			return;
		}
		if (field == Command.C_CANCEL_RQ) {
			DimseListener l;
			synchronized (cancelListeners) {
				l = cancelListeners.get(cmd.getInt(Command.MessageIDToBeingRespondedTo, 0));
			}
			if (l != null)
				l.dimseReceived(assoc, d);
			return;
		}
		String cuid = cmd.getString(Command.AffectedSOPClassUID);
		final DcmServiceBase service = registry == null ? null
				: registry.lookup(cuid != null ? cuid : cmd.getString(Command.RequestedSOPClassUID));
		if (service == null) {
			// 0x0122: SOP class not supported
			assoc.write(new Dimse(d.pcid, DcmServiceBase.newResponse(cmd, 0x0122), null, null, null, null));
		} else if (field == Command.C_FIND_RQ) {
			Thread t = new Thread(() -> {
				try {
					service.process(this, d);
				} catch (IOException e) {
					assoc.abort(e);
				}
			}, "dcm-find");
			t.setDaemon(true);
			t.start();
		} else
			service.process(this, d);
	}
}
