/*
 * Base for configured listeners: MonitorExecuter creates a subclass by name and calls init, which
 * stores the config entry, its name and the optional exclude and include patterns.
 * MonitorExecuter.execute reads those patterns directly from these package-private fields.
 */
package com.lanbelor.netty.server.monitoring;

import com.lanbelor.xds.codes.mapping.CMUtil;
import com.lanbelor.xds.codes.mapping.CodeMap;

import org.apache.log4j.Logger;

public abstract class BaseMonitor {
	private static Logger logger = Logger.getLogger(BaseMonitor.class);
	
	String name = null;
	String excludeMethods = null;
	String includeMethods = null;
	
	CodeMap cmCfg = null;
	
	void init(CodeMap cm) throws Exception {
		this.cmCfg = cm;
		
		// implClass is only logged here, because MonitorExecuter.addImplClass has already loaded
		// the class from the same entry.
		String implClassStr = CMUtil.getCINotNull(cm, "implClass");
		
		this.name = cm.getName();
		this.excludeMethods = CMUtil.getCIValue(cm, "excludeMethods", null);
		this.includeMethods = CMUtil.getCIValue(cm, "includeMethods", null);
		
		logger.info("init - name :"+name+", implClass :"+implClassStr+", excludeMethods :"+excludeMethods+", includeMethods :"+includeMethods);
	}

	public String getName() {
		return name;
	}
	
	public String getExcludeMethods() {
		return excludeMethods;
	}

	public String getIncludeMethods() {
		return includeMethods;
	}

	public CodeMap getCmCfg() {
		return cmCfg;
	}

}
