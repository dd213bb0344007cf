package com.melvitro.dto.base;

import com.melvitro.cldto.base.shared.DTOFieldDef;

/**
 * The table of one server DTO type and the column of each field index (null where an index is
 * unused); DtoConnect builds its SQL from it.
 */
public abstract class DtoHandle {

	protected DtoOutputListner out;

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
}
