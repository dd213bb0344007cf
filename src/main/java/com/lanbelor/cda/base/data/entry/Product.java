/*
 * Pairs a product code with a brand name. Both are fixed at construction, and instances are
 * serializable.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;

import java.io.Serializable;

/**
 * A medicinal product: its code and brand name.
 */
public class Product implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ConceptDescriptor objCode;
	private String strBrandName;

	public Product(ConceptDescriptor objCode, String strBrandName)
	{
		this.objCode = objCode;
		this.strBrandName = strBrandName;
	}

	public ConceptDescriptor getCode() { return objCode; }
	public String getBrandName() { return strBrandName; }
}
