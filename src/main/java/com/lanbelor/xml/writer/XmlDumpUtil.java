/*
 * Turns a DOM element or document into bytes or a string. Each call builds a new XmlSerializer
 * with the configured encoding and its default output format. Serializing a document normalizes it
 * in place first.
 */
package com.lanbelor.xml.writer;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlDumpUtil {
    public static String elemToString(final Element e) throws IOException {
        // The bytes are decoded with the configured encoding that the serializer wrote them in.
        return new String(elemToByteA(e), SSysCfgImpl.instance().getEncoding());
    }

    public static byte[] elemToByteA(final Element e) throws IOException {
        // A null element gives marker text instead of an exception, encoded with the platform
        // default charset rather than the configured one.
        if (e == null) return "null".getBytes();

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        (new XmlSerializer()).serialize(e, bao);

        return bao.toByteArray();
    }

    public static String xmlToString(final Document xml) throws IOException {
        return new String(xmlToByteA(xml), SSysCfgImpl.instance().getEncoding());
    }

    public static byte[] xmlToByteA(final Document xml) throws IOException {
        // A null document likewise gives its own distinct marker.
        if (xml == null) return "NULL-XML".getBytes();

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        (new XmlSerializer()).serialize(xml, bao);

        return bao.toByteArray();
    }
}
