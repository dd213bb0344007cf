/*
 * Integer constants for the outcome indicator, rising in steps of four from success to major
 * failure.
 */
package com.lanbelor.audit.transition;

/**
 * Values of the attribute EventOutcomeIndicator (DICOM PS3.15 A.5.1, RFC 3881).
 */
public class EventOutcomeIndicatorCodes {
	public static final int NOMINAL_SUCCESS = 0;
	public static final int MINOR_FAILURE = 4;
	public static final int SERIOUS_FAILURE = 8;
	public static final int MAJOR_FAILURE = 12;
}
