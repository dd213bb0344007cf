/*
 * Checks three utilities: DateFormater for null handling and a format-then-parse round trip,
 * HtmlStringMapper for entity escaping and its exact reverse, and OIDFactory for generating OIDs
 * that its own validator accepts.
 */
package com.lanbelor.xds.junit;

import com.lanbelor.junit.AssertTools;
import com.lanbelor.xds.util.DateFormater;
import com.lanbelor.xds.util.HtmlStringMapper;
import com.lanbelor.xds.util.OIDFactory;

import java.util.Calendar;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

public class XdsUtilitiesTest extends AssertTools
{
	@Test
	public void dateFormater()
	{
		// The cast picks the Date overload, because formatDate is also called with a Calendar
		// below.
		Assert.assertNull(DateFormater.formatDate((Date)null));
		Assert.assertNull(DateFormater.parseDate(null));
		
		Calendar c = Calendar.getInstance();
		
		String now = DateFormater.formatDate(c);
		// Formatting and then parsing the current time must give back a date that
		// AssertTools.assertDateTimeEquals accepts as equal to the calendar.
		assertDateTimeEquals(DateFormater.parseDate(now), c);
	}
	
	@Test
	public void htmlStringMapper()
	{
		Assert.assertNull(HtmlStringMapper.mapToHtml(null));
		
		// The sample contains every character the expected mapping below replaces, including
		// quotes, ampersand and German umlauts.
		String s = "<The quick brown fox jumps over the lazy dog.&'äöüßÄÖÜ'\">";
		System.out.println(s);
		
		String html = HtmlStringMapper.mapToHtml(s);
		System.out.println(html);
		// Apostrophes become &apos; and umlauts and ß become named entities, not numeric ones.
		Assert.assertEquals("&lt;The quick brown fox jumps over the lazy dog.&amp;&apos;&auml;&ouml;&uuml;&szlig;&Auml;&Ouml;&Uuml;&apos;&quot;&gt;", html);
		
		String string = HtmlStringMapper.mapToString(html);
		System.out.println(string);
		// Mapping the escaped text back must restore the original exactly.
		Assert.assertEquals(s, string);
	}
	
	@Test
	public void OIDFactory()
	{
		OIDFactory oidf = OIDFactory.getInstance();
		String oid1 = oidf.newOID();
		String oid2 = oidf.newOID();
		String oid3 = oidf.newOID();
		
		Assert.assertTrue(oidf.isValidOID(oid1));
		Assert.assertTrue(oidf.isValidOID(oid2));
		Assert.assertTrue(oidf.isValidOID(oid3));
		
		Assert.assertNotSame(oid1, oid2);
		Assert.assertNotSame(oid1, oid3);
		Assert.assertNotSame(oid2, oid3);
	}
}
