/*
 * Pairs a document file with its DocumentMetadata, and can register the file for deletion when the
 * JVM ends.
 */
package com.lanbelor.xds.metadata;

import java.io.File;

/**
 * A document file with its document entry. With deleteOnExit the file is removed when the JVM
 * ends.
 */
public class SourceDocument implements SourceDocumentItem {
	private final File document;
	private final DocumentMetadata metadata;

	public SourceDocument(File document, DocumentMetadata metadata, boolean deleteOnExit) {
		this.document = document;
		this.metadata = metadata;
		// A null file is accepted here and simply not registered, so construction does not throw.
		if (deleteOnExit && document != null) {
			document.deleteOnExit();
		}
	}

	public File getDocument() {
		return document;
	}

	public DocumentMetadata getMetadata() {
		return metadata;
	}
}
