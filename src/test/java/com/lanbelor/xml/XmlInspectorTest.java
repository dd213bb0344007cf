/*
 * Checks the lookup helpers of XmlInspector against one small HL7 v3 document built in the
 * constructor, whose default namespace is urn:hl7-org:v3 and which also holds an id in a second
 * namespace bound to the prefix o. The three tests cover descendant search by name and namespace,
 * search qualified by parent, attribute or child content, and the null, empty or default results
 * for things that are not there.
 */
package com.lanbelor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.reader.XmlReader;

import java.util.ArrayList;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The look-up rules that the XML tools and the CDA, forms and policy parts rest on.
 */
public class XmlInspectorTest {

    private static final String NS = "urn:hl7-org:v3";

    private final Element root;

    public XmlInspectorTest() throws Exception {
        // The document has no whitespace between tags, so child and text lookups see only elements
        // and their text, and the two id elements come first, before any nested content.
        root = new XmlReader().read("<ClinicalDocument xmlns=\"urn:hl7-org:v3\" xmlns:o=\"urn:other\">"
                + "<id root=\"1.2\" extension=\"doc\"/><o:id root=\"9\"/>"
                + "<component><section><templateId root=\"T1\"/><text><reference value=\"#r1\"/></text>"
                + "<entry><observation><value flag=\"1\">policy</value></observation></entry></section>"
                + "<section><code>C2</code><text>second</text></section></component></ClinicalDocument>").getDocumentElement();
    }

    @Test
    public void searchesDescendantsInDocumentOrderWithinNamespace() {
        // The first id in document order, in the default namespace, has root 1.2; asking for
        // urn:other skips it and finds o:id.
        assertEquals("1.2", XmlInspector.getAttributeValue(XmlInspector.getSpecificElementByName(root, "id", NS), "root"));
        assertEquals("9", XmlInspector.getAttributeValue(XmlInspector.getSpecificElementByName(root, "id", "urn:other"), "root"));
        // Without a namespace the name is matched as written, prefix included, so o:id finds the
        // second id.
        assertEquals("9", XmlInspector.getAttributeValue(XmlInspector.getSpecificElementByName(root, "o:id"), "root"));
        // With the flag true no section is found; both sections sit under component, not directly
        // under root.
        assertNull(XmlInspector.getSpecificElementByName(root, "section", NS, true));
        assertEquals("policy", XmlInspector.getContentByElementNameNS(root, "value", NS));

        ArrayList<Element> sections = new ArrayList<Element>();
        XmlInspector.getSpecificElementsByName(sections, root, "section", NS);
        assertEquals(2, sections.size());
        ArrayList<Element> ids = new ArrayList<Element>();
        // A null namespace with the flag true collects both ids, one from each namespace, and both
        // are direct children of root.
        XmlInspector.getSpecificElementsByName(ids, root, "id", null, true);
        assertEquals(2, ids.size());
    }

    @Test
    public void findsByParentAttributeAndChildContent() {
        assertEquals("#r1", XmlInspector.getAttributeValue(XmlInspector.getSpecificElementByNameAndParent(root, "text", "reference", false), "value"));
        assertEquals("policy", XmlInspector.getSpecificElementByNameAndParent(root, "observation", "value", NS).getTextContent());
        // observation lies under entry, not directly under section, so with the flag true nothing
        // is found, while entry itself is.
        assertNull(XmlInspector.getSpecificElementByNameAndParent(root, "section", "observation", NS, true));
        assertEquals("entry", XmlInspector.getSpecificElementByNameAndParent(root, "section", "entry", NS, true).getLocalName());

        // The variable holds the templateId element whose root is T1, not a section; its parent is
        // the first section.
        Element section = XmlInspector.getSpecificElementByNameAndAttribute(root, "templateId", NS, "root", "T1");
        assertEquals("section", section.getParentNode().getLocalName());
        // The section is chosen by its code child holding C2, and its text child then gives
        // second.
        assertEquals("second", XmlInspector.getContentByElementName(
                XmlInspector.getSpecificElementByNameAndChildContent(root, "section", "code", "C2", NS, false), "text"));
        assertEquals("value", XmlInspector.getSpecificElementByAttribute(root, "flag", "1", false).getLocalName());
    }

    @Test
    public void missingValuesGiveNullEmptyOrDefault() {
        Element id = XmlInspector.getSpecificElementByName(root, "id");
        assertNull(XmlInspector.getAttributeValue(id, "assigningAuthorityName"));
        assertNull(XmlInspector.getAttributeValue(null, "root"));
        assertNull(XmlInspector.getContentByElementName(root, "missing"));
        // A missing child gives an empty string here, while getContentByElementName above gives
        // null.
        assertEquals("", XmlInspector.getAttributeValueFromChildByNameAndAttribute(root, "event", "displayName"));
        assertEquals("doc", XmlInspector.getAttributeValueFromChildByNameAndAttribute(root, "id", "extension"));
        // The attribute value 1 reads as true; with a null element the default false comes back.
        assertTrue(XmlInspector.getAttributeBooleanValue(XmlInspector.getSpecificElementByName(root, "value"), "flag", false));
        assertFalse(XmlInspector.getAttributeBooleanValue(null, "flag", false));
    }
}
