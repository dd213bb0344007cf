/*
 * Checks ProxyCodeMapper, which reads every XML file in the folder named by the ProxyConfig
 * property into one CodeMapper. Each test makes a new temporary folder and points the property at
 * it, so maps from earlier tests are not seen. The tests cover case-insensitive lookups through
 * CodeMap and CMUtil, exact-case map and item names, filtering by name pattern, re-reading changed
 * files, and resolving a file from a property or the folder.
 */
package com.lanbelor.xds.codes.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

public class ProxyCodeMapperTest {

	/**
	 * Wraps the given codeMap elements in one codeMaps root and overwrites the file.
	 */
	private static File write(File dir, String file, String maps) throws Exception {
		File f = new File(dir, file);
		Files.write(f.toPath(), ("<codeMaps>" + maps + "</codeMaps>").getBytes("UTF-8"));
		return f;
	}

	private static File folder() throws Exception {
		File dir = Files.createTempDirectory("ProxyConfig").toFile();
		System.setProperty("ProxyConfig", dir.getPath());
		return dir;
	}

	@Test
	public void mapsOfTheFolder() throws Exception {
		File dir = folder();
		write(dir, "a.xml", "<codeMap name='Main_SNettySrv'><item key='Port' value='7001'/><item key='useStartTLS' value='true'/><item key='port' value='7002'/></codeMap>"
				+ "<codeMap name='typeCode' codeSystem='2.16.1' codeSystemName='LOINC'><item key='z.*' value='Z'/><item key='Letter' value='L' code='11490-0' display='Discharge'/></codeMap>");
		write(dir, "b.xml", "<codeMap name='Other_SNettySrv'/>");
		CodeMapper mapper = ProxyCodeMapper.getCodeMapper();

		CodeMap cm = mapper.getCodeMapNotNull("Main_SNettySrv");
		// Port and port both exist. The lookup for port gives 7002 and the one for PORT gives
		// 7001, so the exact-case item wins when present and otherwise the first item in file
		// order is taken.
		assertEquals(7002, cm.getCIValueInt("port", -1));
		assertEquals("7001", cm.getCIValue("PORT", null));
		assertEquals(true, CMUtil.getCIValueBool(cm, "usestarttls", false));
		// A missing key gives back the default.
		assertEquals(5, CMUtil.getCIValueInt(cm, "maxWorkerThread", 5));
		assertTrue(cm.containsKey("useStartTLS"));
		try {
			// getCINotNull throws for a missing key, and the message names that key.
			CMUtil.getCINotNull(cm, "tcpServerConfig");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("tcpServerConfig"));
		}

		CodeMap types = mapper.getCodeMap("typeCode");
		// Keys keep file order, and a pattern-like key such as z.* is stored as a literal key.
		assertEquals("[z.*, Letter]", new ArrayList<String>(types.keySet()).toString());
		assertEquals("LOINC", types.getCodeSystemName());
		assertEquals("11490-0", mapper.getCodeItem("typeCode", "Letter").getCode());
		// An item without a code attribute reports its key as its code.
		assertEquals("z.*", types.get("z.*").getCode());
		// Item keys and map names must match case exactly in these lookups, so both give null.
		assertNull(mapper.getCodeItem("typeCode", "letter"));
		assertNull(mapper.getCodeMap("main_snettysrv"));

		// The filter is a regular expression over map names. The result holds both server maps in
		// file order, starting with Main_SNettySrv.
		CodeMapper servers = mapper.getFilteredCodeMaps(new String[] { ".*_SNettySrv" });
		assertEquals(2, servers.size());
		assertEquals("Main_SNettySrv", servers.getKeySetIterator().next());
	}

	@Test
	public void changedFilesAreReadAgain() throws Exception {
		File dir = folder();
		File f = write(dir, "a.xml", "<codeMap name='Gate'><item key='concurrentConnectionLimit' value='1'/></codeMap>");
		assertEquals("1", ProxyCodeMapper.getCodeMapper().getCodeMap("Gate").getNotNull("concurrentConnectionLimit"));
		write(dir, "a.xml", "<codeMap name='Gate'><item key='concurrentConnectionLimit' value='2'/></codeMap>");
		// The modification time is pushed 2 s ahead so the rewrite is noticed even when it falls
		// in the same timestamp tick.
		f.setLastModified(f.lastModified() + 2000);
		assertEquals("2", ProxyCodeMapper.getCodeMapper().getCodeMap("Gate").getNotNull("concurrentConnectionLimit"));

		// A second file defining Gate makes the next load throw, and the message names the map.
		write(dir, "b.xml", "<codeMap name='Gate'/>");
		try {
			ProxyCodeMapper.getCodeMapper();
			fail("a map defined twice is taken");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("'Gate' is defined twice"));
		}
	}

	@Test
	public void propFileFromSettingOrFolder() throws Exception {
		File dir = folder();
		// With the property unset, the file is resolved under the ProxyConfig folder. Once the
		// property is set, its value is the whole path and the second argument is not used.
		System.clearProperty("CodeMapperTestDir");
		assertEquals(new File(dir, "cache"), ProxyCodeMapper.instance().getPropFile("CodeMapperTestDir", "cache"));
		System.setProperty("CodeMapperTestDir", "/tmp/elsewhere");
		assertEquals(new File("/tmp/elsewhere"), ProxyCodeMapper.instance().getPropFile("CodeMapperTestDir", "cache"));
	}
}
