/*
 * A Comparator that sorts DocumentClientDto lists by the value at one index of getValues().
 */
package com.melvitro.cldto.base;

import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.Comparator;

/**
 * Orders documents by one field of their values array, ascending or descending; empty values
 * come last.
 */
public class DtoSorter implements Comparator<DocumentClientDto>
{
	private final int intField;
	private final boolean bolAscending;

	public DtoSorter(int intField, boolean bolAscending)
	{
		this.intField = intField;
		this.bolAscending = bolAscending;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int compare(DocumentClientDto objA, DocumentClientDto objB)
	{
		Object objValueA = objA.getValues()[intField];
		Object objValueB = objB.getValues()[intField];
		// Nulls are handled before the direction applies, so they stay last either way: ascending
		// "b", null, "a" gives a, b, null, and descending gives b, a, null.
		if (objValueA == null || objValueB == null) return objValueA == objValueB ? 0 : (objValueA == null ? 1 : -1);
		// Values must be comparable with each other; values of different types throw
		// ClassCastException.
		int intResult = ((Comparable)objValueA).compareTo(objValueB);
		return bolAscending ? intResult : -intResult;
	}
}
