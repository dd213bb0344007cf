/*
 * Immutable input of storeData. The behaviour decides both the lifetime and whether the object is
 * kept in memory or written to a file.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;

/**
 * What to store, where and how; a given store ID replaces that entry, null makes a new one.
 */
public class SDSStoreRq
{
	private final String			_area;
	private final Object			_obj;
	private final SDSMemBehavior	_behavior;
	/**
	 * Reusing an ID in the same area overwrites that entry and deletes its old file, if it had
	 * one.
	 */
	private final String			_storeID;

	public SDSStoreRq(String area, Object obj, SDSMemBehavior behavior, String storeID)
	{
		_area = area;
		_obj = obj;
		_behavior = behavior;
		_storeID = storeID;
	}

	public String getArea() {return _area;}
	public Object getObj() {return _obj;}
	public SDSMemBehavior getBehavior() {return _behavior;}
	public String getStoreID() {return _storeID;}
}
