/*
 * Checks, before a DTO group is used, that each of its tables can be queried, by running a row
 * count through a filter for every handle on one shared connection.
 */
package com.melvitro.dto.base;

import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.filter.Filter;

/**
 * Prepares the use of a DTO group: checks that the archive database holds the table of each of
 * its DTO types.
 */
public class DtoGroupUtil {

	public static void init(DtoCreatorFac fac) throws Exception {
		DtoConnect c = new DtoConnect();
		c.create();
		try {
			for (DtoHandle h : fac.getDtoHandles()) {
				try {
					Filter f = new Filter();
					f.createFetchResultAndRelation(h);
					// Only whether the count runs matters, and the number is discarded. Any
					// exception stops the check at this handle and is rethrown with the group and
					// table named and the cause attached.
					c.count(f, h);
				} catch (Exception e) {
					throw new Exception("DTO group " + fac.getDtoGroupName() + ": no table " + h.getDbtable() + " in the database", e);
				}
			}
		} finally {
			// Closes the connection whether the check passed or failed.
			c.remove();
		}
	}
}
