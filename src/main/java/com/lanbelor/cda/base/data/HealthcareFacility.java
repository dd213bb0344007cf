/*
 * Holds a facility description whose four parts are all fixed at construction, any of them
 * possibly null. The nested Location pairs a place name with an address.
 */
package com.lanbelor.cda.base.data;

import com.melvitro.cldtouser.IOrganization;

/**
 * The facility of an encounter: its id, code, service provider organization and place.
 */
public class HealthcareFacility
{
	private Identifier objId;
	private ConceptDescriptor objCode;
	private IOrganization objOrganization;
	private Location objLocation;

	public HealthcareFacility(Identifier objId, ConceptDescriptor objCode, IOrganization objOrganization, Location objLocation)
	{
		this.objId = objId;
		this.objCode = objCode;
		this.objOrganization = objOrganization;
		this.objLocation = objLocation;
	}

	public Identifier getId() { return objId; }
	public ConceptDescriptor getCode() { return objCode; }
	public IOrganization getOrganization() { return objOrganization; }
	public Location getLocation() { return objLocation; }

	/**
	 * The place of a facility: a name and an address.
	 */
	public static class Location
	{
		private String strLocationName;
		private Addr objAddr;

		/**
		 * The address reference is stored as passed, so later changes to that Addr show through
		 * getAddr().
		 */
		public Location(String strLocationName, Addr objAddr)
		{
			this.strLocationName = strLocationName;
			this.objAddr = objAddr;
		}

		public String getLocationName() { return strLocationName; }
		public Addr getAddr() { return objAddr; }
	}
}
