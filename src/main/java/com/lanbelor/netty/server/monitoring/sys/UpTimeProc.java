/*
 * Reads the system uptime line, either from the uptime command or from DiskInfo.uptime. It splits
 * the line into three parts: the text after "up", the 1-minute load average, and the remaining
 * load text.
 */
package com.lanbelor.netty.server.monitoring.sys;

import com.melvitro.os.diskinfo.DiskInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UpTimeProc {
	
	
	public static String[] runUpTimeExec(boolean withSO) throws Exception {
		long start = System.currentTimeMillis();
		Process proc = null;
		InputStream in = null, inErr = null;
		String line;
		String all = "";
		if(! withSO) {
			SysMonitor.getSysLog().debug("UpTimeProc call -> Runtime.getRuntime().exec.uptime() (java) ....");
			proc = Runtime.getRuntime().exec("uptime");
		   	in = proc.getInputStream();
		   	inErr = null;
		   		   	
			try {
				InputStreamReader isr = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(isr);  		
				
				while ((line = br.readLine()) != null) {
					all += (line+"\r\n");
				}
				
		
				inErr = proc.getErrorStream();
				isr = new InputStreamReader(inErr);
				br = new BufferedReader(isr);
				
				// Stdout is drained to its end before stderr is read, and waitFor runs last; a
				// non-zero exit throws.
				while ((line = br.readLine()) != null) {
					System.err.println("UpTimeProc.runUpTimeExec.Error >"+line);
				}
				
				int exit = proc.waitFor();
			
				if (exit != 0) {
					throw new Exception("UpTimeProc.runUpTimeExec failed with code: "+exit);
				}
			} finally {
				if (proc != null) {
					proc.destroy();
				}
				
				in.close();
				if(inErr != null) {
					inErr.close();
				}
			}
		} else {
			SysMonitor.getSysLog().debug("UpTimeProc call -> DiskInfo.uptime() (so) ....");
			all = DiskInfo.uptime().trim();
		}
		all = all.substring((all.indexOf("up")) + 2);
		
		String[] sa = new String[3];
		sa[0] = all.trim();
		// Parses from the last colon, e.g. "load average: 0.57, 0.60, 0.55" gives "0.57, 0.60,
		// 0.55". Its first token "0.57," becomes "0.57." and then loses the trailing dot; a
		// comma-decimal "0,57," likewise ends as "0.57".
		sa[1] = all.substring((all.lastIndexOf(":") + 1) ).trim();
		sa[2] = sa[1];
		sa[1] = sa[1].substring(0, sa[1].indexOf(" ") + 1).trim();//min
		sa[1] = sa[1].replaceAll(",", ".");
		if(sa[1].lastIndexOf(".") == (sa[1].length() -1) ) {
			sa[1] = sa[1].substring(0, sa[1].length() -1);
		}
		
		SysMonitor.getSysLog().debug("UpTimeProc.runUpTimeExec done in :"+(System.currentTimeMillis() - start) + " upTime: " + all);
		return sa;
	}

}
