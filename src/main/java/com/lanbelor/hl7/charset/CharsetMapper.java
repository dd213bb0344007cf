/*
 * Maps HL7 character set names to Java charset names and reports which HL7 names the running Java
 * can use. The static block fills the table once when the class loads, and gethl7charsets filters
 * it again on every call.
 */
package com.lanbelor.hl7.charset;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The HL7 character set names (MSH-18, HL7 table 0211) and the Java character sets they stand for.
 */
public class CharsetMapper {

	/**
	 * Insertion order is kept, so the returned array lists names in the order of the static block.
	 */
	private static final Map<String, String> HL7_TO_JAVA = new LinkedHashMap<String, String>();

	static {
		HL7_TO_JAVA.put("ASCII", "US-ASCII");
		HL7_TO_JAVA.put("8859/1", "ISO-8859-1");
		HL7_TO_JAVA.put("8859/2", "ISO-8859-2");
		HL7_TO_JAVA.put("8859/3", "ISO-8859-3");
		HL7_TO_JAVA.put("8859/4", "ISO-8859-4");
		HL7_TO_JAVA.put("8859/5", "ISO-8859-5");
		HL7_TO_JAVA.put("8859/6", "ISO-8859-6");
		HL7_TO_JAVA.put("8859/7", "ISO-8859-7");
		HL7_TO_JAVA.put("8859/8", "ISO-8859-8");
		HL7_TO_JAVA.put("8859/9", "ISO-8859-9");
		HL7_TO_JAVA.put("8859/15", "ISO-8859-15");
		HL7_TO_JAVA.put("ISO IR14", "JIS_X0201");
		HL7_TO_JAVA.put("ISO IR87", "x-JIS0208");
		HL7_TO_JAVA.put("ISO IR159", "JIS_X0212-1990");
		HL7_TO_JAVA.put("GB 18030-2000", "GB18030");
		HL7_TO_JAVA.put("KS X 1001", "EUC-KR");
		HL7_TO_JAVA.put("BIG-5", "Big5");
		HL7_TO_JAVA.put("UNICODE", "UTF-8");
		// UNICODE and UNICODE UTF-8 both map to UTF-8, so both names appear together whenever
		// UTF-8 is supported.
		HL7_TO_JAVA.put("UNICODE UTF-8", "UTF-8");
		HL7_TO_JAVA.put("UNICODE UTF-16", "UTF-16");
		HL7_TO_JAVA.put("UNICODE UTF-32", "UTF-32");
	}

	/**
	 * The HL7 names of the character sets this Java runtime can read and write.
	 */
	public static String[] gethl7charsets() {
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, String> e : HL7_TO_JAVA.entrySet()) {
			// Names whose Java charset this runtime does not provide are left out, so the result
			// can differ from one runtime to another.
			if (Charset.isSupported(e.getValue()))
				names.add(e.getKey());
		}
		return names.toArray(new String[names.size()]);
	}
}
