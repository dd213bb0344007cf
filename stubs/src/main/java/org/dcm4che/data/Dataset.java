/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.data.Dataset (the toolkit is served by no
 * registry), written from this project's callers: a data set with its optional file meta
 * information, written in explicit or implicit VR little endian, as a Part 10 file or bare.
 * Serializable, as the storage commitment SCU saves pending requests with ObjectOutputStream.
 */
package org.dcm4che.data;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class Dataset extends DcmObject {

	private static final long serialVersionUID = 1L;

	/** Implementation Class UID written into the file meta information. */
	private static final String IMPL_UID = "2.25."
			+ new BigInteger(UUID.nameUUIDFromBytes("dcm4che stand-in".getBytes()).toString().replace("-", ""), 16);

	FileMetaInfo fileMetaInfo;

	public FileMetaInfo getFileMetaInfo() {
		return fileMetaInfo;
	}

	public Integer getInteger(int tag) {
		DcmElement e = get(tag);
		return e == null || e.getString() == null ? null : Integer.valueOf(e.getInt(0));
	}

	/** A DA value as a date; null when absent or not a date. */
	public Date getDate(int tag) {
		String s = getString(tag);
		try {
			return s == null ? null : new SimpleDateFormat("yyyyMMdd").parse(s.replace(".", "").trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public void writeDataset(OutputStream out, DcmEncodeParam param) throws IOException {
		checkByteOrder(param);
		writeElements(out, param.explicitVR);
	}

	/** Preamble, "DICM", file meta information (explicit VR little endian), then the data set. */
	public void writeFile(OutputStream out, DcmEncodeParam param) throws IOException {
		checkByteOrder(param);
		FileMetaInfo fmi = new FileMetaInfo();
		if (fileMetaInfo != null)
			fmi.elements.putAll(fileMetaInfo.elements);
		fmi.put(new DcmElement(0x00020001, DcmElement.OB, new byte[] { 0, 1 }));
		if (fmi.getString(0x00020002) == null)
			fmi.putXX(0x00020002, getString(0x00080016));
		if (fmi.getString(0x00020003) == null)
			fmi.putXX(0x00020003, getString(0x00080018));
		fmi.putXX(0x00020010, param.tsUID);
		fmi.putXX(0x00020012, IMPL_UID);
		out.write(new byte[128]);
		out.write("DICM".getBytes(StandardCharsets.US_ASCII));
		fmi.writeWithGroupLength(out, true, 2);
		writeElements(out, param.explicitVR);
	}

	/** Writes one element header; vr 0 for items and delimiters, len -1 for undefined length. */
	public void writeHeader(OutputStream out, DcmEncodeParam param, int tag, int vr, int len) throws IOException {
		checkByteOrder(param);
		writeHeader(out, param.explicitVR, tag, vr, len);
	}

	/** The elements from fromTag (included) to toTag (excluded; -1 for the end), compared unsigned. */
	public Dataset subSet(int fromTag, int toTag) {
		Dataset sub = new Dataset();
		for (DcmElement e : elements.values())
			if (Integer.compareUnsigned(e.tag, fromTag) >= 0 && (toTag == -1 || Integer.compareUnsigned(e.tag, toTag) < 0))
				sub.put(e);
		return sub;
	}

	public void dumpDataset(OutputStream out, Map param) throws IOException {
		dumpDataset(new OutputStreamWriter(out), param);
	}

	public void dumpDataset(Writer out, Map param) throws IOException {
		PrintWriter w = new PrintWriter(out);
		if (fileMetaInfo != null)
			fileMetaInfo.dump(w, "");
		dump(w, "");
		w.flush();
	}

	private static void checkByteOrder(DcmDecodeParam param) throws IOException {
		// Big endian transfer syntaxes fail here with an IOException in this stub, whereas dcm4che
		// also writes explicit VR big endian.
		if (param.byteOrder == ByteOrder.BIG_ENDIAN)
			throw new IOException("big endian is not supported by the dcm4che stand-in");
	}
}
