package com.melvitro.dto.system;

import java.io.Serializable;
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

	public String toString() {
		return "SystemDto[id=" + id + ", oid=" + oid + ", pi=" + piId + ", xds=" + xdsId + ", name=" + name + ", host=" + host + ", parent=" + parentSysId + ", type=" + type + ", url=" + url
				+ ", lastUpd=" + lastUpd + "]";
	}
}
