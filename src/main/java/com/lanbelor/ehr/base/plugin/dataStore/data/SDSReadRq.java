/*
 * Identifies the entry to read. The handler joins area and store ID as area + "/" + ID, so null
 * values become the text "null" in that key.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

/**
 * Which entry to read: its area and store ID.
 */
public class SDSReadRq
{
	private String	_dataStoreArea;
	private String	_storeID;

	public String getDataStoreArea() {return _dataStoreArea;}
	public void setDataStoreArea(String dataStoreArea) {_dataStoreArea = dataStoreArea;}
	public String getStoreID() {return _storeID;}
	public void setStoreID(String storeID) {_storeID = storeID;}
}
