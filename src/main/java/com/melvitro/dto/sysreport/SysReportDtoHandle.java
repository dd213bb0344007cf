/*
 * Defines all 20 SysReportDto fields in a static array with no gaps, indexed by the SysReportDto
 * constants, and names table sys_report and the DTO class. All handle instances share the array.
 */
package com.melvitro.dto.sysreport;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.dto.base.DtoHandle;

/**
 * Stores SysReportDtos in table sys_report (archive/archive.sql).
 */
public class SysReportDtoHandle extends DtoHandle {

	/**
	 * Its length of 20 equals the slot count SysReportDto allocates.
	 */
	private static final DTOFieldDef[] FIELDS = new DTOFieldDef[20];

	static {
		// Field 0 is the PK, used as the auto order of fetches that set none.
		FIELDS[SysReportDto.PK] = new DTOFieldDef("pk", "pk", Long.class);
		FIELDS[SysReportDto.CREATION_DATE_TIME] = new DTOFieldDef("creationDateTime", "creation_date_time", Long.class);
		FIELDS[SysReportDto.CREA_NODE] = new DTOFieldDef("creaNode", "crea_node", String.class);
		FIELDS[SysReportDto.REPORT_NAME] = new DTOFieldDef("reportName", "report_name", String.class);
		// The only Boolean field, which isLimitReport reads with false for null.
		FIELDS[SysReportDto.LIMIT_REPORT] = new DTOFieldDef("limitReport", "limit_report", Boolean.class);
		// Declared byte[], the type setReport takes.
		FIELDS[SysReportDto.REPORT] = new DTOFieldDef("report", "report", byte[].class);
		// Declared Long; setInsertTime takes it boxed, so it may be null.
		FIELDS[SysReportDto.INSERT_TIME] = new DTOFieldDef("insertTime", "insert_time", Long.class);
		FIELDS[SysReportDto.LOAD_NODE] = new DTOFieldDef("loadNode", "load_node", String.class);
		FIELDS[SysReportDto.LOAD_NODE_ROUTE] = new DTOFieldDef("loadNodeRoute", "load_node_route", String.class);
		FIELDS[SysReportDto.LOAD_NODE_NAME] = new DTOFieldDef("loadNodeName", "load_node_name", String.class);
		FIELDS[SysReportDto.SERVER_GROUP] = new DTOFieldDef("serverGroup", "server_group", String.class);
		FIELDS[SysReportDto.INFO] = new DTOFieldDef("info", "info", String.class);
		// All six limit fields are declared String, matching the getters of SysReportDto.
		FIELDS[SysReportDto.CNT_LIMIT_REACHED] = new DTOFieldDef("cntLimitReached", "cnt_limit_reached", String.class);
		FIELDS[SysReportDto.FS_LIMIT_REACHED] = new DTOFieldDef("fsLimitReached", "fs_limit_reached", String.class);
		FIELDS[SysReportDto.FQ_LIMIT_REACHED] = new DTOFieldDef("fqLimitReached", "fq_limit_reached", String.class);
		FIELDS[SysReportDto.LOG_LIMIT_REACHED] = new DTOFieldDef("logLimitReached", "log_limit_reached", String.class);
		FIELDS[SysReportDto.MEM_LIMIT_REACHED] = new DTOFieldDef("memLimitReached", "mem_limit_reached", String.class);
		FIELDS[SysReportDto.LOAD_LIMIT_REACHED] = new DTOFieldDef("loadLimitReached", "load_limit_reached", String.class);
		// fq_info and log_info are reached only through setters in SysReportDto.
		FIELDS[SysReportDto.FQ_INFO] = new DTOFieldDef("fqInfo", "fq_info", String.class);
		FIELDS[SysReportDto.LOG_INFO] = new DTOFieldDef("logInfo", "log_info", String.class);
	}

	public String getDbtable() {
		return "sys_report";
	}

	public DTOFieldDef[] getFieldDefs() {
		return FIELDS;
	}

	public Class getDtoClass() {
		return SysReportDto.class;
	}
}
