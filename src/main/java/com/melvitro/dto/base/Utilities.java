/*
 * Gathers helpers for the DTO layer: the current time as a timestamp, gzip packing and unpacking
 * of XML documents, unique ids and stream copying. The last two are handed on to outside
 * utilities. Both XML methods write to log unconditionally, so it must not be null.
 */
package com.melvitro.dto.base;

import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Helpers of the DTO layer. Compressed XML is the document in UTF-8, gzipped.
 */
public class Utilities {

	/** now, as a value for a DTO's date-time field */
	public static Timestamp CreateActDateTime() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static byte[] compressXmlToByte(DtoOutputListner log, Document doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(out);
		// A transformer with no stylesheet copies the DOM unchanged and writes it straight into
		// the gzip stream.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(zip));
		// Closing writes the gzip trailer, and without it the bytes could not be read back. The
		// size logged is the compressed size.
		zip.close();
		log.fine("Utilities compressXmlToByte: " + out.size() + " bytes");
		return out.toByteArray();
	}

	public static Document unCompressByteToXml(DtoOutputListner log, byte[] bytes) throws Exception {
		log.fine("Utilities unCompressByteToXml: " + bytes.length + " bytes");
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace-aware parsing keeps prefixed names resolvable after a round trip through
		// compressXmlToByte.
		f.setNamespaceAware(true);
		// Bytes that are not gzip data fail here with an IOException.
		return f.newDocumentBuilder().parse(new GZIPInputStream(new ByteArrayInputStream(bytes)));
	}

	/** a new unique id, a valid DICOM UID */
	public static String generateGUID(Object o) {
		return com.lanbelor.util.base.Utilities.generateGUID(o);
	}

	public static long copyInOut(InputStream in, OutputStream out) throws IOException {
		return FileSystemUtil.copyInOut(in, out);
	}
}
