/*
 * Exercises XmlCreator, XmlSerializer, XmlReader, XmlCompare and XmlDumpUtil together. The first
 * test builds a namespaced document with umlauts and a CDATA section, then writes it to a string,
 * a stream, a file and Base64. It reads each form back and compares it with the original, and it
 * also reads and rewrites text that declares ISO-8859-1. The other tests check that createNodes
 * copies a template's missing ancestors only once and that removeNodes deletes by name. They also
 * check that removeNSFromDocument drops namespaces and namespace-bound attributes while keeping
 * plain ones.
 */
package com.lanbelor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanbelor.xml.compare.XmlCompare;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlDumpUtil;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Building and editing a DOM, and writing it to a stream, string, file and Base64 with non-ASCII text intact.
 */
public class XmlCreateAndSerializeTest {

    private static final String NS = "urn:hl7-org:v3";

    /**
     * JUnit deletes the rule's folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final XmlReader reader = new XmlReader();
    private final XmlCompare compare = new XmlCompare();

    @Test
    public void createdDocumentSurvivesEverySerialization() throws Exception {
        Document doc = XmlCreator.createDocumentWithNS("ClinicalDocument", NS);
        Element root = doc.getDocumentElement();
        XmlCreator.appendElementNS(root, NS, "title", "Befund für Jürgen Müller");
        Element id = XmlCreator.appendElementNS(root, NS, "id", "root", "1.2.3");
        XmlCreator.addAttribute(id, "extension", "4711");
        // The CDATA content holds markup, which must come back as text rather than as elements.
        XmlCreator.addCDATASection(XmlCreator.appendElementNS(root, NS, "text", null), "<b>größer</b>");

        XmlSerializer serializer = new XmlSerializer();
        String text = serializer.serialize(doc);
        assertTrue(text, text.contains("Befund für Jürgen Müller"));
        assertTrue(compare.isSame(doc, reader.read(text)));
        // XmlDumpUtil.xmlToString must give exactly the serializer's string.
        assertEquals(text, XmlDumpUtil.xmlToString(doc));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.serialize(doc, out);
        // Stream and file output are read back as bytes, so the encoding written must match the
        // declaration for the umlauts to survive.
        assertTrue(compare.isSame(doc, reader.read(out.toByteArray())));

        File file = tmp.newFile("doc.xml");
        serializer.serialize(doc, file);
        Document fromFile = reader.read(file);
        assertTrue(compare.isSame(doc, fromFile));
        assertEquals("<b>größer</b>", fromFile.getElementsByTagNameNS(NS, "text").item(0).getTextContent());

        // serialize2B64 is given only the root element, yet decoding and reading its output gives
        // back a document equal to the whole original.
        Document fromB64 = reader.read(Base64.getDecoder().decode(serializer.serialize2B64(root)));
        assertTrue(compare.isSame(doc, fromB64));
        assertTrue(XmlDumpUtil.elemToString(id).contains("extension=\"4711\""));

        // text that declares another encoding keeps its characters
        String latin1 = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>Müller</a>";
        // A String is already decoded, so reading it must not decode again by its ISO-8859-1
        // declaration.
        assertEquals("Müller", reader.read(latin1).getDocumentElement().getTextContent());
        out.reset();
        serializer.serialize(latin1, out);
        // Serialising the same string to bytes must write bytes that match its declaration, so
        // reading them back yields the same word.
        assertEquals("Müller", reader.read(out.toByteArray()).getDocumentElement().getTextContent());
    }

    @Test
    public void missingPathIsCreatedOnceAndNodesAreRemoved() throws Exception {
        Document target = reader.read("<a><x/><b><x/></b></a>");
        Element templateC = (Element) reader.read("<a><b><c/></b></a>").getElementsByTagName("c").item(0);

        // The template's ancestor chain is matched from the root: the existing b is reused and
        // only c is added under it.
        Node created = XmlCreator.createNodes(target.getDocumentElement(), templateC);
        assertEquals("b", created.getParentNode().getNodeName());
        // A second call finds the c it made and returns that node, so nothing is duplicated.
        assertSame(created, XmlCreator.createNodes(target.getDocumentElement(), templateC));
        assertEquals(1, target.getElementsByTagName("c").getLength());

        // Both x elements, at any depth, are removed, and the count of removed nodes is returned.
        assertEquals(2, XmlCreator.removeNodes(target.getDocumentElement(), "x", null, false));
        assertNull(target.getElementsByTagName("x").item(0));
    }

    @Test
    public void namespacesAreStrippedButOtherAttributesKept() throws Exception {
        Document doc = reader.read("<n:a xmlns:n=\"urn:n\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<n:c xsi:nil=\"true\" z=\"9\">keep</n:c></n:a>");

        // The returned document's elements have no namespace, so getElementsByTagName finds c by
        // its plain name.
        Element c = (Element) XmlCreator.removeNSFromDocument(doc).getDocumentElement().getElementsByTagName("c").item(0);
        assertNull(c.getNamespaceURI());
        assertEquals("9", c.getAttribute("z"));
        // The xsi-prefixed attribute goes with its namespace, while z, which has none, stays.
        assertTrue(!c.hasAttribute("xsi:nil"));
        assertEquals("keep", c.getTextContent());
    }
}
