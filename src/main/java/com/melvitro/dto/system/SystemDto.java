package com.melvitro.dto.system;

import java.io.Serializable;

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

	public String toString() {
		return "SystemDto[id=" + id + ", oid=" + oid + ", pi=" + piId + ", xds=" + xdsId + ", name=" + name + ", host=" + host + "]";
	}
}
