/*
 * Holds the one FilterElement of a fetch, the output listener, an optional SQL text of the
 * caller's and the JDBC limits. createFetchResultAndRelation must be called first, because
 * getHandle, getSql, createSQLString and getFields all read the element it creates.
 */
package com.melvitro.dto.filter;

import com.melvitro.cfg.db.DataSourceCfg;
import com.melvitro.dto.base.DtoHandle;
import com.melvitro.dto.base.DtoOutputListner;

import java.util.ArrayList;
import java.util.List;

/**
 * A fetch of the DTOs of one handle: its conditions (FilterElement) build the SQL, unless a SQL of
 * the caller's own is set (its columns are the handle's return fields, its parameters those of
 * the conditions). fetchDTORows is the JDBC fetch size, stopJdbcRow the most rows read.
 */
public class Filter {

	/**
	 * Set by createFetchResultAndRelation, where each call replaces the previous element; it is
	 * null before the first call.
	 */
	private FilterElement element;
	private String extSql;
	private int fetchDTORows = 0;
	private int stopJdbcRow = 0;
	private DtoOutputListner out;

	public void setOutPutListener(DtoOutputListner out) {
		this.out = out;
	}

	public DtoOutputListner getOutPutListener() {
		return out;
	}

	public FilterElement createFetchResultAndRelation(DtoHandle handle) {
		element = new FilterElement(handle);
		return element;
	}

	public DtoHandle getHandle() {
		return element.handle;
	}

	public void setExtSql(String sql) {
		extSql = sql;
	}

	public String createSQLString() {
		// Builds the SQL into a parameter list that is then thrown away, so the text carries ?
		// placeholders but their values are lost.
		return element.toSql(new ArrayList<Object>());
	}

	/** the SQL to run; params receives its parameters */
	public String getSql(List<Object> params) {
		// The element's SQL is built even when extSql is set, because building it fills params
		// from the conditions. A caller's own SQL must therefore take those parameters in the same
		// order.
		String sql = element.toSql(params);
		return extSql != null ? extSql : sql;
	}

	/** the fields the SQL's columns hold, in order */
	public List<Integer> getFields() {
		// Returns only the distinct field when one is set, else the handle's return fields.
		return element.fields();
	}

	public void setFetchDTORows(int rows) {
		fetchDTORows = rows;
	}

	public int getFetchDTORows() {
		return fetchDTORows;
	}

	public void setStopJdbcRow(int row) {
		stopJdbcRow = row;
	}

	public int getStopJdbcRow() {
		return stopJdbcRow;
	}

	/** the database the fetch runs on */
	public DataSourceCfg getDataSourceCfg() {
		// Always returns the archive database, whatever handle the filter holds.
		return DataSourceCfg.archive();
	}
}
