/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.data.DcmElement (the toolkit is served by no
 * registry), written from this project's callers. One data element: its tag, its VR and its
 * value, held as text (text VRs), little endian bytes (binary VRs), a list of item Datasets (SQ)
 * or a list of fragments (encapsulated pixel data). It also keeps the small VR dictionary.
 */
package org.dcm4che.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DcmElement implements Serializable {

	private static final long serialVersionUID = 1L;

	static final int SQ = vr("SQ"), OB = vr("OB"), OW = vr("OW"), UN = vr("UN"), UL = vr("UL"), US = vr("US"),
			UI = vr("UI"), PN = vr("PN");

	private static final String TEXT_VRS = "AE AS CS DA DS DT IS LO LT PN SH ST TM UI UT";
	private static final String LONG_VRS = "OB OW OF SQ UT UN";
	private static final HashMap<Integer, Integer> DICT = new HashMap<Integer, Integer>();
	static {
		String d = "00000002UI00000003UI00000100US00000110US00000120US00000600AE00000700US00000800US"
				+ "00000900US00000902LO00001000UI00001001UI00001002US00001008US00001020US00001021US"
				+ "00001022US00001023US00020001OB00020002UI00020003UI00020010UI00020012UI00020013SH"
				+ "00020016AE00080005CS00080016UI00080018UI00080020DA00080021DA00080030TM00080031TM"
				+ "00080050SH00080052CS00080060CS00080090PN00081030LO0008103ELO00081150UI00081155UI"
				+ "00081195UI00081197US00081198SQ00081199SQ00100010PN00100020LO00100030DA00100040CS"
				+ "0020000DUI0020000EUI00200010SH00200011IS00200013IS00280002US00280004CS00280006US"
				+ "00280008IS00280010US00280011US00280100US00280101US00280102US00280103US00321060LO"
				+ "00400001AE00400002DA00400003TM00400004DA00400005TM00400007LO00400009SH00400100SQ"
				+ "00400244DA00400245TM00400252CS00400253SH7FE00010OW";
		for (int i = 0; i < d.length(); i += 10)
			DICT.put((int) Long.parseLong(d.substring(i, i + 8), 16), vr(d.substring(i + 8, i + 10)));
	}

	final int tag;
	final int vr;
	Object value;

	DcmElement(int tag, int vr, Object value) {
		this.tag = tag;
		this.vr = vr;
		this.value = value;
	}

	static int vr(String s) {
		return (s.charAt(0) << 8) | s.charAt(1);
	}

	static String vrName(int vr) {
		return vr == 0 ? "--" : "" + (char) (vr >> 8) + (char) (vr & 0xff);
	}

	/** The dictionary VR of a tag: UL for group lengths, UN for tags it does not hold. */
	static int vrOf(int tag) {
		// Only the tags listed in DICT have a known VR here, and every other tag gets UN (UL for
		// group lengths), unlike dcm4che, whose dictionary covers the standard's data elements;
		// putXX and implicit VR parsing both rely on this lookup.
		Integer v = DICT.get(tag);
		if (v != null)
			return v;
		return (tag & 0xffff) == 0 ? UL : UN;
	}

	static boolean isText(int vr) {
		return TEXT_VRS.indexOf(vrName(vr)) >= 0;
	}

	static boolean isLong(int vr) {
		return LONG_VRS.indexOf(vrName(vr)) >= 0;
	}

	/** Items of an SQ; for other values the number of values. */
	public int vm() {
		if (value instanceof List)
			return ((List<?>) value).size();
		if (value instanceof String)
			return ((String) value).length() == 0 ? 0 : ((String) value).split("\\\\").length;
		int n = ((byte[]) value).length;
		return (vr == US) ? n / 2 : (vr == UL || vr == vr("SL") || vr == vr("FL")) ? n / 4 : (n > 0 ? 1 : 0);
	}

	public Dataset addNewItem() {
		Dataset item = new Dataset();
		addItem(item);
		return item;
	}

	@SuppressWarnings("unchecked")
	public void addItem(Dataset item) {
		((List<Object>) value).add(item);
	}

	public Dataset getItem(int index) {
		if (!(value instanceof List) || index >= ((List<?>) value).size())
			return null;
		return (Dataset) ((List<?>) value).get(index);
	}

	List<?> list() {
		return (List<?>) value;
	}

	static DcmElement newSequence(int tag) {
		return new DcmElement(tag, SQ, new ArrayList<Object>());
	}

	/** The first value as text; null when empty or an SQ. */
	String getString() {
		if (value instanceof String)
			return ((String) value).length() == 0 ? null : (String) value;
		if (value instanceof byte[]) {
			byte[] b = (byte[]) value;
			if (b.length == 0)
				return null;
			if (vr == US || vr == UL || vr == vr("SS") || vr == vr("SL"))
				return String.valueOf(getInt(0));
			return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
		}
		return null;
	}

	/** The first value as a number, or def when there is none. */
	int getInt(int def) {
		if (value instanceof byte[]) {
			byte[] b = (byte[]) value;
			if (vr == US && b.length >= 2)
				return (b[0] & 0xff) | (b[1] & 0xff) << 8;
			if (vr == vr("SS") && b.length >= 2)
				return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
			if (b.length >= 4)
				return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
			return def;
		}
		String s = getString();
		return s == null ? def : Integer.parseInt(s.split("\\\\")[0].trim());
	}

	public String toString() {
		String v = value instanceof List ? ((List<?>) value).size() + " item(s)" : getString();
		return String.format("(%04X,%04X) %s %s", tag >>> 16, tag & 0xffff, vrName(vr), v);
	}
}
