/*
 * Immutable result built by XdsStoredQuery._readDocuments, one for each DocumentResponse element
 * of a retrieve answer.
 */
package com.lanbelor.xds.query;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * One document of a retrieve answer (ITI-43, RAD-69): its ids, mime type and bytes.
 */
public class DocumentResponse
{
	private final String	_repositoryUniqueId;
	private final String	_documentUniqueId;
	private final String	_homeCommunityId;
	private final String	_mimeType;
	/**
	 * Null when the answer had no Document element; the array is stored as given, without a copy.
	 */
	private final byte[]	_document;

	//---
	public DocumentResponse(String repositoryUniqueId, String documentUniqueId, String homeCommunityId, String mimeType, byte[] document)
	{
		_repositoryUniqueId = repositoryUniqueId;
		_documentUniqueId = documentUniqueId;
		_homeCommunityId = homeCommunityId;
		_mimeType = mimeType;
		_document = document;
	}

	//---
	public String getRepositoryUniqueId()
	{
		return _repositoryUniqueId;
	}

	public String getDocumentUniqueId()
	{
		return _documentUniqueId;
	}

	public String getHomeCommunityId()
	{
		return _homeCommunityId;
	}

	public String getMimeType()
	{
		return _mimeType;
	}

	/**
	 * A new stream over the document's bytes on each call.
	 */
	public InputStream getDocumentStream()
	{
		return new ByteArrayInputStream(_document);
	}
}
