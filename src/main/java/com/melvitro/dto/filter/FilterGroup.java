/*
 * Keeps the values of one bracketed group and the join flag of each in two parallel lists of equal
 * length.
 */
package com.melvitro.dto.filter;

import java.util.ArrayList;

/**
 * Conditions in brackets, each joined to the one before by AND or OR.
 */
public class FilterGroup {

	/**
	 * Tells how the whole group joins the group before it; FilterElement ignores this flag for the
	 * first group.
	 */
	final boolean and;
	final ArrayList<FilterValue> values = new ArrayList<FilterValue>();
	final ArrayList<Boolean> ands = new ArrayList<Boolean>();

	FilterGroup(boolean and, FilterValue first) {
		this.and = and;
		// The first value gets an AND flag, which is never read because nothing comes before it.
		setANDValue(first);
	}

	public void setANDValue(FilterValue value) {
		values.add(value);
		ands.add(true);
	}

	public void setORValue(FilterValue value) {
		values.add(value);
		ands.add(false);
	}
}
