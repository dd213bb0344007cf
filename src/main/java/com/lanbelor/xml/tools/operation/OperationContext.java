/*
 * Pairs a root XPath with an ordered list of Operation objects that callers fill through the live
 * list returned by getOperations.
 */
package com.lanbelor.xml.tools.operation;

import java.util.ArrayList;
import java.util.List;

/**
 * The operations of a configuration that run on each node selected by one root XPath.
 */
public class OperationContext {
    private final String rootXPath;
    private final String description;
    /**
     * Created empty and never replaced; getOperations hands out this same list, so additions by
     * callers go straight into it in the order they are made.
     */
    private final List<Operation> operations = new ArrayList<Operation>();

    /**
     * @param xPathRoot XPath selecting the elements the operations run on
     * @param descriptionToSet free text of the configuration, can be <tt>null</tt>
     */
    public OperationContext(final String xPathRoot, final String descriptionToSet) {
        rootXPath = xPathRoot;
        description = descriptionToSet;
    }

    /**
     * @return the XPath selecting the elements the operations run on
     */
    public String getRootXPath() {
        return rootXPath;
    }

    /**
     * @return the operations, in configuration order; the live list
     */
    public List<Operation> getOperations() {
        return operations;
    }
}
