/*
 * Two template groups, ADT and XDS, with no further data.
 */
package com.lanbelor.xds.codes.enums;

/**
 * The group of report templates a report is made from: those of the patient administration (ADT)
 * or of the XDS documents.
 */
public enum TemplateGroup
{
	ADT, XDS
}
