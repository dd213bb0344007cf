/*
 * Runs a filter's query at construction and turns each result row into a DTO of the filter's
 * handle. Column i + 1 is read into field fields.get(i), so the filter's SQL must select its
 * columns in the order of getFields. next reads one row per call and closes the statement after
 * the last row; all drains the remaining rows into a list.
 */
package com.melvitro.dto.base.connect;

import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.DtoHandle;
import com.melvitro.dto.filter.Filter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a filter's SQL on a connection and reads the rows as DTOs of the filter's handle, one by
 * one (next) or all at once.
 */
public class DtoSqlFetcher {

	private final DtoHandle handle;
	private final List<Integer> fields;
	private final PreparedStatement st;
	private final ResultSet rs;

	public DtoSqlFetcher(DtoConnect connect, Filter f) throws Exception {
		handle = f.getHandle();
		fields = f.getFields();
		ArrayList<Object> params = new ArrayList<Object>();
		String sql = f.getSql(params);
		st = connect.prepare(handle, sql, false);
		if (f.getOutPutListener() != null)
			f.getOutPutListener().fine("DtoSqlFetcher SQL: " + sql + " " + params);
		// A positive stop row caps the rows the driver returns; zero or less leaves them
		// unlimited.
		if (f.getStopJdbcRow() > 0)
			st.setMaxRows(f.getStopJdbcRow());
		// Only a hint to the driver for how many rows to fetch per round trip.
		if (f.getFetchDTORows() > 0)
			st.setFetchSize(f.getFetchDTORows());
		for (int i = 0; i < params.size(); i++)
			st.setObject(i + 1, params.get(i));
		rs = st.executeQuery();
	}

	/** the next DTO, null after the last (the statement is closed then) */
	public Object next() throws Exception {
		// After the last row the statement is closed, so further calls return null instead of
		// touching a closed result set.
		if (st.isClosed())
			return null;
		if (!rs.next()) {
			st.close();
			return null;
		}
		// The DTO class needs a no-argument constructor; fields outside the fetch list stay null.
		DtoBase dto = (DtoBase) handle.getDtoClass().getDeclaredConstructor().newInstance();
		for (int i = 0; i < fields.size(); i++) {
			int field = fields.get(i);
			Class type = handle.getFieldDef(field).getType();
			Object v;
			// The field definition's type picks the getter, and any type not listed is read as a
			// string.
			if (type == Long.class)
				v = rs.getLong(i + 1);
			else if (type == Integer.class)
				v = rs.getInt(i + 1);
			else if (type == Boolean.class)
				v = rs.getBoolean(i + 1);
			else if (type == byte[].class)
				v = rs.getBytes(i + 1);
			else if (type == Timestamp.class)
				v = rs.getTimestamp(i + 1);
			else
				v = rs.getString(i + 1);
			// getLong, getInt and getBoolean return 0 or false for SQL NULL, so wasNull turns
			// those back into null: a NULL integer column gives null, not 0.
			dto.setValue(field, rs.wasNull() ? null : v);
		}
		return dto;
	}

	public ArrayList all() throws Exception {
		ArrayList list = new ArrayList();
		Object dto;
		// Starts at the current row, so rows already read through next are left out, and a second
		// call returns an empty list.
		while ((dto = next()) != null)
			list.add(dto);
		return list;
	}
}
