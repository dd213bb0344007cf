/*
 * Both public methods start at the two root elements and recurse through isSameNode. isSameNode
 * checks type, name, namespace and value, then the attributes, then the children, handing each
 * list to sameNodes. The exact flag decides whether those lists are compared position by position
 * or as unordered collections, and whether whitespace-only text children are dropped first.
 */
package com.lanbelor.xml.compare;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Comparison of xml documents, exact or semantic.
 */
public class XmlCompare {
    /**
     * Compares two documents node by node: names, namespaces, values, attributes and children must be equal and in
     * the same order.
     * 
     * @param doc1 First document.
     * @param doc2 Second document.
     * @return True if both documents are exactly the same.
     */
    public boolean isExactSame(Document doc1, Document doc2) {
        // Only the root elements are compared, so comments, processing instructions or a doctype
        // outside the root make no difference.
        return isSameNode(doc1.getDocumentElement(), doc2.getDocumentElement(), true);
    }

    /**
     * Compares two documents semantically: the order of attributes and of child elements is ignored, and so are
     * text nodes holding only whitespace.
     * 
     * @param doc1 First document.
     * @param doc2 Second document.
     * @return True if both documents hold the same content.
     */
    public boolean isSame(Document doc1, Document doc2) {
        return isSameNode(doc1.getDocumentElement(), doc2.getDocumentElement(), false);
    }

    private boolean isSameNode(Node node1, Node node2, boolean exact) {
        // getNodeName includes any prefix, so the same namespace under different prefixes counts
        // as different even in semantic mode; elements have null values, which equal compares
        // without failing.
        if (node1.getNodeType() != node2.getNodeType() || !equal(node1.getNodeName(), node2.getNodeName())
                || !equal(node1.getNamespaceURI(), node2.getNamespaceURI())
                || !equal(node1.getNodeValue(), node2.getNodeValue())) {
            return false;
        }
        // Attributes, including namespace declarations, also go through sameNodes, and each Attr
        // is compared by isSameNode like any other node.
        if (!sameNodes(toList(node1.getAttributes()), toList(node2.getAttributes()), exact)) {
            return false;
        }
        List<Node> children1 = new ArrayList<Node>();
        List<Node> children2 = new ArrayList<Node>();
        for (Node child = node1.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Only plain whitespace text is dropped in semantic mode; comments and CDATA sections
            // stay and must match.
            if (exact || !isWhitespace(child)) children1.add(child);
        }
        for (Node child = node2.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (exact || !isWhitespace(child)) children2.add(child);
        }
        return sameNodes(children1, children2, exact);
    }

    /**
     * In exact mode the lists are compared pairwise; otherwise each node of the first list must match a distinct
     * node of the second.
     */
    private boolean sameNodes(List<Node> nodes1, List<Node> nodes2, boolean exact) {
        if (nodes1.size() != nodes2.size()) {
            return false;
        }
        // This is a copy, so matched nodes can be removed without touching the caller's list.
        List<Node> rest = new ArrayList<Node>(nodes2);
        for (int i = 0; i < nodes1.size(); i++) {
            if (exact) {
                if (!isSameNode(nodes1.get(i), nodes2.get(i), true)) return false;
                continue;
            }
            int match = -1;
            // Example: [a, b] against [b, a] matches a to rest index 1, which is removed, and then
            // b to the remaining index 0.
            for (int j = 0; j < rest.size() && match < 0; j++) {
                if (isSameNode(nodes1.get(i), rest.get(j), false)) match = j;
            }
            if (match < 0) return false;
            rest.remove(match);
        }
        return true;
    }

    private List<Node> toList(NamedNodeMap map) {
        List<Node> list = new ArrayList<Node>();
        // Non-element nodes have a null attribute map, which gives an empty list.
        for (int i = 0; map != null && i < map.getLength(); i++) {
            list.add(map.item(i));
        }
        return list;
    }

    private boolean isWhitespace(Node node) {
        return node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().isEmpty();
    }

    private boolean equal(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }
}
