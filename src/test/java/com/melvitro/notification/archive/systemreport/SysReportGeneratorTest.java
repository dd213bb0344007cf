package com.melvitro.notification.archive.systemreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.w3c.dom.Document;

public class SysReportGeneratorTest {

	@Test
	public void templateIsCompiledAndFilledFromTheReportXml() throws Exception {
		File dir = Files.createTempDirectory("SysReport").toFile();
		Files.copy(Paths.get("SysReport/SysReport.jrxml"), new File(dir, "SysReport.jrxml").toPath());
		Document xml = SysReportGenerator.readXml(new ByteArrayInputStream(
				"<SysReport><CntReportInfo name=\"studies\" cnt=\"42\"/></SysReport>".getBytes()));
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();

		new SysReportGenerator().generatePdf(dir.getPath(), "SysReport.jrxml", new String[0], xml, pdf, null, false);

		assertTrue(new File(dir, "SysReport.jasper").isFile());
		assertEquals("%PDF", new String(pdf.toByteArray(), 0, 4));
		assertTrue(pdf.size() > 500);
	}
}
