/*
 * Operation whose per-node step detaches each node the XPath selected from its parent.
 */
package com.lanbelor.xml.tools.operation;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Remove each selected node (element, attribute or text) from the document.
 */
public class DeleteOperation extends Operation {

    /**
     * @param xpath XPath of the nodes to remove
     * @param condition condition on the root element, <tt>null</tt> for none
     */
    public DeleteOperation(final String xpath, final String condition) {
        super(xpath, condition);
    }

    @Override
    protected void process(final Object node, final Element root, final Namespace namespace) {
        // Elements, text and other content leave their parent through Content.detach; attributes
        // are not Content in JDOM and take their own branch; any other selected object is ignored.
        if (node instanceof Content) {
            ((Content) node).detach();
        } else if (node instanceof Attribute) {
            ((Attribute) node).detach();
        }
    }
}
