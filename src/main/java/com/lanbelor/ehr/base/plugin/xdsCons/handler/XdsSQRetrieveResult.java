/*
 * Holds one DocumentResponse, set once at construction and read back through getDocResponse.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.handler;

import com.lanbelor.xds.query.DocumentResponse;

/**
 * The answer of one retrieve: the document response read from the repository or imaging source.
 */
public class XdsSQRetrieveResult
{
	private final DocumentResponse _docResponse;

	//---
	public XdsSQRetrieveResult(DocumentResponse docResponse)
	{
		_docResponse = docResponse;
	}

	//---
	public DocumentResponse getDocResponse()
	{
		return _docResponse;
	}
}
