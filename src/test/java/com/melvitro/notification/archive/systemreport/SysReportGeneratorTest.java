/*
 * Runs SysReportGenerator on the JasperReports templates in the SysReport folder of the working
 * directory. The templates are copied to a temporary folder, a small report XML is parsed with
 * readXml, and generatePdf compiles and fills them into a PDF. The first test checks the compiled
 * sub-report and the text drawn on the page. The second checks that a JRException from a run
 * without sub-reports is thrown on to the caller.
 */
package com.melvitro.notification.archive.systemreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.InflaterInputStream;

import net.sf.jasperreports.engine.JRException;

import org.junit.Test;
import org.w3c.dom.Document;

public class SysReportGeneratorTest {

	/** the main template and the sub-reports it uses, compiled and filled: the PDF shows each check's figures */
	@Test
	public void templatesAreCompiledAndFilledFromTheReportXml() throws Exception {
		File dir = Files.createTempDirectory("SysReport").toFile();
		// The sub-report names are every .jrxml except the main template, which generatePdf
		// receives as a separate argument.
		String[] subs = new File("SysReport").list((d, name) -> name.endsWith(".jrxml") && !name.equals("SysReport.jrxml"));
		for (String name : new File("SysReport").list((d, name) -> name.endsWith(".jrxml")))
			Files.copy(new File("SysReport", name).toPath(), new File(dir, name).toPath());
		Document xml = SysReportGenerator.readXml(new ByteArrayInputStream(("<SysReport><CntReports><CntReportInfo name=\"studies\" cnt=\"42\" limitReached=\"2\"/></CntReports>"
				+ "<LogReport><LogRow level=\"SEVERE\" message=\"store failed\"><Error cnt=\"1\" txt=\"disk full\"/></LogRow></LogReport></SysReport>").getBytes()));
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();

		new SysReportGenerator().generatePdf(dir.getPath(), "SysReport.jrxml", subs, xml, pdf, null, false);

		// The compiled sub-report is expected in the template folder itself, next to the copied
		// .jrxml files.
		assertTrue(new File(dir, "SysReport_LogReport_LogRow_Error.jasper").isFile());
		assertEquals("%PDF", new String(pdf.toByteArray(), 0, 4));
		String page = pageText(pdf.toByteArray());
		// Each string is a PDF text operand followed by the Tj show-text operator. The level
		// SEVERE is expected to print as ERROR and the Error row with an "error: " prefix, so the
		// templates must keep those mappings.
		for (String text : new String[] { "(studies)", "(42)", "(ERROR)", "(store failed)", "(error: disk full)" })
			assertTrue(text, page.contains(text + "Tj"));
	}

	/** a report run that fails, here on missing sub-reports, reaches the caller */
	@Test
	public void aFailedReportRunReachesTheCaller() throws Exception {
		File dir = Files.createTempDirectory("SysReport").toFile();
		Files.copy(new File("SysReport", "SysReport.jrxml").toPath(), new File(dir, "SysReport.jrxml").toPath());
		Document xml = SysReportGenerator.readXml(new ByteArrayInputStream("<SysReport/>".getBytes()));
		try {
			new SysReportGenerator().generatePdf(dir.getPath(), "SysReport.jrxml", new String[0], xml, new ByteArrayOutputStream(), null, false);
			fail("no error");
		} catch (JRException expected) {
		}
	}

	/** the drawing commands of a one-page PDF (its one compressed stream) */
	private static String pageText(byte[] pdf) throws Exception {
		// ISO-8859-1 maps every byte to exactly one char, so indexes in raw are also byte offsets
		// into pdf.
		String raw = new String(pdf, StandardCharsets.ISO_8859_1);
		// Finds the first "stream" keyword after the FlateDecode filter name and skips its 7 bytes
		// including the newline. This relies on the page content being the first Flate stream and
		// on the keyword ending with a bare newline.
		int start = raw.indexOf("stream\n", raw.indexOf("FlateDecode")) + 7;
		return new String(new InflaterInputStream(new ByteArrayInputStream(pdf, start, pdf.length - start)).readAllBytes(), StandardCharsets.ISO_8859_1);
	}
}
