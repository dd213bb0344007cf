/*
 * Sends plain HTTP GETs to the LoaderServlet of the shared server that EhrBaseFixture starts and
 * checks the status codes; for the affinity domain action it also checks what the executer wrote
 * to standard output.
 */
package com.lanbelor.ehr.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

public class EhrBaseServerTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
	}

	private static int get(String query) throws Exception
	{
		// Returns only the status code, and disconnect() in finally frees the connection whatever
		// happens.
		HttpURLConnection con = (HttpURLConnection) new URL(EhrBaseFixture.url(query)).openConnection();
		try
		{
			return con.getResponseCode();
		}
		finally
		{
			con.disconnect();
		}
	}

	@Test
	public void affinityDomainActionReachesItsExecuterOnTheFirstRequest() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// The capturing stream flushes automatically, and System.out is restored in finally before
		// the assertion reads what was captured.
		System.setOut(new PrintStream(captured, true));
		try
		{
			assertEquals(200, get("?Act=AffinityDomainAction"));
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(captured.toString(), captured.toString().contains("AffinityDomainServletExecuter._doSomeThingWithSomething"));
	}

	@Test
	public void missingOrUnknownActionIsABadRequest() throws Exception
	{
		// An empty query and an unknown Act value both give 400.
		assertEquals(400, get(""));
		assertEquals(400, get("?Act=NoSuchAction"));
	}
}
