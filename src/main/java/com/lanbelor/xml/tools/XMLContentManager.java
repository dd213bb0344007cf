package com.lanbelor.xml.tools;

import com.lanbelor.xml.tools.operation.DeleteOperation;
import com.lanbelor.xml.tools.operation.InsertAttributeOperation;
import com.lanbelor.xml.tools.operation.InsertElementOperation;
import com.lanbelor.xml.tools.operation.Operation;
import com.lanbelor.xml.tools.operation.OperationContext;
import com.lanbelor.xml.tools.operation.UpdateOperation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML Updater which parses a configuration file describing the XML modifications to do on an a given XML file respecting a
 * configuration.<br>
 * <br>
 * Configuration file can also be loaded using specific parse method.
 * 
 * @see XMLContentManager#setOperations(List)
 * @see XMLContentManager#setNamespace(Namespace)
 * @see XMLContentManager#parseConfigFile(File)
 */
public class XMLContentManager {
    /**
     * Contexts run in list order. parseConfigFile clears and refills this list in place, so a list
     * given to setOperations is the one that gets modified.
     */
    private List<OperationContext> operations = new ArrayList<OperationContext>();
    private Namespace namespace = null;

    /**
     * Return the operations to do.
     * 
     * @return the operation to do, saved as {@link OperationContext}
     */
    public List<OperationContext> getOperations() {
        // Returns the live list rather than a copy, so a caller's changes affect the next process
        // run.
        return operations;
    }

    /**
     * Define the operations to do during the process.
     * 
     * @param operationsContextList the operations to set, saved as {@link OperationContext}
     */
    public void setOperations(final List<OperationContext> operationsContextList) {
        // Keeps the caller's list itself; a later parseConfigFile clears it and appends to it.
        operations = operationsContextList;
    }

    /**
     * Retrieve the namespace to use to update (can be <tt>null</tt>).
     * 
     * @return the namespace to use, null if not used
     */
    public Namespace getNamespace() {
        return namespace;
    }

    /**
     * Define the namespace to use during the process (can be <tt>null</tt>).
     * 
     * @param namespaceToSet the namespace to use, null if not used
     */
    public void setNamespace(final Namespace namespaceToSet) {
        namespace = namespaceToSet;
    }

    /**
     * Update the given document with the defined configuration. Configuration elements can be set by calling method
     * {@link XMLContentManager#parseConfigFile(File)}
     * 
     * @param document the document to update, if possible
     * @throws Exception on technical error
     * @return update document
     */
    public Document process(final Document document) throws Exception {
        if (document == null) {
            throw new Exception("Document is NULL, no possible operation");
        }
        // The DOM input is rebuilt as a JDOM tree, and only that tree is updated. The caller gets
        // a new DOM document, and the one passed in is left as it was.
        DOMBuilder builder = new DOMBuilder();
        org.jdom.Document doc = builder.build(document);
        process(doc);
        return toDOMDocument(doc);
    }

    /**
     * Process the configuration file loading to prepare the update of a given XML file.
     * 
     * @param configDocument the configuration to load
     * @throws Exception on technical error
     */
    public void parseConfigFile(final File configDocument) throws Exception {
        if (configDocument == null) {
            throw new Exception("Document is NULL");
        }
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities from the configuration file
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        org.jdom.Document parsedDoc = builder.build(configDocument);
        Element rootElement = parsedDoc.getRootElement();
        // The reset comes after the file has parsed, so a file that fails to parse leaves the
        // previous operations and namespace in place.
        getOperations().clear();
        namespace = null;
        if (rootElement.getChild("Configuration") != null) {
            Element confElement = rootElement.getChild("Configuration");
            if (confElement.getChild("NamespaceMapping") != null) {
                // Only the first Namespace entry counts, and only if it has both prefix and uri.
                // Later entries are ignored, and a first entry missing either attribute leaves the
                // namespace null.
                List<Element> namespaceElts = confElement.getChild("NamespaceMapping").getChildren("Namespace");
                if (namespaceElts != null && namespaceElts.size() > 0) {
                    Attribute prefix = namespaceElts.get(0).getAttribute("prefix");
                    Attribute uri = namespaceElts.get(0).getAttribute("uri");
                    if (prefix != null && uri != null) {
                        namespace = Namespace.getNamespace(prefix.getValue(), uri.getValue());
                    }
                }
            }
        }
        // Without an Operations element the list stays empty, and process then changes nothing.
        if (rootElement.getChild("Operations") != null) {
            List<Element> elts = parsedDoc.getRootElement().getChild("Operations").getChildren("OperationContext");
            addOperationContext(elts);
        }
    }

