/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.data.DcmParser (the toolkit is served by no
 * registry), written from this project's callers. Reads DICOM Part 10 files and bare data sets in
 * explicit or implicit VR little endian into the Dataset of setDcmHandler. It never reads past
 * what it was asked for: after a stop tag the stream stands at that element's value, so a caller
 * can copy the pixel data straight from the same stream.
 */
package org.dcm4che.data;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.stream.ImageInputStream;

public class DcmParser {

	private static final int ITEM = 0xFFFEE000, ITEM_DELIM = 0xFFFEE00D, SEQ_DELIM = 0xFFFEE0DD;

	private final PushbackInputStream in;
	private final ImageInputStream iis;
	private long pos;
	private DcmObject ds;
	private DcmDecodeParam param = FileFormat.EVR_LE_STREAM.decodeParam;
	private int readTag = -1;
	private int readVR;
	private int readLength;

	DcmParser(InputStream in, ImageInputStream iis) {
		this.in = in == null ? null : new PushbackInputStream(in, 132);
		this.iis = iis;
	}

	public void setDcmHandler(DcmHandler handler) {
		this.ds = handler.target;
	}

	public int getReadTag() {
		return readTag;
	}

	/** The value length of the last header; -1 for undefined length. */
	public int getReadLength() {
		return readLength;
	}

	public DcmDecodeParam getDcmDecodeParam() {
		return param;
	}

	/** The layout of the stream, or null when it is none of them; reads nothing. */
	public FileFormat detectFileFormat() throws IOException {
		byte[] b = new byte[132];
		int n = readSome(b, 132);
		unread(b, n);
		if (n == 132 && "DICM".equals(new String(b, 128, 4, StandardCharsets.US_ASCII)))
			return FileFormat.DICOM_FILE;
		if (n < 8)
			return null;
		int group = (b[0] & 0xff) | (b[1] & 0xff) << 8;
		boolean evr = Character.isUpperCase(b[4]) && Character.isUpperCase(b[5]);
		if (group == 2 && evr)
			return FileFormat.DICOM_FILE_WO_PREAMBLE;
		if (group == 0 || (group & 1) != 0)
			return null;
		return evr ? FileFormat.EVR_LE_STREAM : FileFormat.IVR_LE_STREAM;
	}

	/** Skips preamble and "DICM" when present and reads the group 0002 elements. */
	public long parseFileMetaInfo() throws IOException {
		byte[] b = new byte[132];
		int n = readSome(b, 132);
		if (n != 132 || !"DICM".equals(new String(b, 128, 4, StandardCharsets.US_ASCII)))
			unread(b, n);
		FileMetaInfo fmi = new FileMetaInfo();
		param = FileFormat.EVR_LE_STREAM.decodeParam;
		for (;;) {
			n = readSome(b, 4);
			unread(b, n);
			if (n < 4 || ((b[0] & 0xff) | (b[1] & 0xff) << 8) != 2)
				break;
			parseHeader();
			readValue(fmi);
		}
		if (ds instanceof Dataset)
			((Dataset) ds).fileMetaInfo = fmi;
		String ts = fmi.getTransferSyntaxUID();
		if (ts != null)
			param = DcmEncodeParam.valueOf(ts);
		return pos;
	}

	/** Parses a whole file of the given format up to the header of stopTag (-1: to the end). */
	public long parseDcmFile(FileFormat format, int stopTag) throws IOException {
		if (format == null)
			throw new IOException("unknown file format");
		if (format.hasPreamble) {
			byte[] b = new byte[132];
			readFully(b);
			if (!"DICM".equals(new String(b, 128, 4, StandardCharsets.US_ASCII)))
				throw new IOException("not a DICOM Part 10 file: no DICM prefix");
		}
		if (format.hasFileMetaInfo)
			parseFileMetaInfo();
		else
			param = format.decodeParam;
		return parseDataset(param, stopTag);
	}

