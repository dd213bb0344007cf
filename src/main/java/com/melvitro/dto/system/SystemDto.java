/*
 * Holds one archive system's identity and its place in the system tree, but stores only the
 * parent's id rather than object references. Both tree methods resolve links through the
 * SpiritSysManag singleton on each call. getParentSystem looks the parent up by id, and
 * getChildsInMem scans every system in the manager's index. Results therefore reflect what the
 * manager holds in memory at call time. getValue reads two of the fields by numeric tag.
 */
package com.melvitro.dto.system;

import com.lanbelor.system.SpiritSysManag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * One system of the tree of cooperating archives (region, aggregation, on-site): its id, the OID
 * of the system, its PI (patient identity) and XDS affinity domains, name and host.
 */
public class SystemDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String oid;
	private String piId;
	private String xdsId;
	private String name;
	private String host;
	private String parentSysId;
	private String url;
	private Date lastUpd;
	private String type;
	private String homeCommunityId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getPiId() {
		return piId;
	}

	public void setPiId(String piId) {
		this.piId = piId;
	}

	public String getXdsId() {
		return xdsId;
	}

	public void setXdsId(String xdsId) {
		this.xdsId = xdsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setParentSysId(String parentSysId) {
		this.parentSysId = parentSysId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLastUpd(Date lastUpd) {
		this.lastUpd = lastUpd;
	}

	/** REGION, SUPER_PIX, PIX_AGGREGATION, ON_SITE ... */
	public void setType(String type) {
		this.type = type;
	}

	public void setHomeCommunityId(String homeCommunityId) {
		this.homeCommunityId = homeCommunityId;
	}

	/** The parent in the tree (the system of the parent id in SpiritSysManag), or null. */
	public SystemDto getParentSystem() {
		// Only a null parent id returns null without asking the manager; any other id is resolved
		// by getSystem.
		return parentSysId == null ? null : SpiritSysManag.getInstance().getSystem(parentSysId);
	}

	/** The systems in SpiritSysManag whose parent is this one, by id. */
	public ArrayList<SystemDto> getChildsInMem() {
		ArrayList<SystemDto> childs = new ArrayList<SystemDto>();
		// The whole index is scanned on every call. With a null id no system matches and the list
		// stays empty.
		for (SystemDto dto : SpiritSysManag.getInstance().getMapSystemIndex().values())
			if (id != null && id.equals(dto.parentSysId))
				childs.add(dto);
		// Children are ordered by String.compareTo on their ids, so ids "10" and "9" come out as
		// "10", "9".
		Collections.sort(childs, new Comparator<SystemDto>() {
			public int compare(SystemDto a, SystemDto b) {
				return a.id.compareTo(b.id);
			}
		});
		return childs;
	}

	/** A field by its tag: 7 the XDS affinity domain, 12 the home community id; else null. */
	public String getValue(int tag) {
		// Example: getValue(7) gives xdsId and getValue(12) gives homeCommunityId. Any other tag,
		// such as 1, gives null even when a matching field is set.
		switch (tag) {
		case 7:
			return xdsId;
		case 12:
			return homeCommunityId;
		default:
			return null;
		}
	}

	public String toString() {
		// homeCommunityId is not part of the text; lastUpd prints through Date.toString.
		return "SystemDto[id=" + id + ", oid=" + oid + ", pi=" + piId + ", xds=" + xdsId + ", name=" + name + ", host=" + host + ", parent=" + parentSysId + ", type=" + type + ", url=" + url
				+ ", lastUpd=" + lastUpd + "]";
	}
}
