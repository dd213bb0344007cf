/*
 * Holds the parts of a dosing or timing frequency, all set through plain setters. Which fields
 * matter depends on the data type; this class neither checks nor combines them.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.ValueInterval;

/**
 * A dosing or timing frequency: a single time (TS), a period with phase (PIVL_TS), an event
 * with offset (EIVL_TS) or a period with standard deviation (PIVL_PPD_TS). An empty data type
 * is derived from the values when the frequency is written.
 */
public class Frequency
{
	/**
	 * Starts null, and nothing in this class fills it from the other fields.
	 */
	private String strDataType;
	/**
	 * Used with a period; a ValueInterval whose high may be null.
	 */
	private ValueInterval objPhase;
	/**
	 * Used with a timing event; it holds the low and high offset around that event.
	 */
	private ValueInterval objOffset;
	private Value objPeriod;
	private Value objStandardDeviation;
	private ConceptDescriptor objTimingEvent;
	/**
	 * A primitive, so it defaults to false and cannot be left unset like the object fields.
	 */
	private boolean bolInstitutionSpecified;

	public String getDataType() { return strDataType; }
	public void setDataType(String strDataType) { this.strDataType = strDataType; }
	public ValueInterval getPhase() { return objPhase; }
	public void setPhase(ValueInterval objPhase) { this.objPhase = objPhase; }
	public ValueInterval getOffset() { return objOffset; }
	public void setOffset(ValueInterval objOffset) { this.objOffset = objOffset; }
	public Value getPeriod() { return objPeriod; }
	public void setPeriod(Value objPeriod) { this.objPeriod = objPeriod; }
	public Value getStandardDeviation() { return objStandardDeviation; }
	public void setStandardDeviation(Value objStandardDeviation) { this.objStandardDeviation = objStandardDeviation; }
	public ConceptDescriptor getTimingEvent() { return objTimingEvent; }
	public void setTimingEvent(ConceptDescriptor objTimingEvent) { this.objTimingEvent = objTimingEvent; }
	public boolean isInstitutionSpecified() { return bolInstitutionSpecified; }
	public void setInstitutionSpecified(boolean bolInstitutionSpecified) { this.bolInstitutionSpecified = bolInstitutionSpecified; }
}
