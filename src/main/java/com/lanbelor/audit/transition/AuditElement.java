/*
 * Generic XML element model built on OpenSAML's AbstractXMLObject, holding an insertion-ordered
 * attribute map, optional text and a child list. Setters that change content release any cached
 * DOM of this element and its parents, so a later marshal reflects the change. setCode maps a
 * CodedValueType onto four attributes through setAttribute.
 */
package com.lanbelor.audit.transition;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.opensaml.xml.AbstractXMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.XMLObjectChildrenList;

/**
 * Common body of the audit element types (DICOM PS3.15 A.5, RFC 3881): attributes in the order
 * they were set, an optional text content and the child elements in the order they were added.
 */
public class AuditElement extends AbstractXMLObject {

	/**
	 * LinkedHashMap keeps first-insertion order. Setting code, then displayName, then code again
	 * leaves code first, with its new value.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	/**
	 * Passing this makes the list record this element as the parent of every child added.
	 */
	private final XMLObjectChildrenList<XMLObject> children = new XMLObjectChildrenList<XMLObject>(this);
	private String textContent;

	protected AuditElement(QName name) {
		// The prefix is always null on this path.
		this(name.getNamespaceURI(), name.getLocalPart(), null);
	}

	protected AuditElement(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

	public Map<String, String> getAttributes() {
		// Returns the live map, not a copy.
		return attributes;
	}

	/**
	 * A null value leaves the attribute out.
	 */
	public void setAttribute(String name, String value) {
		// A null value neither adds nor removes anything, so an attribute set earlier keeps its
		// old value.
		if (value != null) {
			// Runs before the put, so a cached DOM is dropped as soon as the map changes.
			releaseThisandParentDOM();
			attributes.put(name, value);
		}
	}

	/**
	 * Writes a coded value as the attributes code, codeSystem, codeSystemName and displayName.
	 */
	public void setCode(CodedValueType code) {
		// code must not be null. Null parts are skipped one by one, so a code with no code system
		// yields three attributes instead of four.
		setAttribute("code", code.getCode());
		setAttribute("codeSystem", code.getCodeSystem());
		setAttribute("codeSystemName", code.getCodeSystemName());
		setAttribute("displayName", code.getDisplayName());
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		// prepareForAssignment releases the cached DOM when the value differs and returns the
		// value to store.
		this.textContent = prepareForAssignment(this.textContent, textContent);
	}

	public List<XMLObject> getChildren() {
		return children;
	}

	public <T extends XMLObject> T addChild(T child) {
		// Children keep the order in which they are added.
		children.add(child);
		// Returning the child with its own type allows a chained call such as addChild(new
		// RoleIdCodeType()).setCode(...).
		return child;
	}

	public List<XMLObject> getOrderedChildren() {
		// A read-only view of the same list, so it still shows children added later.
		return Collections.unmodifiableList(children);
	}
}
