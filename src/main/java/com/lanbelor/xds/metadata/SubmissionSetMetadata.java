/*
 * Extends Metadata with the submission set's own fields. Unlike the base class, its constructor
 * also draws a unique ID, so every set has one from the start.
 */
package com.lanbelor.xds.metadata;

import com.lanbelor.configuration.xds.metadata.IHEClassification;

import java.util.ArrayList;
import java.util.List;

/**
 * Submission set metadata: besides the shared entries, the source ID, the content type code and
 * the authors. A new set gets its own unique ID.
 */
public class SubmissionSetMetadata extends Metadata {
	private static final long serialVersionUID = 4181733245262310584L;

	private String sourceID;
	private IHEClassification contentTypeCode;
	/**
	 * Starts as an empty mutable list; setAuthor replaces it with the caller's list, which may be
	 * null.
	 */
	private List<AuthorMetadata> author = new ArrayList<AuthorMetadata>();

	public SubmissionSetMetadata() {
		super();
		this.createUniqueID();
	}

	public String getSourceID() {
		return sourceID;
	}

	public void setSourceID(String source_id) {
		this.sourceID = source_id;
	}

	public IHEClassification getContentTypeCode() {
		return contentTypeCode;
	}

	public void setContentTypeCode(IHEClassification content_type_code) {
		this.contentTypeCode = content_type_code;
	}

	public List<AuthorMetadata> getAuthor() {
		return author;
	}

	public void setAuthor(List<AuthorMetadata> author) {
		this.author = author;
	}

	@Override
	public String toString() {
		return toString("");
	}

	@Override
	public String toString(String tab) {
		StringBuilder buffer = new StringBuilder("\n" + tab + "Submission Set");
		buffer.append(super.toString(tab));
		buffer.append("\n\t" + tab + "Source ID:                " + sourceID);
		if (contentTypeCode != null) {
			buffer.append("\n\t" + tab + "Content Type Code:        " + contentTypeCode);
		}
		return buffer.toString();
	}
}
