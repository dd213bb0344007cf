/*
 * Checks the ways XmlReader builds a DOM: a file, bytes and a string parse to the same
 * namespace-aware tree, signed XML is brought into canonical form, and the PDF carried
 * Base64-encoded in a CDA nonXMLBody is decoded. A malformed file must fail with a SAXException.
 */
package com.lanbelor.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanbelor.xml.reader.XmlReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reading files and bytes into DOM, signed XML in canonical form, the Base64 PDF of a CDA document.
 */
public class XmlReadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final XmlReader reader = new XmlReader();

    @Test
    public void readsFileAndBytesNamespaceAware() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:patient xmlns:p=\"urn:p\"><p:name>Jürgen Müller</p:name></p:patient>";
        File file = tmp.newFile("patient.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));

        // All three overloads must keep the namespace and the non-ASCII UTF-8 text; the name
        // element is the first child because the document has no whitespace between tags.
        for (Document doc : new Document[] {reader.read(file), reader.read(xml.getBytes(StandardCharsets.UTF_8)), reader.read(xml)}) {
            Node name = doc.getDocumentElement().getFirstChild();
            assertEquals("name", name.getLocalName());
            assertEquals("urn:p", name.getNamespaceURI());
            assertEquals("Jürgen Müller", name.getTextContent());
        }
    }

    @Test
    public void signedXmlIsReadInCanonicalForm() throws Exception {
        String signed = "<!-- header --><doc b=\"2\" a=\"1\"><!-- note --><e/></doc>";

        // Canonical form drops both comments, orders attributes by name (b=2, a=1 becomes a then
        // b) and writes the empty e as a start tag and an end tag.
        assertEquals("<doc a=\"1\" b=\"2\"><e></e></doc>",
                new String(reader.canonicalize(signed.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        Document doc = reader.readSignedXML(new ByteArrayInputStream(signed.getBytes(StandardCharsets.UTF_8)));
        // Only the root remains at document level, the header comment being gone, and the root's
        // only child is e.
        assertEquals(1, doc.getChildNodes().getLength());
        assertEquals(1, doc.getDocumentElement().getChildNodes().getLength());
        assertEquals("e", doc.getDocumentElement().getFirstChild().getNodeName());
    }

    @Test
    public void pdfIsTakenFromTheNonXmlBodyOfACdaDocument() throws Exception {
        byte[] pdf = "%PDF-1.4 report\n%%EOF".getBytes(StandardCharsets.US_ASCII);
        String cda = "<ClinicalDocument xmlns=\"urn:hl7-org:v3\"><component><nonXMLBody>"
                + "<text mediaType=\"text/plain\" representation=\"B64\">aGVsbG8=</text>"
                + "<text mediaType=\"application/pdf\" representation=\"B64\">"
                + Base64.getMimeEncoder(16, "\n".getBytes()).encodeToString(pdf)
                + "</text></nonXMLBody></component></ClinicalDocument>";

        assertArrayEquals(pdf, reader.readPdf(new ByteArrayInputStream(cda.getBytes(StandardCharsets.UTF_8))));
        // A document with a structured body and no PDF gives null.
        assertNull(reader.readPdf(reader.read("<ClinicalDocument><component><structuredBody/></component></ClinicalDocument>")));
    }

    @Test(expected = SAXException.class)
    public void invalidXmlIsRejected() throws Exception {
        File file = tmp.newFile("invalid.xml");
        // The name element is never closed, so parsing fails.
        Files.write(file.toPath(), "<patient><name>open</patient>".getBytes(StandardCharsets.UTF_8));
        reader.read(file);
    }
}
