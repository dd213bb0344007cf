/*
 * Immutable pair of title and text; its toString form "title: content" is what
 * ServiceTransactionLog stores in its lines.
 */
package com.lanbelor.translog.log.obj;

import java.io.Serializable;

/**
 * A titled piece of content (a message, a statement) kept in a service-transaction log.
 */
public class STLContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String content;

	private final String title;

	public STLContent(String content, String title) {
		this.content = content;
		this.title = title;
	}

	public String toString() {
		// A null part shows as the word null.
		return title + ": " + content;
	}
}
