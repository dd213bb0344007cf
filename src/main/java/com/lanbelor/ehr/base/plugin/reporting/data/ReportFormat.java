/*
 * Output formats a report request can name; PDF is the only one.
 */
package com.lanbelor.ehr.base.plugin.reporting.data;

/**
 * The format a report is made in.
 */
public enum ReportFormat
{
	PDF
}
