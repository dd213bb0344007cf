/*
 * Builds a small test system tree and then repeatedly drives a virtual-host connection callback.
 * main configures log4j and reads the local system. It registers a region, two aggregations and
 * their on-site systems through createTestSystems. It hangs the local system under AGG_1,
 * re-checks it and reinitializes the manager. Finally it makes 100 connection attempts five
 * seconds apart.
 */
package com.lanbelor.system;

import com.lanbelor.vhost.manag.VHMCallBack;
import com.lanbelor.vhost.manag.VirtualHostManager;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.system.SystemDto;
import com.melvitro.log.base.Action;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.log4j.xml.DOMConfigurator;

/** Simple test class to create some test systems for a region 1
 */

public class SystemTest 
{

  /**
   * @param args
   */
  public static void main(String[] args) throws Exception
  {
    ArchiveLogMessage log = new ArchiveLogMessage(new Action("create test systems"), "create ....... test systems ......");      
    DOMConfigurator.configureAndWatch("log4j.xml", 60 * 1000);
    
    SystemDto sysDto = SpiritSysManag.getInstance().getLocalSystemDto();
    System.out.println("local system is :" + sysDto);
    // Shared by every createTestSystems call below; setting it to true turns each call into a
    // removal of the system with that id.
    boolean remove = false;
    //--- region 1 ------
    createTestSystems(log, "REGION_1", null, "OID_REG", null, null, "region-1", "SUPER_PIX", remove);
    // Each on-site primary and its "-Back" entry share one OID and the same PI and XDS domains,
    // differing only in id and host.
    createTestSystems(log, "AGG_1", "REGION_1", "OID_AGG-1", null    , null    , "agg-1"   , "PIX_AGGREGATION", remove);
    createTestSystems(log, "OS_1" , "AGG_1"   , "OS-1"     , "PI-OS-1", "XDS-OS-1", "os-1"   , "ON_SITE", remove);
    createTestSystems(log, "OS_1-Back" , "AGG_1"   , "OS-1"     , "PI-OS-1", "XDS-OS-1", "os-1-back"   , "ON_SITE", remove);
    createTestSystems(log, "OS_2" , "AGG_1"   , "OS-2"     , "PI-OS-2", "XDS-OS-2", "localhost"   , "ON_SITE", remove);
    // Reuses id OS_2 with a different PI domain, PI-OS-222, while keeping OID OS-2 and XDS domain
    // XDS-OS-2.
    createTestSystems(log, "OS_2" , "AGG_1"   , "OS-2"     , "PI-OS-222", "XDS-OS-2", "localhost"   , "ON_SITE", remove);
    createTestSystems(log, "OS_2-Back" , "AGG_1"   , "OS-2"     , "PI-OS-2", "XDS-OS-2", "10.0.1.7"   , "ON_SITE", remove);
    
    createTestSystems(log, "AGG_2", "REGION_1", "OID_AGG-2", null, null, "agg-2", "PIX_AGGREGATION", remove);
    createTestSystems(log, "OS_3" , "AGG_2"   , "OS-3"      , "PI-OS-3", "XDS-OS-3", "os-3"   , "ON_SITE", remove);
    createTestSystems(log, "OS_3-Back" , "AGG_2"   , "OS-3"      , "PI-OS-3", "XDS-OS-3", "os-3-back"   , "ON_SITE", remove);
    createTestSystems(log, "OS_4", "AGG_2"    , "OS-4"      , "PI-OS-4", "XDS-OS-4", "os-4"   , "ON_SITE", remove);
    createTestSystems(log, "OS_4-Back", "AGG_2"    , "OS-4"      , "PI-OS-4", "XDS-OS-4", "os-4-back"   , "ON_SITE", remove);
    // Reparents the local system under AGG_1, so the test tree's searches start from a known
    // branch.
    sysDto.setParentSysId("AGG_1");
    
    SpiritSysManag.getInstance().checkOneSystem(sysDto, log,true);

    SpiritSysManag.getInstance();
    SpiritSysManag.reInit(log);

    SystemDto sysDtoFilter = new SystemDto();
    sysDtoFilter.setOid(".");
    sysDtoFilter.setType("=ON_SITE");

    System.out.println(VirtualHostManager.getInstance());
    for (int i = 0; i < 100; i++)
    {
      // yourConnect dials the given host on port 8081, the same port createTestSystems puts in
      // each system URL; a failed connect throws, and success returns null.
      VHMCallBack vhmCallBack = new VHMCallBack(3, 500)
      {
        int retry = 0;
        protected Object yourConnect(String hostName, int suggestedTimeOut)throws Exception
        {
          HttpURLConnection con = (HttpURLConnection) new URL("http://" + hostName + ":8081").openConnection();
          con.connect();
          return null;
        };
      };

      vhmCallBack.connect("testService1", "trans1", "localhost");
      System.out.println("-----------------------------------------------------------\n\n");
      // Pauses 5000 ms after each attempt, so the 100 iterations take at least 500 seconds.
      Thread.currentThread().sleep(5000);
    }


  }//end main


  public static void createTestSystems(ArchiveLogMessage log, String id, String parent, String oid, String piDom, String xDom, String host, String sysType, boolean remove) throws Exception
  {
    SystemDto dto = new SystemDto();
    dto.setId(id);
    dto.setParentSysId(parent);
    dto.setOid(oid);
    dto.setPiId(piDom);
    dto.setXdsId(xDom);

    // URL and host come from the same host argument, so both stay consistent for each test system.
    dto.setUrl("http://"+host+":8081");
    dto.setHost(host);
    dto.setName(id);
    dto.setLastUpd(new Date());
    dto.setType(sysType);
    
    // In the remove branch the registered system is looked up by id, so the other fields set above
    // play no part in it.
    if (!remove)
      SpiritSysManag.getInstance().checkOneSystem(dto, log, true);
    else
      SpiritSysManag.getInstance().removeSystem(SpiritSysManag.getInstance().getSystem(dto.getId()), log);
  }
}//end class
