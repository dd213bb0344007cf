/*
 * Pairs a relation type code with the ids of the parent document. The type is fixed at
 * construction.
 */
package com.lanbelor.cda.base.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A parent document (relatedDocument/parentDocument) and the kind of relation (RPLC, APND, XFRM).
 */
public class RelatedDocument
{
	private String strTypeCode;
	/**
	 * The getter hands out this list itself, so ids are added to it directly.
	 */
	private List<Identifier> objDocumentIdList = new ArrayList<Identifier>();

	public RelatedDocument(String strTypeCode)
	{
		this.strTypeCode = strTypeCode;
	}

	public String getTypeCode() { return strTypeCode; }
	public List<Identifier> getDocumentIdList() { return objDocumentIdList; }

	@Override
	public String toString()
	{
		return "RelatedDocument typeCode=" + strTypeCode + ", ids=" + objDocumentIdList;
	}
}
