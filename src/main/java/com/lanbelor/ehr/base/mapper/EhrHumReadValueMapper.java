/*
 * Reformats the patient's birthdate in place; _map returns its input unchanged whenever the value,
 * its parse or the needed output pattern fails.
 */
package com.lanbelor.ehr.base.mapper;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.text.SimpleDateFormat;

/**
 * Turns the HL7 dates of a patient (yyyyMMdd, with time yyyyMMddHHmm[ss]) into the affinity
 * domain's date or date-time format, for printing. A value that is no HL7 date stays as it is.
 */
public class EhrHumReadValueMapper
{
	private String	_datePattern;
	private String	_dateTimePattern;

	//---
	public EhrHumReadValueMapper(String datePattern, String dateTimePattern)
	{
		_datePattern = datePattern;
		_dateTimePattern = dateTimePattern;
	}

	//---
	public void map2HumReadValues(EhrPatientClientDto pat)
	{
		pat.setBirthdate(_map(pat.getBirthdate()));
	}

	//---
	private String _map(String hl7)
	{
		if ((hl7 == null) || !hl7.matches("\\d{8}(\\d{4}(\\d{2})?)?"))
		{
			return hl7;
		}
		try
		{
			boolean withTime = hl7.length() > 8;
			// 8 digits parse as a date, 12 add hours and minutes, and 14 add seconds; other
			// lengths never pass the regex.
			String in = hl7.length() == 8 ? "yyyyMMdd" : hl7.length() == 12 ? "yyyyMMddHHmm" : "yyyyMMddHHmmss";
			SimpleDateFormat parser = new SimpleDateFormat(in);
			// Non-lenient parsing rejects a month 13 or an hour 25, and the catch then returns the
			// value unchanged.
			parser.setLenient(false);
			String out = withTime ? _dateTimePattern : _datePattern;
			return out != null ? new SimpleDateFormat(out).format(parser.parse(hl7)) : hl7;
		}
		catch (Exception e)
		{
			return hl7;
		}
	}
}
