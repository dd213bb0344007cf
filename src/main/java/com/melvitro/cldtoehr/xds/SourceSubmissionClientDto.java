/*
 * Holds the documents a document source submits, in a list that never becomes null.
 */
package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;

import java.util.ArrayList;
import java.util.List;

/**
 * What a document source submits: the documents.
 */
public class SourceSubmissionClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, and setDocuments replaces null with a new empty list, so getDocuments always
	 * returns a list callers can iterate and add to.
	 */
	private List<DocumentClientDto> objDocuments = new ArrayList<DocumentClientDto>();

	public List<DocumentClientDto> getDocuments() { return objDocuments; }

	/** Settable, so that a submission over the EHR web service carries its documents. */
	public void setDocuments(List<DocumentClientDto> objDocuments) { this.objDocuments = objDocuments != null ? objDocuments : new ArrayList<DocumentClientDto>(); }
}
