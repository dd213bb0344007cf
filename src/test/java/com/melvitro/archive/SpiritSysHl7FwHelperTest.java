/*
 * Registers systems with SpiritSysManag through checkOneSystem and checks how SpiritSysHl7FwHelper
 * replaces the marker ${FQ_THREAD_GR_SYS_OID_FOR_DOM} in a forward group name with the OID of the
 * system owning a domain, whether that is a PI or an XDS domain.
 */
package com.melvitro.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.system.SpiritSysHl7FwHelper;
import com.lanbelor.system.SpiritSysManag;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.system.SystemDto;
import com.melvitro.log.base.Action;

import org.junit.Test;

public class SpiritSysHl7FwHelperTest {

	private final ArchiveLogMessage log = new ArchiveLogMessage(new Action("test"), "SpiritSysHl7FwHelperTest");

	private void system(String id, String oid, String piDom, String xdsDom) {
		SystemDto dto = new SystemDto();
		dto.setId(id);
		dto.setName(id);
		dto.setOid(oid);
		dto.setPiId(piDom);
		dto.setXdsId(xdsDom);
		SpiritSysManag.getInstance().checkOneSystem(dto, log, true);
	}

	@Test
	public void markerIsReplacedByTheOidOfTheDomainsSystem() throws Exception {
		system("HL7FW_OS_1", "OS-1", "PI-OS-1", "XDS-OS-1");
		// A second system with the same OID and domains does not make the lookup ambiguous;
		// XDS-OS-1 still gives OS-1.
		system("HL7FW_OS_1-Back", "OS-1", "PI-OS-1", "XDS-OS-1");
		system("HL7FW_OS_2", "OS-2", "PI-OS-2", null);
		String gr = "HL7_${FQ_THREAD_GR_SYS_OID_FOR_DOM}";
		assertTrue(SpiritSysHl7FwHelper.isForwardThreadGrForDomID(gr, log));
		assertFalse(SpiritSysHl7FwHelper.isForwardThreadGrForDomID("HL7_PLAIN", log));
		SpiritSysHl7FwHelper helper = new SpiritSysHl7FwHelper();
		assertEquals("HL7_OS-1", helper.getForwardThreadGrForDomID(gr, "XDS-OS-1", log));
		assertEquals("HL7_OS-2", helper.getForwardThreadGrForDomID(gr, "PI-OS-2", log));
		// A name without the marker comes back unchanged.
		assertEquals("HL7_PLAIN", helper.getForwardThreadGrForDomID("HL7_PLAIN", "PI-OS-2", log));
	}

	@Test
	public void domainWithoutOrWithTwoSystemOidsFails() throws Exception {
		system("HL7FW_OS_3", "OS-3", "PI-SHARED", null);
		system("HL7FW_OS_4", "OS-4", "PI-SHARED", null);
		SpiritSysHl7FwHelper helper = new SpiritSysHl7FwHelper();
		// PI-SHARED belongs to systems with two different OIDs and PI-UNKNOWN to none, and both
		// must throw.
		for (String dom : new String[] { "PI-SHARED", "PI-UNKNOWN" }) {
			try {
				helper.getForwardThreadGrForDomID("${FQ_THREAD_GR_SYS_OID_FOR_DOM}", dom, log);
				fail(dom);
			} catch (Exception expected) {
			}
		}
	}
}
