/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.data.DcmObject (the toolkit is served by no
 * registry), written from this project's callers: a map from tag to element, kept in tag order
 * (tags compared unsigned), with the little endian encoder that Command, Dataset and
 * FileMetaInfo share.
 */
package org.dcm4che.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

public abstract class DcmObject implements Serializable {

	private static final long serialVersionUID = 1L;

	final TreeMap<Integer, DcmElement> elements = new TreeMap<Integer, DcmElement>(
			(java.util.Comparator<Integer> & Serializable) Integer::compareUnsigned);

	public DcmHandler getDcmHandler() {
		return new DcmHandler(this);
	}

	public DcmElement get(int tag) {
		return elements.get(tag);
	}

	public String getString(int tag) {
		DcmElement e = get(tag);
		return e == null ? null : e.getString();
	}

	/** The first value of tag as a number, or def when it is absent or empty. */
	public int getInt(int tag, int def) {
		DcmElement e = get(tag);
		return e == null ? def : e.getInt(def);
	}

	public DcmElement putUS(int tag, int value) {
		return put(new DcmElement(tag, DcmElement.US, new byte[] { (byte) value, (byte) (value >> 8) }));
	}

	public DcmElement putPN(int tag, String value) {
		return put(new DcmElement(tag, DcmElement.PN, value == null ? "" : value));
	}

	/** An empty element with the dictionary VR; an empty sequence for an SQ. */
	public DcmElement putXX(int tag) {
		int vr = DcmElement.vrOf(tag);
		if (vr == DcmElement.SQ)
			return put(DcmElement.newSequence(tag));
		return put(new DcmElement(tag, vr, DcmElement.isText(vr) ? (Object) "" : new byte[0]));
	}

	/** An element with the dictionary VR, the value given as text (numbers for US and UL). */
	public DcmElement putXX(int tag, String value) {
		int vr = DcmElement.vrOf(tag);
		if (value == null || vr == DcmElement.SQ)
			return putXX(tag);
		if (vr == DcmElement.US)
			return putUS(tag, Integer.parseInt(value.trim()));
		if (vr == DcmElement.UL) {
			int v = (int) Long.parseLong(value.trim());
			return put(new DcmElement(tag, vr, new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) }));
		}
		if (DcmElement.isText(vr))
			return put(new DcmElement(tag, vr, value));
		return put(new DcmElement(tag, vr, value.getBytes(StandardCharsets.ISO_8859_1)));
	}

	DcmElement put(DcmElement e) {
		elements.put(e.tag, e);
		return e;
	}

	/** Stores a value read from a stream: text VRs as text without padding, others as bytes. */
	void putRead(int tag, int vr, byte[] b) {
		if (DcmElement.isText(vr)) {
			String s = new String(b, StandardCharsets.ISO_8859_1);
			int end = s.length();
			while (end > 0 && (s.charAt(end - 1) == ' ' || s.charAt(end - 1) == 0))
				end--;
			put(new DcmElement(tag, vr, s.substring(0, end)));
		} else
			put(new DcmElement(tag, vr, b));
	}

	// ---------------------------------------------------------------- encoding, little endian

	static void writeHeader(OutputStream out, boolean explicit, int tag, int vr, int len) throws IOException {
		writeShort(out, tag >>> 16);
		writeShort(out, tag);
		if ((tag >>> 16) == 0xFFFE || vr == 0 || !explicit) {
			writeInt(out, len);
		} else if (DcmElement.isLong(vr)) {
			writeShort(out, vr >> 8 | (vr & 0xff) << 8);
			writeShort(out, 0);
			writeInt(out, len);
		} else {
			writeShort(out, vr >> 8 | (vr & 0xff) << 8);
			writeShort(out, len);
		}
	}

	static void writeShort(OutputStream out, int v) throws IOException {
		out.write(v);
		out.write(v >> 8);
	}

	static void writeInt(OutputStream out, int v) throws IOException {
		writeShort(out, v);
		writeShort(out, v >> 16);
	}

	void writeElements(OutputStream out, boolean explicit) throws IOException {
		for (DcmElement e : elements.values())
			if ((e.tag & 0xffff) != 0)
				writeElement(out, explicit, e);
	}

	/** Writes the elements behind a group length element (for the command and file meta groups). */
	void writeWithGroupLength(OutputStream out, boolean explicit, int group) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		writeElements(body, explicit);
		writeHeader(out, explicit, group << 16, DcmElement.UL, 4);
		writeInt(out, body.size());
		body.writeTo(out);
	}

	private static void writeElement(OutputStream out, boolean explicit, DcmElement e) throws IOException {
		if (e.value instanceof java.util.List) {
			writeHeader(out, explicit, e.tag, e.vr, -1);
			for (Object o : e.list()) {
				if (o instanceof Dataset) {
					writeHeader(out, explicit, 0xFFFEE000, 0, -1);
					((Dataset) o).writeElements(out, explicit);
					writeHeader(out, explicit, 0xFFFEE00D, 0, 0);
				} else {
					byte[] frag = (byte[]) o;
					writeHeader(out, explicit, 0xFFFEE000, 0, (frag.length + 1) & ~1);
					out.write(frag);
					if ((frag.length & 1) != 0)
						out.write(0);
				}
			}
			writeHeader(out, explicit, 0xFFFEE0DD, 0, 0);
			return;
		}
		byte[] b = e.value instanceof String ? ((String) e.value).getBytes(StandardCharsets.ISO_8859_1) : (byte[]) e.value;
		writeHeader(out, explicit, e.tag, e.vr, (b.length + 1) & ~1);
		out.write(b);
		if ((b.length & 1) != 0)
			out.write(e.vr == DcmElement.UI || !(e.value instanceof String) ? 0 : ' ');
	}

	void dump(PrintWriter w, String indent) {
		for (DcmElement e : elements.values()) {
			w.println(indent + e);
			if (e.vr == DcmElement.SQ)
				for (int i = 0; i < e.vm(); i++) {
					w.println(indent + "  >item " + (i + 1));
					e.getItem(i).dump(w, indent + "  >");
				}
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('[');
		for (DcmElement e : elements.values())
			sb.append(e.vr == DcmElement.SQ ? e.toString() : e.toString()).append("; ");
		return sb.append(']').toString();
	}
}
