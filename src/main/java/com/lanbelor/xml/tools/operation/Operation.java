/*
 * Base of the XML modifications: the public process checks an optional condition against the root
 * element, selects nodes with the XPath, and hands each node to the subclass's per-node process.
 * Both expressions are compiled through newXPath, which binds the configuration namespace's
 * prefix.
 */
package com.lanbelor.xml.tools.operation;

import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;

/**
 * One modification of a configuration. Its XPath and its condition are evaluated relative to the root element of
 * the {@link OperationContext}; the operation runs on every node the XPath selects, when the condition holds.
 */
public abstract class Operation {
    private final String xpath;
    private final String condition;

    /**
     * @param xpathToSet XPath of the nodes to modify, relative to the root element
     * @param conditionToSet XPath expression that must be true for the root element, <tt>null</tt> for none
     */
    protected Operation(final String xpathToSet, final String conditionToSet) {
        xpath = xpathToSet;
        condition = conditionToSet;
    }

    /**
     * Run the operation on a root element.
     * 
     * @param root the element selected by the root XPath of the context
     * @param namespace the namespace of the configuration, <tt>null</tt> if none
     * @throws Exception on an invalid XPath or content
     */
    public void process(final Element root, final Namespace namespace) throws Exception {
        // The condition is wrapped in boolean(...) and compared to the string true, so a path
        // counts as true when it selects at least one node; when false nothing is selected or
        // changed.
        if (condition != null && !"true".equals(newXPath("boolean(" + condition + ")", namespace).valueOf(root))) {
            return;
        }
        // The whole selection is made before the first node is processed; an XPath that selects
        // nothing leaves the root unchanged.
        List<?> nodes = newXPath(xpath, namespace).selectNodes(root);
        for (Object node : nodes) {
            process(node, root, namespace);
        }
    }

    /**
     * Modify one node selected by the XPath.
     * 
     * @param node the selected node
     * @param root the root element
     * @param namespace the namespace of the configuration, <tt>null</tt> if none
     * @throws Exception on an invalid XPath or content
     */
    protected abstract void process(Object node, Element root, Namespace namespace) throws Exception;

    /**
     * Compile an XPath that knows the namespace of the configuration.
     */
    protected static XPath newXPath(final String expression, final Namespace namespace) throws JDOMException {
        // A new XPath is compiled on each call; only the configuration namespace's prefix is
        // bound, so other prefixes in the expression stay unbound.
        XPath xPath = XPath.newInstance(expression);
        if (namespace != null) {
            xPath.addNamespace(namespace);
        }
        return xPath;
    }
}
