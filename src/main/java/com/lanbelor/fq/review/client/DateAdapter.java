/*
 * Converts between Date and ISO instant text, both for JAXB and for direct calls.
 */
package com.lanbelor.fq.review.client;

import java.time.Instant;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * The text form of the review service's dates, in bodies and query parameters alike: ISO 8601 in
 * UTC with milliseconds, e.g. 2018-01-04T10:39:21.150Z. Null stays null.
 */
public class DateAdapter extends XmlAdapter<String, Date> {

    public static String toString(Date date) {
	// Instant.toString prints only the fraction digits it needs: 150 ms gives ".150Z", while a
	// whole second has no fraction at all, e.g. 10:39:21Z.
	return date == null ? null : date.toInstant().toString();
    }

    public static Date toDate(String text) {
	// Text that Instant.parse rejects throws DateTimeParseException.
	return text == null ? null : Date.from(Instant.parse(text));
    }

    @Override
    public String marshal(Date date) {
	return toString(date);
    }

    @Override
    public Date unmarshal(String text) {
	return toDate(text);
    }
}
