/*
 * Keeps a process-wide, in-memory index of SystemDto objects by id, plus a second map of
 * per-domain lists that is treated as a cache. Every change through checkOneSystem or removeSystem
 * clears the domain map; reInit clears it without touching the systems. Both maps are Hashtables,
 * and the mutators are also synchronized on the singleton. The getters return the live maps, not
 * copies.
 */
package com.lanbelor.system;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.system.SystemDto;

import java.net.InetAddress;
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

	/**
	 * Raw ArrayList values; the element type is set by the code that fills the lists.
	 */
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
	 * The system whose host is this machine's host name; a new, unlisted one with that name as id,
	 * name and host when none is.
	 */
	public SystemDto getLocalSystemDto() throws Exception {
		// The host lookup throws when the local host cannot be resolved. The first system whose
		// host equals it exactly, in map iteration order, is returned.
		String host = InetAddress.getLocalHost().getHostName();
		for (SystemDto dto : mapSystemIndex.values())
			if (host.equals(dto.getHost()))
				return dto;
		// The fallback is never put in the index, so repeated calls return distinct objects.
		SystemDto dto = new SystemDto();
		dto.setId(host);
		dto.setName(host);
		dto.setHost(host);
		return dto;
	}

	public SystemDto getSystem(String id) {
		return mapSystemIndex.get(id);
	}

	/** Drops the domain cache, so that it is built again from the current systems. */
	public static void reInit(ArchiveLogMessage log) {
		// Not synchronized, unlike the mutators; log is dereferenced, so it must not be null.
		instance.mapDomainSystemIndex.clear();
		log.addInfo("SpiritSysManag reInit ... systems " + instance.mapSystemIndex.values());
	}

	/** Removes the system (null: nothing) and drops the domain cache. */
	public synchronized void removeSystem(SystemDto dto, ArchiveLogMessage log) {
		if (dto == null)
			return;
		mapSystemIndex.remove(dto.getId());
		mapDomainSystemIndex.clear();
		log.addInfo("SpiritSysManag removeSystem ... system " + dto);
	}

	/**
	 * Adds the system or replaces the one with the same id; the domain cache is dropped, since its
	 * lists may no longer hold.
	 */
	public synchronized void checkOneSystem(SystemDto dto, ArchiveLogMessage log, boolean replace) {
		// With replace false an existing id is kept, and nothing is cleared or logged; dto must
		// not be null, since its id is read first.
		if (!replace && mapSystemIndex.containsKey(dto.getId()))
			return;
		mapSystemIndex.put(dto.getId(), dto);
		mapDomainSystemIndex.clear();
		log.addInfo("SpiritSysManag checkOneSystem ... system " + dto);
	}

	/** The tree of systems, one line each (name and host), children indented below their parent. */
	public String systemTreeToString() {
		// Only systems without a parent start a branch; others are printed through their parent's
		// child list. For example, root A with child B gives "systems:", then "  A (hostA)", then
		// "    B (hostB)".
		StringBuffer sb = new StringBuffer("systems:");
		for (SystemDto dto : mapSystemIndex.values())
			if (dto.getParentSystem() == null)
				appendTree(sb, dto, 1);
		return sb.toString();
	}

	private void appendTree(StringBuffer sb, SystemDto dto, int depth) {
		sb.append('\n');
		// Each level adds two spaces: depth 1 gives two, depth 2 gives four.
		for (int i = 0; i < depth; i++)
			sb.append("  ");
		sb.append(dto.getName()).append(" (").append(dto.getHost()).append(')');
		for (SystemDto child : dto.getChildsInMem())
			appendTree(sb, child, depth + 1);
	}
}
