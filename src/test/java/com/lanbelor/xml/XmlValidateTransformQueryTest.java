/*
 * Exercises the remaining XML helpers one after another: XmlValidator against an inline XSD,
 * XmlTransformer with a parameterised XSLT, XmlQuery with the document's own prefixes,
 * XmlManipulator for entity escaping and namespace import, and the CNode tree that CExpression
 * builds from an XPath string. Each part has a passing case and, where the helper throws, a case
 * for the exception it must raise.
 */
package com.lanbelor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.xml.exception.XmlSchemaException;
import com.lanbelor.xml.exception.XmlValidationException;
import com.lanbelor.xml.inspection.data.CExpression;
import com.lanbelor.xml.inspection.data.CNode;
import com.lanbelor.xml.manipulate.XmlManipulator;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.transformation.XmlTransformer;
import com.lanbelor.xml.xpath.XmlQuery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XSD validation, XSLT, XPath, namespace and escaping helpers, the XPath-to-tree model.
 */
public class XmlValidateTransformQueryTest {

    /**
     * The schema wants a patient element with a string name followed by an int age; nothing else
     * is declared.
     */
    private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xs:element name=\"patient\"><xs:complexType><xs:sequence>"
            + "<xs:element name=\"name\" type=\"xs:string\"/><xs:element name=\"age\" type=\"xs:int\"/>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    private final XmlReader reader = new XmlReader();

    /**
     * Gives the schema or stylesheet text as a UTF-8 stream, the form the validator and
     * transformer take.
     */
    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void validatesAgainstSchema() throws Exception {
        new com.lanbelor.xml.validation.XmlValidator().validate(
                reader.read("<patient><name>Jürgen</name><age>56</age></patient>"), stream(XSD));
    }

    @Test(expected = XmlValidationException.class)
    public void schemaViolationIsReported() throws Exception {
        // age holds old, which is not an xs:int, so the document fails against a schema that
        // itself is valid.
        new com.lanbelor.xml.validation.XmlValidator().validate(
                reader.read("<patient><name>Jürgen</name><age>old</age></patient>"), stream(XSD));
    }

    @Test(expected = XmlSchemaException.class)
    public void brokenSchemaIsReported() throws Exception {
        // The schema text is cut off, so the failure lies in the schema and is reported as
        // XmlSchemaException rather than XmlValidationException.
        new com.lanbelor.xml.validation.XmlValidator().validate(reader.read("<patient/>"), stream("<xs:schema"));
    }

    @Test
    public void transformsWithStylesheet() throws Exception {
        // The space between the two value-of instructions is a whitespace-only text node, which
        // XSLT strips from the stylesheet, so the expected output has no space between greeting
        // and name.
        String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:output method=\"text\" encoding=\"UTF-8\"/><xsl:param name=\"greeting\"/>"
                + "<xsl:template match=\"/\"><xsl:value-of select=\"$greeting\"/> <xsl:value-of select=\"patient/name\"/></xsl:template>"
                + "</xsl:stylesheet>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
        // The map entry sets the stylesheet parameter greeting.
        params.put("greeting", "Hallo");

        new XmlTransformer().transform(reader.read("<patient><name>Jürgen</name></patient>"), stream(xsl), out, params);
        assertEquals("HalloJürgen", new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void queriesWithDocumentPrefixes() throws Exception {
        Document doc = reader.read("<p:patient xmlns:p=\"urn:p\"><p:name>Jürgen</p:name></p:patient>");
        XmlQuery query = new XmlQuery();

        // The prefix p is declared only in the document, so XmlQuery must take its bindings from
        // there.
        assertEquals("Jürgen", query.doXPathQuery(doc, "/p:patient/p:name"));
        // With the default return type a missing node gives an empty string; after switching to
        // NODE it gives null.
        assertEquals("", query.doXPathQuery(doc, "/p:patient/p:birthTime"));
        query.setReturnType(XPathConstants.NODE);
        assertNull(query.doXPathQuery(doc, "/p:patient/p:birthTime"));
    }

    @Test(expected = XPathExpressionException.class)
    public void malformedXPathIsRejected() throws Exception {
        new XmlQuery().doXPathQuery(reader.read("<patient/>"), "/patient[");
    }

    @Test
    public void manipulatesNamespacesAndEntities() throws Exception {
        String text = "a<b & 'c' \"d\">";
        // All five reserved characters become entities, and reconstructReservedChars turns them
        // back into the original text.
        assertEquals("a&lt;b &amp; &apos;c&apos; &quot;d&quot;&gt;", XmlManipulator.replaceReservedCharsL(text));
        assertEquals(text, XmlManipulator.reconstructReservedChars(XmlManipulator.replaceReservedCharsL(text)));

        Document target = reader.read("<t:root xmlns:t=\"urn:t\"/>");
        Element source = reader.read("<a code=\"1\">x<b>y</b></a>").getDocumentElement();
        // The element a from a document with no namespace is copied under the target root into
        // urn:t with the prefix t, its attribute kept and its child b moved into the namespace
        // with it.
        new XmlManipulator().importNodeToOtherNamespace(target.getDocumentElement(), "urn:t", "t", source);
        Element a = (Element) target.getDocumentElement().getFirstChild();
        assertEquals("t:a", a.getNodeName());
        assertEquals("urn:t", a.getNamespaceURI());
        assertEquals("1", a.getAttribute("code"));
        assertEquals("urn:t", target.getElementsByTagName("t:b").item(0).getNamespaceURI());
    }

    @Test
    public void xpathIsParsedIntoNodeTree() throws Exception {
        // Steps of the path become nested CNodes; inside the brackets the conditions are joined by
        // /and/, an attribute with a value becomes a listed attribute, @xmlns:ns binds the URI of
        // the prefix ns, and a bare @id becomes the selected attribute.
        CNode root = new CNode(new CExpression("/a/ns:b[@x='1'/and/@xmlns:ns='urn:n'/and/@id]/c"));

        CNode b = root.getChildrenList().get(0);
        assertEquals("a", root.getName());
        assertEquals("b", b.getName());
        assertEquals("urn:n", b.getNamespaceURI());
        assertEquals("x", b.getAttributeList().get(0).getName());
        assertEquals("1", b.getAttributeList().get(0).getValue());
        assertEquals("id", b.getSelectedAttribute().getName());
        // The last step c is the selected node, reached from the root and also flagged as selected
        // on b's child.
        assertEquals("c", root.getSelectedNode().getName());
        assertTrue(b.getChildrenList().get(0).isSelected());

        // The .. step goes back up from b, so a is selected.
        assertEquals("a", new CNode(new CExpression("a/b/..")).getSelectedNode().getName());
    }

    @Test(expected = Exception.class)
    public void unclosedPredicateIsRejected() throws Exception {
        // The predicate bracket is never closed, so building the tree must throw.
        new CNode(new CExpression("a/b[@x='1'"));
    }
}
