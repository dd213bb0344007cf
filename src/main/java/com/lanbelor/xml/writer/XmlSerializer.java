package com.lanbelor.xml.writer;

import com.lanbelor.generalpurpose.utils.base64.Base64Util;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.xml.reader.XmlReader;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.SAXException;

/**
 * Serializes xml documents and elements to streams, writers, strings and files.
 */
public class XmlSerializer {
    /**
     * Field initializers run before the constructor body, so the configured encoding is read even
     * when an explicit encoding is passed.
     */
    private String encoding = SSysCfgImpl.instance().getEncoding();
    /**
     * The reader is created on the first byte[] call and reused by this instance afterwards.
     */
    private XmlReader xml_reader = null;

    /**
     * Constructor using the configured encoding.
     */
    public XmlSerializer() {
    }

    /**
     * Constructor
     * @param encoding : Encoding to use.
     */
    public XmlSerializer(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Parse the xml text and serialize it to the stream given.
     * @param text : XML text document.
     * @param out : Output stream.
     * @throws IOException : IO Exception.
     * @throws SAXException : Sax Exception.
     * @throws ParserConfigurationException : : Parser configuration exception.
     */
    public void serialize(String text, OutputStream out)
        throws IOException, SAXException, ParserConfigurationException {
        if (this.xml_reader == null) {
            this.xml_reader = new XmlReader();
        }

        // The text is parsed from its characters, so a declared encoding does not change them.
        this.serialize(this.xml_reader.read(text), out, getDefaultOutputFormat());
    }

    /**
     * Parse the xml data and serialize it to the stream given.
     * @param data : data to serialize.
     * @param out : Output stream.
     * @throws IOException : IO Exception.
     * @throws SAXException : Sax Exception.
     * @throws ParserConfigurationException : : Parser configuration exception.
     */
    public void serialize(byte[] data, OutputStream out)
        throws IOException, SAXException, ParserConfigurationException {
        if (this.xml_reader == null) {
            this.xml_reader = new XmlReader();
        }

        // The data is parsed and written again with the default format. The output is therefore a
        // re-serialization, with comments dropped, not a copy of the input bytes.
        this.serialize(this.xml_reader.read(data), out,
                       getDefaultOutputFormat());
    }

    /**
     * Serialize the xml doc to the stream given.
     * 
     * @param document XML document to be serialized. 
     * @param out  Output stream to write to.
     * @throws IOException If an error occurs when writing to the stream.
     */
    public void serialize(final Document document, final OutputStream out)
        throws IOException {
        this.serialize(document, out, getDefaultOutputFormat());
    }

    public String serializeToString(final Document document) {
        // This bypasses the configured encoding and the default format. The cast throws
        // ClassCastException if the DOM implementation lacks Load and Save support. writeToString
        // declares UTF-16 in its XML declaration.
        DOMImplementationLS domImplLS = (DOMImplementationLS)document.getImplementation();
        LSSerializer serializer = domImplLS.createLSSerializer();
        return serializer.writeToString(document);
    }

    /**
     * Serialize the xml element to the stream given.
     * 
     * @param element XML element to be serialized.
     * @param out  Output stream to write to.
     * @throws IOException If an error occurs when writing to the stream.
     */
    public void serialize(final Element element, final OutputStream out)
        throws IOException {
        this.serialize(element, out, getDefaultOutputFormat());
    }

    /**
     * Serialize a XML document to the stream given.
     * 
     * @param document XML document to be serialized.
     * @param out  Output stream to write to.
     * @param outformat Format of output to be transmitted.
     * @throws IOException If an error occurs when writing to the stream.
     */
    public void serialize(final Document document, final OutputStream out,
                          final OutputFormat outformat) throws IOException {
        // normalizeDocument changes the caller's document in place before it is written. The
        // Element overloads skip this step.
        document.normalizeDocument();
        XMLSerializer serializer = new XMLSerializer(out, outformat);
        serializer.serialize(document);
    }

    /**
     * Serialize a XML element to the stream given.
     * 
     * @param element XML element to be serialized.
     * @param out  Output stream to write to.
     * @param outformat Format of output to be transmitted.
     * @throws IOException If an error occurs when writing to the stream.
     */
    public void serialize(final Element element, final OutputStream out,
                          final OutputFormat outformat) throws IOException {
        XMLSerializer serializer = new XMLSerializer(out, outformat);
        serializer.serialize(element);
    }

    /**
     * Serialize a XML document to the writer given.
     * @param document XML document to be serialized.
     * @param writer : Writer.
     * @throws IOException : IO Exception.
     */
    public void serialize(final Document document, final Writer writer)
        throws IOException {
        this.serialize(document, writer, getDefaultOutputFormat());
    }

    /**
     * Serialize a XML element to the writer given.
     * @param element XML element to be serialized.
     * @param writer : Writer.
     * @throws IOException : IO Exception.
     */
    public void serialize(final Element element, final Writer writer)
        throws IOException {
        this.serialize(element, writer, getDefaultOutputFormat());
    }

    /**
     * Serialize a XML document to the writer given.
     * 
     * @param document XML document to be serialized.
     * @param writer   Writer to write to.
     * @param outformat Format of output to be transmitted.
     * @throws IOException If an error occurs when writing to the stream.
     */
    public void serialize(final Document document, final Writer writer,
                          final OutputFormat outformat) throws IOException {
        document.normalizeDocument();
        XMLSerializer serializer = new XMLSerializer(writer, outformat);
        serializer.serialize(document);
    }

    /**
     * Serialize a XML element to the writer given.
     * 
     * @param element XML element to be serialized.
     * @param writer   Writer to write to.
     * @param outformat Format of output to be transmitted.
     * @throws IOException If an error occurs while writing to the stream.
     */
    public void serialize(final Element element, final Writer writer,
                          final OutputFormat outformat) throws IOException {
        XMLSerializer serializer = new XMLSerializer(writer, outformat);
        serializer.serialize(element);
    }

    /**
     * Serialize and base64 encode xml element.
     * @param e Element to be serialized and base64 encoded
     * @return Base64 encoded element
     * @throws Exception could occur if the stream could not open/close properly,
     * when serialization is fails or when base64 encoding is fails.
     */
    public String serialize2B64(final Element e) throws Exception {
        // A bare format is used instead of getDefaultOutputFormat, so the configured encoding and
        // the other default settings don't apply.
        OutputFormat of = new OutputFormat();
        of.setIndenting(false);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        this.serialize(e, baos, of);

        // The raw serialized bytes are Base64-encoded, whatever encoding the format produced.
        return Base64Util.encodeB64(baos.toByteArray());
    }

    /**
     * Default output format using the encoding of this serializer.
     * @return OutputFormat : OutputFormat
     */
    public OutputFormat getDefaultOutputFormat() {
        OutputFormat format = new OutputFormat();
        format.setLineWidth(65);
        format.setIndenting(false);
        format.setIndent(2);
        format.setEncoding(this.encoding);
        format.setMediaType("application/xml");
        // Comments are always dropped, and the declaration is always written with version 1.0 and
        // standalone set.
        format.setOmitComments(true);
        format.setOmitXMLDeclaration(false);
        format.setVersion("1.0");
        format.setStandalone(true);

        return format;
    }

    /**
     * Serialize the xml doc to a string.
     * 
     * @param document XML document to be serialized.
     * @return Serialized XML document
     * @throws IOException If an error occurs when writing to the stream.
     */
    public String serialize(Document document) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        this.serialize(document, os);

        // The bytes are decoded with this serializer's encoding.
        String s = os.toString(this.encoding);
        os.close();

        return s;
    }

    /**
     * Serialize the xml document into the given file.
     * 
     * @param document XML document to be serialized.
     * @param f File to write to.
     * @throws IOException If an error occurs when writing to the stream.
     */
    public void serialize(Document document, File f) throws IOException {
        // FileOutputStream creates the file, or truncates it if it already exists.
        OutputStream os = new FileOutputStream(f);
        this.serialize(document, os);
        os.close();
    }
}
