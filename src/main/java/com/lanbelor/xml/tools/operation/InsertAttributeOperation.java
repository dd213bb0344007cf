/*
 * Operation whose per-node step sets one fixed attribute name and value on every element the XPath
 * selects.
 */
package com.lanbelor.xml.tools.operation;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Set an attribute on each selected element.
 */
public class InsertAttributeOperation extends Operation {
    /**
     * Fixed per operation, so every selected element gets the same name and value.
     */
    private final String value;
    private final String name;

    /**
     * @param xpath XPath of the elements to set the attribute on
     * @param condition condition on the root element, <tt>null</tt> for none
     * @param valueToSet the attribute value
     * @param nameToSet the attribute name
     */
    public InsertAttributeOperation(final String xpath, final String condition, final String valueToSet,
            final String nameToSet) {
        super(xpath, condition);
        value = valueToSet;
        name = nameToSet;
    }

    /**
     * The XPath must select elements only, as each node is cast to Element; JDOM's setAttribute
     * replaces an existing attribute of the same name and namespace.
     */
    @Override
    protected void process(final Object node, final Element root, final Namespace namespace) {
        ((Element) node).setAttribute(name, value);
    }
}
