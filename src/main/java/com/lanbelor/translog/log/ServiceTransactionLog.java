/*
 * Collects one operation's log in memory: a random id fixed at creation, an optional context id,
 * properties in insertion order, and a list of content lines each prefixed with its level or with
 * REQUEST or RESPONSE. The add methods and toString synchronize on the instance, so lines cannot
 * be appended while it is being rendered. toString joins everything into one multi-line text.
 */
package com.lanbelor.translog.log;

import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLID;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The service-transaction log of one operation: an id, properties, and the request, response and
 * trace contents, in the order they were added. Its owner writes it out with its own log.
 */
public class ServiceTransactionLog implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each instance gets its own random UUID text as its id.
	 */
	private final STLID id = new STLID(UUID.randomUUID().toString());

	private final String contextID;

	private final Map<String, String> props = new LinkedHashMap<String, String>();

	private final List<String> contents = new ArrayList<String>();

	/** contextID: the context this transaction belongs to, or null. */
	public ServiceTransactionLog(String contextID) {
		this.contextID = contextID;
	}

	public STLID getID() {
		return id;
	}

	public String contextID() {
		return contextID;
	}

	public synchronized void addProp(String key, String value) {
		// A repeated key replaces the value but keeps its original position.
		props.put(key, value);
	}

	public synchronized void addContent(STLLevel level, STLContent content) {
		// The level is written through its toString and the content as "title: content"; for
		// example, a request titled Query with text x is stored as "REQUEST Query: x".
		contents.add(level + " " + content);
	}

	public synchronized void addRequestContent(STLContent content) {
		contents.add("REQUEST " + content);
	}

	public synchronized void addResponseContent(STLContent content) {
		contents.add("RESPONSE " + content);
	}

	/** Drops the contents written so far; id and properties stay. */
	public synchronized void clearContents() {
		contents.clear();
	}

	public synchronized String toString() {
		// Renders a first line with the id, the context and the property map, then one line
		// indented by two spaces per content.
		StringBuilder sb = new StringBuilder("STL ").append(id);
		if (contextID != null)
			sb.append(" context ").append(contextID);
		if (!props.isEmpty())
			sb.append(' ').append(props);
		for (String c : contents)
			sb.append("\n  ").append(c);
		return sb.toString();
	}
}
