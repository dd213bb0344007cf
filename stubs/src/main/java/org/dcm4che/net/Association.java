/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.net.Association (the toolkit is served by no
 * registry), written from this project's callers. One association over a TCP (or TLS) socket,
 * on either side. Its wire framing is the stand-in's own, so it talks only to itself, not to
 * other DICOM implementations: each frame is a type byte, a 4 byte length and a body
 * (A-ASSOCIATE-RQ/AC/RJ, P-DATA, A-RELEASE-RQ/RP, A-ABORT). Commands always travel in implicit
 * VR little endian, data sets in the transfer syntax accepted for their context, both cut into
 * P-DATA frames no longer than the peer's maximum PDU length.
 */
package org.dcm4che.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;

import org.dcm4che.data.Command;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.DcmParser;
import org.dcm4che.data.DcmParserFactory;

public class Association {

	public static final int IDLE = 1, ESTABLISHED = 6, AWAITING_READ_REL_RP = 7, AWAITING_WRITE_REL_RP = 8;

	private static final int ASSOC_RQ = 1, ASSOC_AC = 2, ASSOC_RJ = 3, PDATA = 4, REL_RQ = 5, REL_RP = 6,
			ABORT = 7;
	private static final int COMMAND = 1, LAST = 2;
	private static final int OWN_MAX_PDU = 16352;

	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;
	private volatile int state = IDLE;
	private boolean closed;
	private int msgID;
	private AAssociateRQ rq;
	private AAssociateAC ac;
	private int peerMaxPDU = OWN_MAX_PDU;
	private final HashMap<Object, Object> properties = new HashMap<Object, Object>();
	private List<AssociationListener> listeners = java.util.Collections.emptyList();
	int acTimeout = 5000;
	int dimseTimeout;
	private int soCloseDelay = 500;

