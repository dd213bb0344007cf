/*
 * Runs XMLContentManager end to end: a configuration is read with parseConfigFile, then process
 * applies its operations to a document and returns the result. The first test uses the
 * configuration and response document from the classpath folder xmlTool and checks the rewritten
 * values with namespace-blind XPath; the second builds a configuration whose operations all miss
 * and checks that the output equals the input.
 */
package com.lanbelor.xml.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbelor.xml.compare.XmlCompare;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The configuration shipped in src/main/resources/xmlTool applied to the document shipped beside it.
 */
public class XmlContentManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File resource(String name) throws Exception {
        // A File can only be made from a file URI, so the xmlTool resources must lie on the test
        // classpath as plain files, not inside a jar.
        return new File(XmlContentManagerTest.class.getResource("/xmlTool/" + name).toURI());
    }

    private static String xpath(Document doc, String expression) throws Exception {
        // Evaluates as a string with no namespace context, which is why the expressions match on
        // local-name().
        return XPathFactory.newInstance().newXPath().evaluate(expression, doc);
    }

    @Test
    public void shippedConfigurationRewritesTheDocument() throws Exception {
        XMLContentManager manager = new XMLContentManager();
        manager.parseConfigFile(resource("FindCandidatesResponseUpdater.xml"));
        Document input = new XmlReader().read(resource("FindCandidatesResponse.xml"));

        Document doc = manager.process(input);

        assertEquals("1", xpath(doc, "count(//*[local-name()='patient']/*[local-name()='id'])"));
        assertEquals("P-4711", xpath(doc, "//*[local-name()='patient']/*[local-name()='id']/@extension"));
        assertEquals("L", xpath(doc, "//*[local-name()='name']/@use"));
        assertEquals("deceasedInd", xpath(doc, "local-name(//*[local-name()='birthTime']/following-sibling::*[1])"));
        assertEquals("urn:hl7-org:v3", xpath(doc, "namespace-uri(//*[local-name()='deceasedInd'])"));
        assertEquals("active", xpath(doc, "//*[local-name()='statusCode']/@code"));
        assertEquals("query-42", xpath(doc, "/*/*[local-name()='id']/@extension"));
        assertEquals("Jürgen", xpath(doc, "//*[local-name()='given']"));
        // The input still holds its second patient id, so process leaves the input untouched and
        // returns a separate document with only one id.
        assertEquals("LOCAL-17", xpath(input, "//*[local-name()='patient']/*[local-name()='id'][2]/@extension"));
    }

    @Test
    public void unmatchedXPathsLeaveTheDocumentUnchanged() throws Exception {
        File config = tmp.newFile("config.xml");
        // The insert targets a path that does not exist, the delete only fires with more than five
        // items while there are two, and the second context starts at /invoice, which the order
        // document does not have.
        Files.write(config.toPath(), ("<cfg><Operations>"
                + "<OperationContext xPathRoot=\"/order\"><insertElement xpath=\"missing\"><![CDATA[<x/>]]></insertElement>"
                + "<DELETE xpath=\"item\" condition=\"count(item) &gt; 5\"/></OperationContext>"
                + "<OperationContext xPathRoot=\"/invoice\"><Delete xpath=\"item\"/></OperationContext>"
                + "</Operations></cfg>").getBytes(StandardCharsets.UTF_8));
        XMLContentManager manager = new XMLContentManager();
        manager.parseConfigFile(config);
        Document input = new XmlReader().read("<order><item/><item/></order>");

        Document doc = manager.process(input);

        assertEquals(2, manager.getOperations().size());
        // Two contexts are read, the first with both its operations, the upper-case DELETE counted
        // alongside insertElement.
        assertEquals(2, manager.getOperations().get(0).getOperations().size());
        assertTrue(new XmlCompare().isExactSame(input, doc));
        // The NUMBER result comes back as a Double, hence 2.0.
        assertEquals(2.0, XPathFactory.newInstance().newXPath().evaluate("count(//item)", doc, XPathConstants.NUMBER));
    }
}