    /**
     * Read all the {@link OperationContext} loaded is configuration to define all the operations to do.
     * 
     * @param elts the elements which have to be read
     */
    private void addOperationContext(final List<Element> elts) {
        if (elts != null) {
            for (Element elt : elts) {
                // Contexts without xPathRoot are skipped. A context whose children all go
                // unrecognised is still added, with no operations.
                if (elt.getAttribute("xPathRoot") != null) {
                    OperationContext operationContext =
                            new OperationContext(elt.getAttributeValue("xPathRoot"), elt.getAttribute("description") == null ? null
                                    : elt.getAttributeValue("description"));
                    // All child elements are read. Their names are matched case-insensitively, and
                    // children with an unknown name or no xpath attribute are dropped without
                    // error.
                    List<Element> operationUnits = elt.getChildren();
                    for (Element unitElt : operationUnits) {
                        Operation operation = null;
                        String xpath = unitElt.getAttribute("xpath") == null ? null : unitElt.getAttributeValue("xpath");
                        String condition =
                                unitElt.getAttribute("condition") == null ? null : unitElt.getAttributeValue("condition");
                        String value = unitElt.getAttribute("value") == null ? null : unitElt.getAttributeValue("value");
                        if (xpath != null) {
                            if ("INSERTELEMENT".equalsIgnoreCase(unitElt.getName())) {
                                // Names are split on "|" and trimmed, and empty tokens are
                                // skipped, so "a | b||c" gives [a, b, c].
                                StringTokenizer tokens = new StringTokenizer(unitElt.getAttributeValue("previousElements", ""), "|");
                                List<String> previousElements = new ArrayList<String>();
                                while (tokens.hasMoreElements()) {
                                    previousElements.add(tokens.nextToken().trim());
                                }
                                // The element's text content is the payload to insert.
                                operation = new InsertElementOperation(xpath, condition, unitElt.getText(), previousElements);
                            } else if ("INSERTATTRIBUTE".equalsIgnoreCase(unitElt.getName())) {
                                operation =
                                        new InsertAttributeOperation(xpath, condition, value,
                                                unitElt.getAttribute("name") == null ? null : unitElt.getAttributeValue("name"));
                            } else if ("UPDATE".equalsIgnoreCase(unitElt.getName())) {
                                operation =
                                        new UpdateOperation(xpath, condition, value,
                                                unitElt.getAttribute("valueXPath") == null ? null : unitElt
                                                        .getAttributeValue("valueXPath"));
                            } else if ("DELETE".equalsIgnoreCase(unitElt.getName())) {
                                operation = new DeleteOperation(xpath, condition);
                            }
                            if (operation != null) {
                                operationContext.getOperations().add(operation);
                            }
                        }
                    }
                    getOperations().add(operationContext);
                }
            }
        }
    }

    /**
     * Update the given document with the defined configuration. Configuration elements can be set by calling method
     * {@link XMLContentManager#parseConfigFile(File)}
     * 
     * @param document the document to update, if possible
     * @throws Exception on technical error
     */
    public void process(final org.jdom.Document document) throws Exception {
        if (document == null) {
            throw new Exception("Document is NULL, no possible operation");
        }
        // Each root XPath is compiled again on every call. The single configured namespace is
        // registered on it so that prefixed paths resolve.
        for (OperationContext operationContext : operations) {
            XPath elementXPath = XPath.newInstance(operationContext.getRootXPath());
            if (namespace != null) {
                elementXPath.addNamespace(namespace.getPrefix(), namespace.getURI());
            }
            List rootNodes = elementXPath.selectNodes(document);
            // Operations run only when the XPath matched something and the first match is an
            // element. Every match is then handled as an element.
            if (rootNodes != null && rootNodes.size() > 0 && rootNodes.get(0) instanceof Element) {
                for (Object elt : rootNodes) {
                    // For each matched root, the operations run in configuration order, so later
                    // operations see the changes of earlier ones.
                    for (Operation operation : operationContext.getOperations()) {
                        operation.process((Element) elt, namespace);
                    }
                }
            }
        }
    }

    /**
     * Make a conversion of a given document into a document saved in DOM representation.
     * 
     * @param document the document to transform
     * @return the converted document
     * @throws ParserConfigurationException on error with the document to transform
     * @throws SAXException on error with the document to transform
     * @throws IOException on error with the document to transform
     */
    private Document toDOMDocument(final org.jdom.Document document) throws ParserConfigurationException, SAXException,
            IOException {
        Document ret = null;
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;
        try {
            // A null document gives a null result.
            if (document != null) {
                baos = new ByteArrayOutputStream();
                // Conversion back to W3C DOM goes through serialized bytes. Namespace awareness
                // keeps the prefixes and URIs written by the JDOM output.
                new XMLOutputter().output(document, baos);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                // Do not resolve external entities while re-parsing
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                bais = new ByteArrayInputStream(baos.toByteArray());
                ret = documentBuilder.parse(bais);
            }
        } finally {
            if (baos != null) {
                baos.close();
            }
            if (bais != null) {
                bais.close();
            }
        }
        return ret;
    }

    /**
     * Manual test entry point: loads a configuration file and applies it to <tt>test.xml</tt>, printing the result.
     * 
     * @param args not used
     */
    public static void main(final String[] args) {
        try {
            XMLContentManager updater = new XMLContentManager();
            // The configuration path is absolute, and test.xml is resolved against the working
            // directory.
            updater.parseConfigFile(new File(
                    "/usr/local/jboss/bin/spiritCfg/proxy/xmlTool/FindCandidatesResponseUpdater.xml"));
            // This prints the number of operation contexts loaded, not the number of individual
            // operations.
            System.out.println(updater.getOperations().size());
            SAXBuilder builder = new SAXBuilder();
            org.jdom.Document doc = builder.build(new File("test.xml"));
            updater.process(doc);
            // The JDOM overload of process updates doc in place, so printing doc shows the result.
            System.out.println(new XMLOutputter(Format.getPrettyFormat()).outputString(doc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
