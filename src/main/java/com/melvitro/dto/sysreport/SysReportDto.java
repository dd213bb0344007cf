/*
 * Gives typed access to the 20 slots of a system report. Getters cast each slot to the type
 * SysReportDtoHandle declares, so a value of another type throws ClassCastException. REPORT,
 * INSERT_TIME, LOAD_NODE_NAME and the queue and log info texts can only be set here, and toString
 * reads several slots directly.
 */
package com.melvitro.dto.sysreport;

import com.melvitro.dto.base.DtoBase;

/**
 * One system report (a row of table sys_report): where and when it was made, the node it was
 * loaded from and the route it took, the highest limit reached per check, and the report XML,
 * compressed.
 */
public class SysReportDto extends DtoBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Contiguous from 0 to 19 and shared with SysReportDtoHandle; LOG_INFO at 19 gives the slot
	 * count of 20.
	 */
	public static final int PK = 0, CREATION_DATE_TIME = 1, CREA_NODE = 2, REPORT_NAME = 3, LIMIT_REPORT = 4, REPORT = 5, INSERT_TIME = 6, LOAD_NODE = 7, LOAD_NODE_ROUTE = 8, LOAD_NODE_NAME = 9, SERVER_GROUP = 10, INFO = 11, CNT_LIMIT_REACHED = 12, FS_LIMIT_REACHED = 13, FQ_LIMIT_REACHED = 14, LOG_LIMIT_REACHED = 15, MEM_LIMIT_REACHED = 16, LOAD_LIMIT_REACHED = 17, FQ_INFO = 18, LOG_INFO = 19;

	public SysReportDto() {
		super(20);
	}

	public String getPk() {
		// The handle declares the PK a Long; it is returned as text, and null stays null.
		return getValue(PK) == null ? null : getValue(PK).toString();
	}

	public Long getCreationDateTime() {
		return (Long) getValue(CREATION_DATE_TIME);
	}

	public void setCreationDateTime(long v) {
		// A primitive long is boxed, so this setter can never store null.
		setValue(CREATION_DATE_TIME, v);
	}

	public String getCreaNode() {
		return (String) getValue(CREA_NODE);
	}

	public void setCreaNode(String v) {
		setValue(CREA_NODE, v);
	}

	public String getReportName() {
		return (String) getValue(REPORT_NAME);
	}

	public void setReportName(String v) {
		setValue(REPORT_NAME, v);
	}

	public boolean isLimitReport() {
		// True only for Boolean.TRUE, so null or an unset slot reads as false without an unboxing
		// exception.
		return Boolean.TRUE.equals(getValue(LIMIT_REPORT));
	}

	public void setLimitReport(Boolean v) {
		// Takes a boxed Boolean, so null can be stored, and it then reads as false.
		setValue(LIMIT_REPORT, v);
	}

	public void setReport(byte[] v) {
		// Stored as byte[], the type the handle declares for this field.
		setValue(REPORT, v);
	}

	public void setInsertTime(Long v) {
		// Takes a boxed Long, so null can be stored here, unlike setCreationDateTime.
		setValue(INSERT_TIME, v);
	}

	public String getLoadNode() {
		return (String) getValue(LOAD_NODE);
	}

	public void setLoadNode(String v) {
		setValue(LOAD_NODE, v);
	}

	public String getLoadNodeRoute() {
		return (String) getValue(LOAD_NODE_ROUTE);
	}

	public void setLoadNodeRoute(String v) {
		setValue(LOAD_NODE_ROUTE, v);
	}

	public void setLoadNodeName(String v) {
		setValue(LOAD_NODE_NAME, v);
	}

	public String getServerGroup() {
		return (String) getValue(SERVER_GROUP);
	}

	public void setServerGroup(String v) {
		setValue(SERVER_GROUP, v);
	}

	public String getInfo() {
		return (String) getValue(INFO);
	}

	public void setInfo(String v) {
		setValue(INFO, v);
	}

	public String getCntLimitReached() {
		// Each limit-reached slot holds text, since the handle declares all six of them String.
		return (String) getValue(CNT_LIMIT_REACHED);
	}

	public void setCntLimitReached(String v) {
		setValue(CNT_LIMIT_REACHED, v);
	}

	public String getFsLimitReached() {
		return (String) getValue(FS_LIMIT_REACHED);
	}

	public void setFsLimitReached(String v) {
		setValue(FS_LIMIT_REACHED, v);
	}

	public String getFqLimitReached() {
		return (String) getValue(FQ_LIMIT_REACHED);
	}

	public void setFqLimitReached(String v) {
		setValue(FQ_LIMIT_REACHED, v);
	}

	public String getLogLimitReached() {
		return (String) getValue(LOG_LIMIT_REACHED);
	}

	public void setLogLimitReached(String v) {
		setValue(LOG_LIMIT_REACHED, v);
	}

	public String getMemLimitReached() {
		return (String) getValue(MEM_LIMIT_REACHED);
	}

	public void setMemLimitReached(String v) {
		setValue(MEM_LIMIT_REACHED, v);
	}

	public String getLoadLimitReached() {
		return (String) getValue(LOAD_LIMIT_REACHED);
	}

	public void setLoadLimitReached(String v) {
		setValue(LOAD_LIMIT_REACHED, v);
	}

	public void setFqInfo(String v) {
		setValue(FQ_INFO, v);
	}

	public void setLogInfo(String v) {
		setValue(LOG_INFO, v);
	}

	public String toString() {
		// Reads slots with getValue directly, so an unset value prints as null. The report bytes
		// and the limit texts are left out.
		return "SysReportDto[pk=" + getPk() + ", name=" + getValue(REPORT_NAME) + ", creaNode=" + getValue(CREA_NODE) + ", created=" + getValue(CREATION_DATE_TIME)
				+ ", loadNode=" + getValue(LOAD_NODE) + ", route=" + getValue(LOAD_NODE_ROUTE) + ", info=" + getValue(INFO) + "]";
	}
}
