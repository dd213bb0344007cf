package com.lanbelor.xml.xpath;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xml.utils.PrefixResolverDefault;
import org.w3c.dom.Document;

/**
 * Commonly used xml query methods are implemented here.
 */
public class XmlQuery {
    /** Return type*/
    private QName returnType = null;

    /**
     * Set return type
     * @param returnType XPath result type, or null for a string result.
     */
    public void setReturnType(final QName returnType) {
        // The setting stays on this instance and applies to every later query. Null means
        // xpath.evaluate returns a String.
        this.returnType = returnType;
    }

    /**
     * Evaluate an XPath query expression against a xml document.
     * Evaluation result will depend on the given expression
     * and the return type set.
     * 
     * @param xmlData Xml document to do the query.
     * @param xpathQuery Expression of the XPath query.
     * @return Returns the result of evaluating using xpath.
     * @throws XPathExpressionException If performing of an xpath
     *                                                query failed.
     */
    public Object doXPathQuery(Document xmlData, final String xpathQuery)
        throws XPathExpressionException {
        // Passing null makes the query resolve prefixes from the document element.
        return this.doXPathQuery(xmlData, xpathQuery, (NamespaceContext)null);
    }

    /**
     * Evaluate an XPath query expression against an xml document.
     * Evaluation result will depend on the given expression
     * and the return type set. Without a namespace context the
     * prefixes declared on the document element are used.
     * 
     * @param xmlData Xml document to do the query.
     * @param xpathQuery Expression of the XPath query.
     * @param xmlns Namespace context.
     * @return Returns the result of evaluating using xpath.
     * @throws XPathExpressionException If performing of an xpath
     *                                                query failed.
     */
    public Object doXPathQuery(Document xmlData, final String xpathQuery,
                               final NamespaceContext xmlns)
        throws XPathExpressionException {
        // A new factory and XPath object are built on every call because XPath objects are not
        // thread-safe.
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();

        if (xmlns != null) {
            xpath.setNamespaceContext(xmlns);
        } else {
            // The resolver works from the document element, so prefixes declared only on
            // descendants are not found. A null document throws NullPointerException here.
            final PrefixResolver resolver =
                new PrefixResolverDefault(xmlData.getDocumentElement());
            // Query evaluation only needs prefix-to-URI lookup, so the reverse lookups return
            // null.
            xpath.setNamespaceContext(new NamespaceContext() {
                        public String getNamespaceURI(String prefix) {
                            return resolver.getNamespaceForPrefix(prefix);
                        }
                        public String getPrefix(String prefix) {
                            // Dont need this method in this context
                            return null;
                        }

                        public Iterator<String> getPrefixes(String prefix) {
                            return null;
                        }
                    });
        }

        try {
            Object result = null;
            // The return type must be one of the XPathConstants QNames, otherwise evaluate throws
            // IllegalArgumentException.
            if (this.returnType != null)
                result = xpath.evaluate(xpathQuery, xmlData, this.returnType);
            else
                result = xpath.evaluate(xpathQuery, xmlData);

            return result;
        } catch (XPathExpressionException xpee) {
            // The exception is rethrown unchanged, so callers see the original XPath error.
            throw xpee;
        }
    }
}
