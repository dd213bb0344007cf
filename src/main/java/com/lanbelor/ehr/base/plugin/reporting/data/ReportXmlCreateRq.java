/*
 * Request for one report: the XML document to read, the template and optional template group that
 * choose the file, and the name to give the result.
 */
package com.lanbelor.ehr.base.plugin.reporting.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.xds.codes.enums.TemplateGroup;

import org.w3c.dom.Document;

/**
 * A report to make from an XML document with a template of a template group.
 */
public class ReportXmlCreateRq extends EhrRequestBase
{
	private static final long	serialVersionUID	= -1658412286473210357L;

	private Document			_document;
	/**
	 * Template file name, resolved inside the template group's folder or, without a group,
	 * directly inside templateDir.
	 */
	private String				_template;
	private TemplateGroup		_templateGroup;
	/**
	 * Base name without extension; the handler appends ".pdf".
	 */
	private String				_fileName;
	/**
	 * Only written to the log; the output is always PDF.
	 */
	private ReportFormat		_format;

	//---
	public void setDocument(Document document) { _document = document; }
	public Document getDocument() { return _document; }
	public void setTemplate(String template) { _template = template; }
	public String getTemplate() { return _template; }
	public void setTemplateGroup(TemplateGroup templateGroup) { _templateGroup = templateGroup; }
	public TemplateGroup getTemplateGroup() { return _templateGroup; }
	public void setFileName(String fileName) { _fileName = fileName; }
	public String getFileName() { return _fileName; }
	public void setFormat(ReportFormat format) { _format = format; }
	public ReportFormat getFormat() { return _format; }
}
