/*
 * Resolves a virtual host name to its ordered real hosts, reading a shared code map on every call.
 * A single static instance serves all callers.
 */
package com.lanbelor.vhost.manag;

import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Virtual host names and the real hosts behind each: the code map "VirtualHosts" in the archive's
 * code-map folder (setting 'ArchiveConfig'), key the virtual name, value the real hosts separated
 * by commas, in the order they are tried. A name that is not listed stands for itself.
 */
public class VirtualHostManager {

	private static Logger logger = Logger.getLogger(VirtualHostManager.class);

	private static VirtualHostManager instance = new VirtualHostManager();

	public static VirtualHostManager getInstance() {
		return instance;
	}

	private CodeMap map() {
		try {
			// The map is fetched anew each time, so edits to the code map files take effect
			// without a restart.
			return ArchiveCodeMapper.getCodeMapper().getCodeMap("VirtualHosts");
		} catch (Exception e) {
			logger.error("VirtualHostManager: can not read the code map VirtualHosts", e);
			// A read failure is logged and treated as having no mapping, so every name then stands
			// for itself.
			return null;
		}
	}

	/** the real hosts of the virtual host, in the order they are tried */
	public List<String> getHosts(String virtualHost) {
		CodeMap cm = map();
		// The key is looked up ignoring case, e.g. "ris" finds the key "RIS".
		String hosts = cm != null ? cm.getCIValue(virtualHost, null) : null;
		if (hosts == null)
			return Arrays.asList(virtualHost);
		List<String> list = new ArrayList<String>();
		// Blank parts are dropped and the rest trimmed: " a, ,b " gives [a, b].
		for (String h : hosts.split(","))
			if (h.trim().length() > 0)
				list.add(h.trim());
		return list;
	}

	public String toString() {
		CodeMap cm = map();
		return "VirtualHostManager " + (cm != null ? cm.toString() : "(no virtual hosts)");
	}
}
