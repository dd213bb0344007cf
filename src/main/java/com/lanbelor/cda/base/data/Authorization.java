/*
 * Pairs a consent's identifier with its code; both are fixed at construction and either may be
 * null.
 */
package com.lanbelor.cda.base.data;

/**
 * A consent the document was authorized by.
 */
public class Authorization
{
	private Identifier objId;
	private ConceptDescriptor objCode;

	public Authorization(Identifier objId, ConceptDescriptor objCode)
	{
		this.objId = objId;
		this.objCode = objCode;
	}

	public Identifier getId() { return objId; }
	public ConceptDescriptor getCode() { return objCode; }
}
