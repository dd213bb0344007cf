package com.lanbelor.system;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.system.SystemDto;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * The systems this archive cooperates with, by id, and the systems found per domain (filled by
 * SpiritSysHl7FwHelper as a cache). The systems are kept in memory.
 */
public class SpiritSysManag {

	private static SpiritSysManag instance = new SpiritSysManag();

	private final Map<String, SystemDto> mapSystemIndex = new Hashtable<String, SystemDto>();

	private final Map<String, ArrayList> mapDomainSystemIndex = new Hashtable<String, ArrayList>();

	public static SpiritSysManag getInstance() {
		return instance;
	}

	public Map<String, SystemDto> getMapSystemIndex() {
		return mapSystemIndex;
	}

	public Map<String, ArrayList> getMapDomainSystemIndex() {
		return mapDomainSystemIndex;
	}

	/**
	 * Adds the system or replaces the one with the same id; the domain cache is dropped, since its
	 * lists may no longer hold.
	 */
	public synchronized void checkOneSystem(SystemDto dto, ArchiveLogMessage log, boolean replace) {
		if (!replace && mapSystemIndex.containsKey(dto.getId()))
			return;
		mapSystemIndex.put(dto.getId(), dto);
		mapDomainSystemIndex.clear();
		log.addInfo("SpiritSysManag checkOneSystem ... system " + dto);
	}
}
