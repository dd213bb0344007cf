/*
 * Parses an XML fragment once per selected element and inserts its elements into that element at a
 * position computed from a list of child names. The fragment is wrapped and parsed with the
 * parent's default namespace and the configuration namespace declared, so its names resolve as if
 * written inside the parent.
 */
package com.lanbelor.xml.tools.operation;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Insert an XML fragment into each selected element, directly after the last child named in the previous elements,
 * or as first child if there is none of them. Unprefixed elements of the fragment take the default namespace of the
 * selected element, and the prefix of the configuration namespace can be used in it.
 */
public class InsertElementOperation extends Operation {
    private final String content;
    private final List<String> previousElements;

    /**
     * @param xpath XPath of the elements to insert into
     * @param condition condition on the root element, <tt>null</tt> for none
     * @param contentToSet the XML fragment to insert
     * @param previousElementsToSet the names of the children that come before the inserted fragment
     */
    public InsertElementOperation(final String xpath, final String condition, final String contentToSet,
            final List<String> previousElementsToSet) {
        super(xpath, condition);
        content = contentToSet;
        previousElements = previousElementsToSet;
    }

    @Override
    protected void process(final Object node, final Element root, final Namespace namespace) throws Exception {
        Element parent = (Element) node;
        // The synthetic wrapper lets content with several top-level elements parse as one
        // document; the wrapper itself is never inserted.
        StringBuilder fragment = new StringBuilder("<fragment");
        Namespace defaultNamespace = parent.getNamespace("");
        // A non-empty default namespace of the parent is declared on the wrapper, so unprefixed
        // fragment elements land in the parent's namespace.
        if (defaultNamespace != null && defaultNamespace.getURI().length() > 0) {
            fragment.append(" xmlns=\"").append(defaultNamespace.getURI()).append('"');
        }
        if (namespace != null) {
            fragment.append(" xmlns:").append(namespace.getPrefix()).append("=\"").append(namespace.getURI()).append('"');
        }
        fragment.append('>').append(content).append("</fragment>");
        // Content that is not well-formed once wrapped makes the parse throw, and nothing is
        // inserted into this parent.
        Element wrapper = new SAXBuilder().build(new StringReader(fragment.toString())).getRootElement();

        // Index 0 stays when no child matches, making the fragment the first content; otherwise it
        // ends just after the last match, e.g. content a, b, a with previous elements [a] gives 3.
        int index = 0;
        List<?> children = parent.getContent();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof Element) {
                Element child = (Element) children.get(i);
                // Matches on local or prefixed name, so either "b" or "ns:b" in the list matches
                // an element ns:b.
                if (previousElements.contains(child.getName()) || previousElements.contains(child.getQualifiedName())) {
                    index = i + 1;
                }
            }
        }
        // The children are copied first because detach removes each from the wrapper's live list;
        // index++ keeps the fragment's order. Only elements move; text and comments of the
        // fragment are dropped.
        for (Object element : new ArrayList<Object>(wrapper.getChildren())) {
            parent.addContent(index++, ((Content) element).detach());
        }
    }
}
