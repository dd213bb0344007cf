/*
 * Stores one server DTO as an untyped value array of fixed length, with field index 0 as the
 * primary key. DtoConnect reads and writes these values by index, and DtoSqlFetcher fills them
 * from a result set.
 */
package com.melvitro.dto.base;

import java.io.Serializable;

/**
 * A server DTO: one table row as values by field index; index 0 is the primary key. The handle
 * of the DTO type names the table and the column of each index.
 */
public abstract class DtoBase implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The subclass fixes the length at construction, and an index outside it throws
	 * ArrayIndexOutOfBoundsException. Values are not checked against the handle's field types.
	 */
	private final Object[] values;

	protected DtoBase(int fieldCnt) {
		values = new Object[fieldCnt];
	}

	public Object getValue(int field) {
		return values[field];
	}

	public void setValue(int field, Object value) {
		values[field] = value;
	}
}
