/*
 * Holds the fixed participation codes of an inFulfillmentOf element and its order ids. Only the id
 * list can change.
 */
package com.lanbelor.cda.base.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders a document fulfils (inFulfillmentOf/order).
 */
public class InFulfillmentOf
{
	private String strTypeCode = "FLFS";
	private String strClassCode = "ACT";
	private String strMoodCode = "RQO";
	/**
	 * The getter hands out this list itself, so callers add order ids to it directly.
	 */
	private List<Identifier> objOrderIdList = new ArrayList<Identifier>();

	public String getTypeCode() { return strTypeCode; }
	public String getClassCode() { return strClassCode; }
	public String getMoodCode() { return strMoodCode; }
	public List<Identifier> getOrderIdList() { return objOrderIdList; }
}
