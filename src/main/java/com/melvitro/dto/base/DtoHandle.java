/*
 * Describes the table of one server DTO type: its name, the column definition for each field
 * index, the DTO class, and which fields a fetch reads. DtoConnect builds its write statements
 * from the field definitions, while the return-field list decides the columns a fetch selects. An
 * optional output listener receives the prepared SQL.
 */
package com.melvitro.dto.base;

import com.melvitro.cldto.base.shared.DTOFieldDef;

import java.util.ArrayList;

/**
 * The table of one server DTO type and the column of each field index (null where an index is
 * unused); DtoConnect and DtoSqlFetcher build their SQL from it. A fetch reads every field, or
 * only the fields added to the "tmp return fields" (with the primary key unless added without it).
 */
public abstract class DtoHandle {

	protected DtoOutputListner out;

	/**
	 * Entries accumulate, and an index added twice appears only once in getReturnFields.
	 */
	private final ArrayList<Integer> tmpReturnFields = new ArrayList<Integer>();

	/**
	 * Set by the first addToTmpReturnFields and never reset, so later addWithoutPK calls still
	 * fetch the primary key.
	 */
	private boolean withPK = false;

	public void setOutPutListener(DtoOutputListner out) {
		this.out = out;
	}

	public DtoOutputListner getOutPutListener() {
		return out;
	}

	public abstract String getDbtable();

	public abstract DTOFieldDef[] getFieldDefs();

	/** the type of DTO this handle stores */
	public abstract Class getDtoClass();

	public DTOFieldDef getFieldDef(int field) {
		return getFieldDefs()[field];
	}

	public void addToTmpReturnFields(int field) {
		withPK = true;
		tmpReturnFields.add(field);
	}

	public void addWithoutPKToTmpReturnFields(int field) {
		tmpReturnFields.add(field);
	}

	/** the field indexes a fetch reads, in column order */
	public ArrayList<Integer> getReturnFields() {
		ArrayList<Integer> fields = new ArrayList<Integer>();
		// Example: field defs of length 4 with index 2 null and no return fields give [0, 1, 3];
		// after addWithoutPKToTmpReturnFields(3) alone the result is [3]; after
		// addToTmpReturnFields(3) it is [0, 3].
		if (tmpReturnFields.isEmpty() || withPK)
			fields.add(0);
		if (tmpReturnFields.isEmpty()) {
			for (int i = 1; i < getFieldDefs().length; i++)
				if (getFieldDefs()[i] != null)
					fields.add(i);
		} else {
			for (Integer f : tmpReturnFields)
				if (!fields.contains(f))
					fields.add(f);
		}
		return fields;
	}
}
