/*
 * Holds one medication entry: product, dose, treatment period and free-text instructions. It is a
 * serializable bean filled through setters, and every field starts null.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.ValueInterval;

import java.io.Serializable;
import java.util.Date;

/**
 * A medication: the product, dose, treatment period and instructions.
 */
public class Medication implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Identifier objId;
	private Product objMedication;
	/**
	 * An interval, so a dose may carry a low and a high value; ValueInterval allows the high value
	 * to be null.
	 */
	private ValueInterval objDoseQuantity;
	/**
	 * With datEndTime it forms the treatment period. DateTimeUtilities.isValidTimePeriod accepts a
	 * pair where either end is null or the start is not after the end.
	 */
	private Date datEffectiveTime;
	private Date datEndTime;
	/**
	 * Free text kept as given.
	 */
	private String strMedicalInstructions;

	public Medication()
	{
	}

	public Identifier getId() { return objId; }
	public void setId(Identifier objId) { this.objId = objId; }
	public Product getMedication() { return objMedication; }
	public void setMedication(Product objMedication) { this.objMedication = objMedication; }
	public ValueInterval getDoseQuantity() { return objDoseQuantity; }
	public void setDoseQuantity(ValueInterval objDoseQuantity) { this.objDoseQuantity = objDoseQuantity; }
	public Date getEffectiveTime() { return datEffectiveTime; }
	public void setEffectiveTime(Date datEffectiveTime) { this.datEffectiveTime = datEffectiveTime; }
	public Date getEndTime() { return datEndTime; }
	public void setEndTime(Date datEndTime) { this.datEndTime = datEndTime; }
	public String getMedicalInstructions() { return strMedicalInstructions; }
	public void setMedicalInstructions(String strMedicalInstructions) { this.strMedicalInstructions = strMedicalInstructions; }
}
