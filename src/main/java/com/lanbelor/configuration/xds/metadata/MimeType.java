/*
 * Wraps a MIME type string, built from the string or from the mimeType member of a JSON object;
 * toString gives the bare string.
 */
package com.lanbelor.configuration.xds.metadata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MIME type of an XDS document entry, read from its "mimeType" JSON value.
 */
public class MimeType {
	private final String mimeType;

	public MimeType(String mime_type) {
		this.mimeType = mime_type;
	}

	public MimeType(JSONObject json) throws JSONException {
		// Throws JSONException when the object has no mimeType member.
		this(json.getString("mimeType"));
	}

	public String getMimeType() {
		return mimeType;
	}

	@Override
	public String toString() {
		return mimeType;
	}
}
