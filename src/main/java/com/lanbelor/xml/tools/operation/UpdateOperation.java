/*
 * Operation whose per-node step writes one string into each selected element, attribute or text
 * node, taken either from a fixed value or from an XPath evaluated against the root.
 */
package com.lanbelor.xml.tools.operation;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;

/**
 * Set the text of each selected element, attribute or text node, to a fixed value or to the string value of another
 * XPath relative to the root element.
 */
public class UpdateOperation extends Operation {
    private final String value;
    private final String valueXPath;

    /**
     * @param xpath XPath of the nodes to update
     * @param condition condition on the root element, <tt>null</tt> for none
     * @param valueToSet the new value, used when no value XPath is given
     * @param valueXPathToSet XPath giving the new value, <tt>null</tt> to use the value
     */
    public UpdateOperation(final String xpath, final String condition, final String valueToSet,
            final String valueXPathToSet) {
        super(xpath, condition);
        value = valueToSet;
        valueXPath = valueXPathToSet;
    }

    @Override
    protected void process(final Object node, final Element root, final Namespace namespace) throws Exception {
        // The value XPath is compiled and evaluated against the root, not the selected node, once
        // per node, so all nodes get the same string; an empty node-set gives the empty string by
        // XPath string rules.
        String newValue = valueXPath == null ? value : newXPath(valueXPath, namespace).valueOf(root);
        // Element.setText replaces all content of the element with one text node; other node
        // kinds, such as comments, are left unchanged.
        if (node instanceof Element) {
            ((Element) node).setText(newValue);
        } else if (node instanceof Attribute) {
            ((Attribute) node).setValue(newValue);
        } else if (node instanceof Text) {
            ((Text) node).setText(newValue);
        }
    }
}
