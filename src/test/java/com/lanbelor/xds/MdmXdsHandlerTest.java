package com.lanbelor.xds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.adapter.config.SpiritHl7Forward;
import com.lanbelor.adapter.mapping.mdmss.MdmToXdsMapCfg;
import com.lanbelor.adapter.util.Hl7PatId;
import com.lanbelor.adapter.util.MdmXdsHandler;
import com.lanbelor.adapter.xua.MXUADummyTokenCfg;
import com.lanbelor.configuration.xds.dataobjects.XdsRegistry;
import com.lanbelor.configuration.xds.dataobjects.XdsRepository;
import com.lanbelor.configuration.xds.dataobjects.XdsSource;

import java.io.File;
import java.util.Base64;

import javax.naming.directory.BasicAttributes;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.model.Message;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import standin.xds.XdsStandIn;

/**
 * 013's MDM forward to XDS: an MDM message with its PDF mapped and provided to the XDS stand-in's
 * repository, then deprecated at its registry by the storno.
 */
public class MdmXdsHandlerTest
{
	private static final String PDF = "%PDF-1.4 discharge letter";
	/**
	 * The OBX-5 encapsulated data is built from the PDF string when the class loads, so the
	 * retrieved bytes can be compared with PDF.getBytes(). TXA-4 carries a +0100 offset to
	 * exercise the conversion of the creation time.
	 */
	private static final String MDM = "MSH|^~\\&|RIS|HOSP|XDS|REG|20240101120000||MDM^T02^MDM_T02|MSG2|P|2.5\r"
			+ "EVN|T02|20240101120000\r"
			+ "PID|1||4711^^^HOSP&1.2.3.4.5.100&ISO||Welby^Marcus||19700101|M\r"
			+ "PV1|1|O\r"
			+ "TXA|1|CN|AP|20240101120000+0100||||||||1.2.3.4.9.77|||||AU\r"
			+ "OBX|1|ED|PDF^Report||^AP^PDF^Base64^" + Base64.getEncoder().encodeToString(PDF.getBytes()) + "||||||F\r";

	@BeforeClass
	public static void codeMaps()
	{
		MdmMappingTest.codeMaps();
	}

	@AfterClass
	public static void restore()
	{
		MdmMappingTest.restore();
	}

	@Test
	public void anMdmDocumentIsProvidedAndItsStornoDeprecatesIt() throws Exception
	{
		try (XdsStandIn xds = XdsSourceTest.standIn())
		{
			XdsRepository repository = new XdsRepository("Repository");
			repository.setXdsRepositoryWsdlURL(xds.url("/repository/b"));
			BasicAttributes attrs = new BasicAttributes(true);
			attrs.put("xdsDeviceName", "Registry");
			attrs.put("xdsRegistryWsdlURL", xds.url("/registry/b"));
			attrs.put("updateDocumentSetURL", xds.url("/registry/update"));
			BrineZaConnectionCfg cfg = new BrineZaConnectionCfg("Src", "1.2.3.4.5.400", new XdsSource("Source"), new XdsRegistry("cn=Registry", attrs), repository);
			SpiritHl7Forward fw = new SpiritHl7Forward(cfg, new MXUADummyTokenCfg("adapter", "mdm-adapter", 5),
					new MdmToXdsMapCfg(new File("src/test/resources/xds/mdmXdsHandler.xml")));
			Message mdm = new DefaultHapiContext().getPipeParser().parse(MDM);
			Hl7PatId local = new Hl7PatId("4711", "1.2.3.4.5.100");

			try
			{
				// The XDS patient ID's authority differs from the domain given to
				// BrineZaConnectionCfg, so construction must throw; any exception counts.
				new MdmXdsHandler(mdm, local, new Hl7PatId("X99", "1.2.3.4.5.999"), fw, XdsSourceTest.log());
				fail("an XDS patient ID outside the source's domain");
			}
			catch (Exception e)
			{
			}

			MdmXdsHandler handler = new MdmXdsHandler(mdm, local, new Hl7PatId("X99", "1.2.3.4.5.400"), fw, XdsSourceTest.log());
			handler.mapAndSend(null, "T02");
			String uuid = handler.getDm1().getUUID();
			assertArrayEquals(PDF.getBytes(), XdsSourceTest.retrieve(xds, "1.2.3.4.9.77"));
			assertEquals("application/pdf", handler.getDm1().getMimeType().getMimeType());
			assertEquals("1.2.3.4.9.77", handler.getDm1().getUniqueID());
			// The TXA time carries a +0100 offset. Subtracting it turns 12:00:00 local into
			// 11:00:00, which is stored without an offset.
			assertEquals("the offset is taken off", "20240101110000", handler.getDm1().getCreationTime());
			String entry = text(XdsSourceTest.entry(xds, uuid));
			// The entry is serialised so its patient IDs can be searched as text. The ampersands
			// of the CX authority appear escaped as &amp; in the XML.
			assertTrue(entry, entry.contains("X99^^^&amp;1.2.3.4.5.400&amp;ISO") && entry.contains("4711^^^&amp;1.2.3.4.5.100&amp;ISO"));
			assertTrue(entry, entry.contains("11488-4") && entry.contains("Consult note"));
			// The PDF is staged in a temporary file during mapping, and that file must be gone
			// once the send has finished.
			assertFalse("the temp file is gone", handler.getMapper().getFTmp().exists());

			handler.mapAndSendStorno(uuid, handler.getDm1());
			assertEquals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated", XdsSourceTest.entry(xds, uuid).getAttribute("status"));
		}
	}

	/**
	 * Serialises an element with an identity Transformer into a string, for substring assertions.
	 */
	private static String text(Element e) throws Exception
	{
		java.io.StringWriter out = new java.io.StringWriter();
		javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(new javax.xml.transform.dom.DOMSource(e),
				new javax.xml.transform.stream.StreamResult(out));
		return out.toString();
	}
}
