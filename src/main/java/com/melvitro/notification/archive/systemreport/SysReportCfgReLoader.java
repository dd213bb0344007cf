/*
 * Reloads the system-report configuration on demand. It loads the list of reload nodes into the
 * shared SystemReportDeviceCfg singleton, then asks each listed node over HTTP to reload its own
 * configuration. The result is SUCCESS or FAILED, and all steps go into one log message that is
 * flushed at the end.
 */
package com.melvitro.notification.archive.systemreport;

import com.lanbelor.cfg.reload.CfgReloader;
import com.lanbelor.cfg.reload.define.ReloadStatus;
import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.GlobalCodeMapper;
import com.melvitro.archive.config.systemreport.SystemReportDeviceCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

public class SysReportCfgReLoader implements CfgReloader
   {

   public ReloadStatus cfgReload()
      {
      ArchiveLogMessage log = new ArchiveLogMessage(new Action("SysReportCfgReLoader-WEB"), "reload cfg for sysReports ", "SpiritSystemReport");
      long start = System.currentTimeMillis();
      try
         {
         log.addInfo("# SysReportCfgReLoader start reloadConfiguration ...");
         // Both code mappers are fetched before the config load and the returned mappers are not
         // kept, so only the calls themselves matter here.
         GlobalCodeMapper.getCodeMapper();
         ArchiveCodeMapper.getCodeMapper();

         // The loaded node list is stored first and read back on the next lines, so the loop sends
         // to exactly the list just stored.
         SystemReportDeviceCfg.getInstance().setSysReportReloadNodes(SystemReportDeviceCfg.getInstance().loadSysReportReloadNodesFromCfg());
         log.addInfo("# SysReportCfgReLoader -> SystemReportDeviceCfg.getInstance().loadSysReportReloadNodesFromCfg in :" + (System.currentTimeMillis() - start));

         String[] allReloadNodes = SystemReportDeviceCfg.getInstance().getSysReportReloadNodes();
         log.addInfo("# SysReportCfgReLoader allReloadNodes len :" + allReloadNodes.length);

         for (int i = 0; i < allReloadNodes.length; i++)
            {
            String fullUrl = allReloadNodes[i] + "/SpiritSystemReport/SysReportServlet?requestType=SYS_REPORT&contentType=sysReport/cfgReload";
            log.addInfo("# SysReportCfgReLoader reload call to :" + fullUrl);
            SysReportHandler.sendHttp("SysRepCfgReLoader", fullUrl, log);
            }
         // An exception from the load or from any node call jumps to the catch, skips the nodes
         // not yet called and returns FAILED.
         return ReloadStatus.SUCCESS;
         }
      catch (Exception e)
         {
         log.addError("Error reloadConfiguration for sysReport :" + e.getMessage(), e);
         return ReloadStatus.FAILED;
         }
      finally
         {
         // Runs on both outcomes, so the elapsed time is always logged and the collected lines are
         // always flushed.
         log.addInfo("# SysReportCfgReLoader reloadConfiguration done in :" + (System.currentTimeMillis() - start));
         log.log();
         }
      }

   public String getName()
      {
      return "SystemReport";
      }

   }