	Association(Socket socket) throws IOException {
		this.socket = socket;
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	/**
	 * Acceptor side: reads the A-ASSOCIATE-RQ within rqTimeout and answers it as the policy says.
	 * Returns the established association, or null when it was rejected (the socket is closed).
	 */
	public static Association accept(Socket socket, AcceptorPolicy policy, DcmServiceRegistry registry,
			List<AssociationListener> listeners, int rqTimeout, int dimseTimeout, int soCloseDelay) throws IOException {
		Association a = new Association(socket);
		a.listeners = listeners;
		a.dimseTimeout = dimseTimeout;
		a.soCloseDelay = soCloseDelay;
		socket.setSoTimeout(rqTimeout);
		DataInputStream body = a.readFrame(ASSOC_RQ);
		a.rq = new AAssociateRQ();
		a.rq.calledAET = body.readUTF();
		a.rq.callingAET = body.readUTF();
		a.peerMaxPDU = body.readInt();
		for (int n = body.readInt(); n > 0; n--)
			a.rq.presContexts.add(readPresContext(body));
		for (AssociationListener l : listeners)
			l.received(a, a.rq);
		PDU answer = policy.negotiate(a.rq, registry);
		for (AssociationListener l : listeners)
			l.write(a, answer);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(buf);
		if (answer instanceof AAssociateRJ) {
			d.writeInt(((AAssociateRJ) answer).reason);
			a.writeFrame(ASSOC_RJ, buf.toByteArray());
			a.close(0);
			return null;
		}
		a.ac = (AAssociateAC) answer;
		d.writeInt(a.ac.maxPDULength);
		writePresContexts(d, a.ac.presContexts);
		a.writeFrame(ASSOC_AC, buf.toByteArray());
		a.state = ESTABLISHED;
		// waiting for the next request longer than the DIMSE timeout aborts the association
		socket.setSoTimeout(dimseTimeout);
		return a;
	}

	/** Requestor side: proposes rq and returns the A-ASSOCIATE-AC or -RJ of the peer. */
	public PDU connect(AAssociateRQ rq) throws IOException {
		this.rq = rq;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(buf);
		d.writeUTF(rq.calledAET == null ? "" : rq.calledAET);
		d.writeUTF(rq.callingAET == null ? "" : rq.callingAET);
		d.writeInt(OWN_MAX_PDU);
		writePresContexts(d, rq.presContexts);
		writeFrame(ASSOC_RQ, buf.toByteArray());
		socket.setSoTimeout(acTimeout);
		int type = in.read();
		DataInputStream body = readBody();
		socket.setSoTimeout(0);
		if (type == ASSOC_RJ) {
			close(0);
			return new AAssociateRJ(body.readInt());
		}
		if (type != ASSOC_AC)
			throw new IOException("unexpected answer to A-ASSOCIATE-RQ: " + type);
		ac = new AAssociateAC(body.readInt());
		peerMaxPDU = ac.maxPDULength;
		for (int n = body.readInt(); n > 0; n--)
			ac.presContexts.add(readPresContext(body));
		state = ESTABLISHED;
		return ac;
	}

	public int getState() {
		return state;
	}

	public synchronized int nextMsgID() {
		return ++msgID;
	}

	public Socket getSocket() {
		return socket;
	}

	public String getCallingAET() {
		return rq == null ? null : rq.callingAET;
	}

	public String getCalledAET() {
		return rq == null ? null : rq.calledAET;
	}

	public synchronized Object getProperty(Object key) {
		return properties.get(key);
	}

	public synchronized void putProperty(Object key, Object value) {
		properties.put(key, value);
	}

	public void setAcTimeout(int ms) {
		acTimeout = ms;
	}

	public void setDimseTimeout(int ms) {
		dimseTimeout = ms;
	}

	public void setSoCloseDelay(int ms) {
		soCloseDelay = ms;
	}

	/** The accepted context for abstract syntax asuid with transfer syntax tsuid, or null. */
	public PresContext getAcceptedPresContext(String asuid, String tsuid) {
		if (ac == null)
			return null;
		for (PresContext pc : ac.presContexts)
			if (pc.result == PresContext.ACCEPTANCE && pc.asuid.equals(asuid) && pc.tsuids.contains(tsuid))
				return pc;
		return null;
	}

	private PresContext accepted(int pcid) throws IOException {
		for (PresContext pc : ac.presContexts)
			if (pc.pcid == pcid && pc.result == PresContext.ACCEPTANCE)
				return pc;
		throw new IOException("no accepted presentation context with id " + pcid);
	}

	/** Sends one DIMSE message; safe to call from several threads. */
	public void write(Dimse dimse) throws IOException {
		if (state != ESTABLISHED)
			throw new IOException("association not established (state " + state + ")");
		String ts = accepted(dimse.pcid).tsuids.get(0);
		Command cmd = dimse.getCommand();
		cmd.putUS(Command.DataSetType, dimse.hasData() ? 0 : Command.NO_DATASET);
		synchronized (out) {
			PDataOutputStream pdata = new PDataOutputStream(dimse.pcid, COMMAND);
			cmd.write(pdata);
			pdata.close();
			if (dimse.hasData()) {
				pdata = new PDataOutputStream(dimse.pcid, 0);
				dimse.writeData(pdata, ts);
				pdata.close();
			}
		}
		for (AssociationListener l : listeners)
			l.write(this, dimse);
	}

	/**
	 * Reads the next DIMSE message; null when the association has ended (released, aborted or
	 * closed by the peer). A release request is answered here.
	 */
	Dimse readDimse() throws IOException {
		ByteArrayOutputStream cmdBuf = new ByteArrayOutputStream(), dataBuf = new ByteArrayOutputStream();
		Command cmd = null;
		for (;;) {
			int type = in.read();
			if (type == -1 || type == ABORT) {
				close(soCloseDelay);
				return null;
			}
			DataInputStream body = readBody();
			if (type == REL_RQ) {
				state = AWAITING_WRITE_REL_RP;
				writeFrame(REL_RP, new byte[0]);
				close(soCloseDelay);
				return null;
			}
			if (type == REL_RP) {
				close(soCloseDelay);
				return null;
			}
			if (type != PDATA)
				throw new IOException("unexpected frame type " + type);
			int pcid = body.readInt();
			int flags = body.readByte();
			((flags & COMMAND) != 0 ? cmdBuf : dataBuf).write(body.readAllBytes());
			if ((flags & LAST) == 0)
				continue;
			if ((flags & COMMAND) != 0) {
				cmd = DcmObjectFactory.getInstance().newCommand();
				DcmParser p = DcmParserFactory.getInstance().newDcmParser(new ByteArrayInputStream(cmdBuf.toByteArray()));
				p.setDcmHandler(cmd.getDcmHandler());
				p.parseDataset(DcmEncodeParam.valueOf("1.2.840.10008.1.2"), -1);
				if (cmd.hasDataset())
					continue;
			}
			Dimse d = new Dimse(pcid, cmd, null, null, cmd.hasDataset() ? dataBuf.toByteArray() : null,
					accepted(pcid).tsuids.get(0));
			for (AssociationListener l : listeners)
				l.received(this, d);
			return d;
		}
	}

	/** Requestor side: asks the peer to release; the reader thread takes the answer. */
	void sendReleaseRQ() throws IOException {
		state = AWAITING_READ_REL_RP;
		writeFrame(REL_RQ, new byte[0]);
	}

	/** Aborts after an error or a timeout. */
	void abort(IOException e) {
		for (AssociationListener l : listeners)
			l.error(this, e);
		try {
			writeFrame(ABORT, new byte[0]);
		} catch (IOException ignore) {
		}
		close(soCloseDelay);
	}

	/** Ends the association at once and closes the socket after delay ms. */
	void close(int delay) {
		synchronized (properties) {
			if (closed)
				return;
			closed = true;
		}
		state = IDLE;
		for (AssociationListener l : listeners)
			l.closing(this);
		Runnable closer = () -> {
			try {
				if (delay > 0)
					Thread.sleep(delay);
				socket.close();
			} catch (Exception ignore) {
			}
			for (AssociationListener l : listeners)
				l.closed(this);
		};
		if (delay > 0) {
			Thread t = new Thread(closer, "dcm-close");
			t.setDaemon(true);
			t.start();
		} else
			closer.run();
	}

	// ---------------------------------------------------------------- framing

	private void writeFrame(int type, byte[] body) throws IOException {
		synchronized (out) {
			out.writeByte(type);
			out.writeInt(body.length);
			out.write(body);
			out.flush();
		}
	}

	private DataInputStream readFrame(int expected) throws IOException {
		int type = in.read();
		if (type != expected)
			throw new IOException("unexpected frame type " + type);
		return readBody();
	}

	private DataInputStream readBody() throws IOException {
		int len = in.readInt();
		if (len < 0)
			throw new EOFException();
		byte[] b = new byte[len];
		in.readFully(b);
		return new DataInputStream(new ByteArrayInputStream(b));
	}

	private static void writePresContexts(DataOutputStream d, List<PresContext> pcs) throws IOException {
		d.writeInt(pcs.size());
		for (PresContext pc : pcs) {
			d.writeInt(pc.pcid);
			d.writeUTF(pc.asuid);
			d.writeInt(pc.result);
			d.writeInt(pc.tsuids.size());
			for (String ts : pc.tsuids)
				d.writeUTF(ts);
		}
	}

	private static PresContext readPresContext(DataInputStream d) throws IOException {
		int pcid = d.readInt();
		String asuid = d.readUTF();
		int result = d.readInt();
		String[] ts = new String[d.readInt()];
		for (int i = 0; i < ts.length; i++)
			ts[i] = d.readUTF();
		return new PresContext(pcid, asuid, ts, result);
	}

	/** Cuts what is written into P-DATA frames no longer than the peer's maximum PDU length. */
	private class PDataOutputStream extends OutputStream {

		private final int pcid, flags;
		/**
		 * In DICOM a maximum length of 0 means no limit, but here Math.max turns 0 into 1024, so
		 * such a peer still gets fragments of 1019 bytes. Each fragment is its frame's length
		 * minus 5: the 4 byte context id plus the flags byte.
		 */
		private final byte[] buf = new byte[Math.max(peerMaxPDU, 1024) - 5];
		private int count;

		PDataOutputStream(int pcid, int flags) {
			this.pcid = pcid;
			this.flags = flags;
		}

		public void write(int b) throws IOException {
			if (count == buf.length)
				flush(0);
			buf[count++] = (byte) b;
		}

		public void write(byte[] b, int off, int len) throws IOException {
			while (len > 0) {
				if (count == buf.length)
					flush(0);
				int n = Math.min(len, buf.length - count);
				System.arraycopy(b, off, buf, count, n);
				count += n;
				off += n;
				len -= n;
			}
		}

		private void flush(int last) throws IOException {
			out.writeByte(PDATA);
			out.writeInt(count + 5);
			out.writeInt(pcid);
			out.writeByte(flags | last);
			out.write(buf, 0, count);
			count = 0;
		}

		public void close() throws IOException {
			flush(LAST);
			out.flush();
		}
	}
}
