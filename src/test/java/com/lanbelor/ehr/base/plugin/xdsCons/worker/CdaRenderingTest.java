/*
 * Checks that LoadDocServletExecuter.transform rewrites a Data holder in place: XML content whose
 * class code has a configured style sheet gets HTML content and an HTML content type, while other
 * class codes and non-XML content are left as they are. The class-wide setup configures one style
 * sheet before the session is created, and both tests share that session and transaction.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 033's loadDoc rendering of retrieved documents (LoadDocServletExecuter.transform) through the
 * session's CdaTransformPlugin: a CDA document becomes HTML by its class code's style sheet.
 */
public class CdaRenderingTest
{
	private static final String		CDA	= "<ClinicalDocument xmlns=\"urn:hl7-org:v3\"><title>Discharge letter</title></ClinicalDocument>";
	private static EhrSessionBase	session;
	private static Transaction		t	= new Transaction(new Action("test"), "test", "test");

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		// The style sheet is registered only for class code 11488-4, and it is set before the
		// session is constructed from these settings; class code 34133-9 in the second test has no
		// such entry.
		EhrBaseFixture.settings.setProperty("CdaTransformPlugin/CDA-TRANSFORM/Rendering/styleSheet.11488-4",
		        CdaRenderingTest.class.getResource("/xdscons/letter.xsl").toString());
		session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
	}

	@Test
	public void cdaOfAClassWithAStyleSheetIsRenderedToHtml() throws Exception
	{
		Data data = new Data("text/xml", new ByteArrayInputStream(CDA.getBytes()));
		LoadDocServletExecuter.transform(data, "11488-4", session, t);
		assertEquals("text/html", data.contentType);
		// The title text from CDA must come back inside an h1, which tells a rendered page apart
		// from the raw XML that went in.
		assertTrue(new String(data.docStream.readAllBytes()).contains("<h1>Discharge letter</h1>"));
	}

	@Test
	public void cdaWithoutStyleSheetAndOtherContentStayAsTheyAre() throws Exception
	{
		Data data = new Data("text/xml", new ByteArrayInputStream(CDA.getBytes()));
		LoadDocServletExecuter.transform(data, "34133-9", session, t);
		assertEquals("text/xml", data.contentType);
		assertEquals(CDA, new String(data.docStream.readAllBytes()));

		InputStream pdf = new ByteArrayInputStream(new byte[] { '%', 'P', 'D', 'F' });
		data = new Data("application/pdf", pdf);
		LoadDocServletExecuter.transform(data, "11488-4", session, t);
		assertEquals("application/pdf", data.contentType);
		// assertSame shows that the very same PDF stream object is handed back, not a new stream.
		assertSame(pdf, data.docStream);
	}
}
