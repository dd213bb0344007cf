/*
 * The view that XdsSourceRequest reads to attach or embed each document.
 */
package com.lanbelor.xds.metadata;

import java.io.File;

/**
 * A document an XDS source sends: its file and its document entry.
 */
public interface SourceDocumentItem {

	File getDocument();

	DocumentMetadata getMetadata();
}
