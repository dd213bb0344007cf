/*
 * Fault codes carried by CDAException.
 */
package com.lanbelor.cda.exception;

/**
 * Reasons for which a CDA document cannot be built.
 */
public enum EnumFaultCode
{
	NoAuthor,
	NoCustodian,
	InvalidTimePeriod,
	InvalidTypeCode,
	InvalidConfidentialityCode,
	InvalidLanguageCode
}
