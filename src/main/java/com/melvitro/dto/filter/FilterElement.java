/*
 * Turns one handle, its condition groups and its order entries into a parameterized select.
 * fields() picks the columns, and toSql joins the groups and their values, adding each value to
 * the parameter list in placeholder order, then appends the order. col resolves every field index
 * to the column name from the handle's field definition.
 */
package com.melvitro.dto.filter;

import com.melvitro.dto.base.DtoHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of a fetch (its handle) with the condition groups, each joined to the one before by
 * AND or OR, and the order. Without an order the rows come by primary key, unless that is
 * avoided or the fetch is distinct.
 */
public class FilterElement {

	final DtoHandle handle;
	private final ArrayList<FilterGroup> groups = new ArrayList<FilterGroup>();
	private final ArrayList<String> orderBy = new ArrayList<String>();
	/**
	 * -1 means no distinct field, while any index of 0 or above switches both the select and the
	 * auto order to distinct mode.
	 */
	private int distinctField = -1;
	private boolean avoidAutoOrderBy = false;

	FilterElement(DtoHandle handle) {
		this.handle = handle;
	}

	public FilterGroup createANDFilterGroup(FilterValue value) {
		FilterGroup g = new FilterGroup(true, value);
		groups.add(g);
		return g;
	}

	public FilterGroup createORFilterGroup(FilterValue value) {
		FilterGroup g = new FilterGroup(false, value);
		groups.add(g);
		return g;
	}

	public void createOrderBy(int field, boolean ascending) {
		// Entries keep the order of the calls, and each is resolved to a column name right away,
		// so the handle must define the field.
		orderBy.add(col(field) + (ascending ? " asc" : " desc"));
	}

	/** Fetches the distinct values of this one field. */
	public void setDistinctField(int field) {
		distinctField = field;
	}

	public void setAvoidAutoOrderBy(boolean avoid) {
		avoidAutoOrderBy = avoid;
	}

	private String col(int field) {
		return handle.getFieldDef(field).getDbname();
	}

	/** the fields the statement selects, in column order */
	List<Integer> fields() {
		// In distinct mode only that one column is selected, so the result has a single column.
		if (distinctField >= 0) {
			List<Integer> l = new ArrayList<Integer>();
			l.add(distinctField);
			return l;
		}
		return handle.getReturnFields();
	}

	String toSql(List<Object> params) {
		StringBuilder sql = new StringBuilder("select ").append(distinctField >= 0 ? "distinct " : "");
		List<Integer> fields = fields();
		for (int i = 0; i < fields.size(); i++)
			sql.append(i > 0 ? ", " : "").append(col(fields.get(i)));
		sql.append(" from ").append(handle.getDbtable());
		for (int i = 0; i < groups.size(); i++) {
			FilterGroup g = groups.get(i);
			// The first group opens the where clause, so its own AND/OR flag is ignored; each
			// later group joins by its flag. Example: an AND group (a = ?) then an OR group (b >
			// ?) gives "where (a = ?) or (b > ?)".
			sql.append(i == 0 ? " where (" : g.and ? " and (" : " or (");
			for (int j = 0; j < g.values.size(); j++) {
				FilterValue v = g.values.get(j);
				// The first value's flag is skipped in the same way. Each value adds exactly one ?
				// and one parameter, which keeps params aligned with the placeholders.
				sql.append(j == 0 ? "" : g.ands.get(j) ? " and " : " or ").append(col(v.field)).append(' ').append(v.operator).append(" ?");
				params.add(v.value);
			}
			sql.append(')');
		}
		if (!orderBy.isEmpty())
			sql.append(" order by ").append(String.join(", ", orderBy));
		else if (!avoidAutoOrderBy && distinctField < 0)
			sql.append(" order by ").append(col(0));
		return sql.toString();
	}
}
