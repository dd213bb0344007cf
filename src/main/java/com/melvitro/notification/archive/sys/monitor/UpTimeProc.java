/*
 * Reads the system uptime line, either from the uptime command or from DiskInfo.uptime, and splits
 * it into three strings. They are the text after "up", the first load value with a decimal point,
 * and the raw text after the last colon. A non-zero exit of the command raises an exception.
 */
package com.melvitro.notification.archive.sys.monitor;

import com.melvitro.os.diskinfo.DiskInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class UpTimeProc {

    public static String[] runUpTimeExec(boolean withSO) throws Exception{
        long start = System.currentTimeMillis();
        String all = "";

        if (!withSO) {
            
            SysMonitor.getSysLog().debug("UpTimeProc call -> Runtime.getRuntime().exec.uptime() (java) ....");
            
            Process proc = Runtime.getRuntime().exec("uptime");
    
            InputStreamReader isr = new InputStreamReader(proc.getInputStream());
            
            BufferedReader br = new BufferedReader(isr);
            
            // Standard output is read to the end before standard error, whose lines are echoed to
            // System.err.
            String line = br.readLine();
            while(line != null) {
                all += line + "\r\n";
                line = br.readLine();
            }
    
            isr = new InputStreamReader(proc.getErrorStream());
            br = new BufferedReader(isr);
    
            line = br.readLine();
            while(line != null) {
                System.err.println("UpTimeProc.runUpTimeExec.Error >" + line);
                line = br.readLine();
            }
    
            // Return proper exit code
            int exit = proc.waitFor();
    
            if (exit != 0){
                throw new Exception("UpTimeProc.runUpTimeExec failed with code: "+ exit);
            }            
        }
        else {
            SysMonitor.getSysLog().debug("UpTimeProc call -> DiskInfo.uptime() (so) ....");
            all = DiskInfo.uptime().trim();            
        }

        
        // Keeps only the text after the first "up".
        all = all.substring(all.indexOf("up") +2);

        String []sa = new String[3];
        
        sa[0] = all.trim();
        // Example: from "load average: 0,52, 0,40, 0,35" this gives "0,52, 0,40, 0,35", which
        // sa[2] keeps. Cutting at the first space gives "0,52,", replacing commas gives "0.52.",
        // and dropping the trailing point gives "0.52"; "0.52, 0.40, 0.35" ends the same way.
        sa[1] = all.substring(all.lastIndexOf(":") + 1).trim();

        sa[2] = sa[1];
        
        // cut rest
        sa[1] = sa[1].substring(0,sa[1].indexOf(" ") + 1).trim();
        
        sa[1] = sa[1].replaceAll(",", ".");

        // cut last point
        if (sa[1].lastIndexOf(".") == (sa[1].length() - 1))
            sa[1] = sa[1].substring(0,sa[1].length() - 1);
        
        SysMonitor.getSysLog().debug("UpTimeProc.runUpTimeExec done in :" + (System.currentTimeMillis() - start) + " upTime: " + all);
        
        return sa;
    }
}