	/** Reads elements into the data set until the end of the stream or the header of stopTag. */
	public long parseDataset(DcmDecodeParam param, int stopTag) throws IOException {
		// Big endian input is refused in this stub, whereas dcm4che also parses explicit VR big
		// endian.
		if (param.byteOrder == ByteOrder.BIG_ENDIAN)
			throw new IOException("big endian is not supported by the dcm4che stand-in");
		this.param = param;
		for (;;) {
			byte[] b = new byte[1];
			if (readSome(b, 1) == 0) {
				readTag = -1;
				readLength = 0;
				return pos;
			}
			unread(b, 1);
			parseHeader();
			if (stopTag != -1 && Integer.compareUnsigned(readTag, stopTag) >= 0)
				return pos;
			readValue(ds);
		}
	}

	/** Reads one element header, or an item or delimiter header; returns its tag. */
	public int parseHeader() throws IOException {
		byte[] b = new byte[8];
		readFully(b, 4);
		readTag = (b[0] & 0xff) << 16 | (b[1] & 0xff) << 24 | (b[2] & 0xff) | (b[3] & 0xff) << 8;
		if ((readTag >>> 16) == 0xFFFE) {
			readVR = 0;
			readLength = readInt();
		} else if (param.explicitVR) {
			readFully(b, 4);
			readVR = (b[0] & 0xff) << 8 | (b[1] & 0xff);
			if (DcmElement.isLong(readVR))
				readLength = readInt();
			else
				readLength = (b[2] & 0xff) | (b[3] & 0xff) << 8;
		} else {
			// With implicit VR, a tag outside the stub's small dictionary is read as UN bytes,
			// while dcm4che would find its VR and store typed values.
			readVR = DcmElement.vrOf(readTag);
			readLength = readInt();
		}
		return readTag;
	}

	/** Reads b.length bytes of the current value (used by DecompressCmd for the fragments). */
	public void readFully(byte[] b) throws IOException {
		readFully(b, b.length);
	}

	private void readValue(DcmObject target) throws IOException {
		int tag = readTag, vr = readVR, len = readLength;
		if (vr == DcmElement.SQ || (len == -1 && tag != 0x7FE00010)) {
			DcmElement sq = target.put(DcmElement.newSequence(tag));
			long end = len == -1 ? Long.MAX_VALUE : pos + len;
			while (pos < end && parseHeader() != SEQ_DELIM) {
				if (readTag != ITEM)
					throw new IOException("item expected in sequence " + sq);
				Dataset item = sq.addNewItem();
				long itemEnd = readLength == -1 ? Long.MAX_VALUE : pos + readLength;
				while (pos < itemEnd && parseHeader() != ITEM_DELIM)
					readValue(item);
			}
		} else if (len == -1) {
			DcmElement frags = target.put(new DcmElement(tag, DcmElement.OB, new java.util.ArrayList<Object>()));
			while (parseHeader() == ITEM) {
				byte[] v = new byte[readLength];
				readFully(v);
				((java.util.List<Object>) frags.value).add(v);
			}
		} else {
			byte[] v = new byte[len];
			readFully(v);
			target.putRead(tag, vr, v);
		}
		readTag = tag;
	}

	// ---------------------------------------------------------------- the source

	private int readInt() throws IOException {
		byte[] b = new byte[4];
		readFully(b, 4);
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	private void readFully(byte[] b, int len) throws IOException {
		if (readSome(b, len) < len)
			throw new EOFException();
	}

	private int readSome(byte[] b, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int r = in != null ? in.read(b, n, len - n) : iis.read(b, n, len - n);
			if (r <= 0)
				break;
			n += r;
		}
		pos += n;
		return n;
	}

	private void unread(byte[] b, int len) throws IOException {
		if (len == 0)
			return;
		if (in != null)
			in.unread(b, 0, len);
		else
			iis.seek(iis.getStreamPosition() - len);
		pos -= len;
	}
}
