package com.lanbelor.system;

import com.lanbelor.configuration.xca.HierarchicalUrlResolver;
import com.melvitro.dto.system.SystemDto;

import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * This class analyzes a HierarchicalUrlResolver marker in a URl and replaces it with the host of the matching system 
 * in the system tree.
 */
public class SpiritSysXdsHelper implements HierarchicalUrlResolver
{
  /**
   * Mode numbers as read from the url, one digit after .STEP_MODE=. DIRECT down uses the matching
   * system's host, STEP down uses the local system's child on the path to it, and STEP up uses the
   * parent's host.
   */
  public static final int MODE_DIRECT = 0;
  public static final int MODE_DIRECT_UP_DIRECT_DOWN = 1;
  public static final int MODE_STEP_UP_DIRECT_DOWN = 2;
  public static final int MODE_DIRECT_UP_STEP_DOWN = 3;
  public static final int MODE_STEP_UP_STEP_DOWN = 4;
  private static final String STEP_MODE_MARKER = ".STEP_MODE=";
  /**
   * Indexed by the mode number, so the order must follow the constants above.
   */
  private static final String[] modeToString =
  {
      "MODE_DIRECT",
      "MODE_DIRECT_UP_DIRECT_DOWN",
      "MODE_SETP_UP_DIRECT_DOWN",
      "MODE_DIRECT_UP_STEP_DOWN",
      "MODE_STEP_UP_STEP_DOWN"
  };

  private static Category sysLog = Category.getInstance("spirit.system.SysXdsHelper");


  /**
   * Replaces the host marker of the url with the host of the system with matching xds domain id <br/>
   * MODE_DIRECT_UP_STEP_DOWN  is used by default
   *
   * @param xdsDomainID the xdsDomainID to search for in the systems, if null do nothing
   */
  @Override
  public String getUrlForDomain(String url, String xdsDomainID) throws Exception
  {
    sysLog.info("SpiritSysXdsHelper getUrlForDomain, xdsDomainID '" + xdsDomainID + "' oldUrl '" + url + "'" );
    // Only the part before the first '&' is compared. For example, 'DOM-A&1.2.3&ISO' becomes
    // 'DOM-A'.
    if (xdsDomainID != null && xdsDomainID.indexOf("&") != -1)
    {
      xdsDomainID = xdsDomainID.substring(0, xdsDomainID.indexOf("&"));
      sysLog.warn("SpiritSysXdsHelper getUrlForDomain, found '&' in domainID, newDomID '" + xdsDomainID + "'");
    }

    // The tag number is the key given to SystemDto.getValue. tagName is only used in log text.
    return getUrlForValue(url, xdsDomainID, 7, "XdsId");
  }


  /**
   * Replaces the host marker of the url with the host of the system with matching home community id <br/>
   * MODE_DIRECT_UP_STEP_DOWN  is used by default
   *
   * @param hcID the home community id to search for in the systems, if null do nothing
   */
  @Override
  public String getUrlForHomeCommunity(String url, String hcID) throws Exception
  {
    sysLog.info("SpiritSysXdsHelper getUrlForHomeCommunity, hcID '" + hcID + "' oldUrl '" + url + "'" );
    // Same search as for domains, keyed by tag 12.
    return getUrlForValue(url, hcID, 12, "hcID");
  }


  private String getUrlForValue(String url, String value, int tag, String tagName) throws Exception
  {
    long start = System.currentTimeMillis();
    int stepMode = MODE_DIRECT_UP_STEP_DOWN;
    sysLog.info("SpiritSysXdsHelper getUrlForValue '" + tagName + "', value '" + value + ", oldUrl:" + url + "");
    if (value == null || value.trim().length() == 0)////search value is null -----
    {
      sysLog.info("SpiritSysXdsHelper getUrlForValue, return oldUrl '" + url + ", serach value == null");
      return url;
    }

    // The check leaves out the closing brace, so a marker with the step mode written inside its
    // braces is found too. Removing .STEP_MODE=n then leaves the plain marker that the later
    // replace looks for.
    if (url == null || url.indexOf("${XCA_HIERARCHICAL_SYSTEM_HOST") == -1) //--- marker not found --------
    {
      sysLog.info("SpiritSysXdsHelper getUrlForValue, return oldUrl '" + url + "'" +
                  ", XCA_HIERARCHICAL_SYSTEM_HOST marker not found '" + "${XCA_HIERARCHICAL_SYSTEM_HOST}" + "'");
      return url;
    }

    //--- found xca url with hierarchical marker, read and remove the stepMode marker --------
    int stepModeIndex = url.indexOf(STEP_MODE_MARKER);
    if (stepModeIndex == -1)
    {
      sysLog.info("SpiritSysXdsHelper getUrlForValue, found XCA_HIERARCHICAL_SYSTEM_HOST marker without steMode ... use default MODE_DIRECT_UP_STEP_DOWN ...");
      stepMode = MODE_DIRECT_UP_STEP_DOWN;
    }
    else
    {
      stepModeIndex = stepModeIndex + STEP_MODE_MARKER.length();
      // Only one character is read, so the mode is one digit. For example, '.STEP_MODE=2' gives
      // MODE_STEP_UP_DIRECT_DOWN, and the whole '.STEP_MODE=2' is cut from the url.
      stepMode = Integer.parseInt(url.substring(stepModeIndex, stepModeIndex + 1));
      url = url.replace(STEP_MODE_MARKER + stepMode, "");
      sysLog.info("SpiritSysXdsHelper getUrlForValue, found XCA_HIERARCHICAL_SYSTEM_HOST marker with steMode  '" + modeToString[stepMode] + "', newURL :" + url );
    }//end else of if - if steMode found

    //==== get startSys -------------------------------------
    SystemDto localSystem = SpiritSysManag.getInstance().getLocalSystemDto();
    String newURL = findUrlForValues(url, value, tag, tagName, localSystem, stepMode);
    sysLog.info("SpiritSysXdsHelper getUrlForValue, return newURL '" + newURL + "' for oldURL '" + url + "' in :" + (System.currentTimeMillis() - start));
    return newURL;
  }


  private String findUrlForValues(String url, String value, int tag, String tagName, SystemDto localSystem, int stepMode)
  throws Exception
  {
    if (sysLog.isDebugEnabled())
    {
      sysLog.debug("findUrlForValues -> LocalSystem:");
      sysLog.debug(localSystem.toString());
    }

    SystemDto sys;
    SystemDto usedSys;
    String newURL = url;

    // Search order is the local system itself, then its subtrees in child-list order, then upwards
    // through the parents. The first hit wins.
    if (!checkSystem(value, tag, localSystem))
      sysLog.info("SpiritSysXdsHelper getUrlForValue, localSystem (" + localSystem.getName() + ")" + " '" + tagName +
                  "' does NOT match '" + value + "' ... try to find in childs ...");
    else
    {
      //=== found correct system into local ip ---------
      sysLog.info("SpiritSysXdsHelper getUrlForValue, localSystem with correct  '" + tagName + "', value '" + value + "' ... use it");
      newURL = url.replace("${XCA_HIERARCHICAL_SYSTEM_HOST}", localSystem.getHost());
      return newURL;
    }

    //=== check in the childs ---------
    boolean foundInChilds = false;
    ArrayList<SystemDto> childs = localSystem.getChildsInMem();
    for (int i = 0; i < childs.size(); i++)
    {
      // Searches this child's whole subtree depth-first.
      sys = findInChilds(value, tag, childs.get(i), stepMode);
      if (sys != null)
      {
        usedSys = sys;
        // In step-down modes, the host is that of the local system's direct child whose subtree
        // holds the match. With local REGION_1 and value XDS-OS-3 in the test tree, step down
        // gives AGG_2's host and direct down gives OS_3's host.
        if ((stepMode == MODE_DIRECT_UP_STEP_DOWN || stepMode == MODE_STEP_UP_STEP_DOWN))
        {
          usedSys = childs.get(i);
          sysLog.info("SpiritSysXdsHelper getUrlForValue, found STEP_DOWN mode for childs .. use neighbor child :" + usedSys.getName());
        }
        else
          sysLog.info("SpiritSysXdsHelper getUrlForValue, found DIRECT mode for childs .. use direct child :" + usedSys.getName());

        sysLog.info("SpiritSysXdsHelper getUrlForValue, system found with '" + tagName + "', value '" + value + "' used CHILD system :" + usedSys.getName() + ", new host :" + usedSys.getHost());
        newURL = url.replace("${XCA_HIERARCHICAL_SYSTEM_HOST}", usedSys.getHost());
        foundInChilds = true;
        break; //--- out in childs
      }
      sysLog.info("SpiritSysXdsHelper getUrlForValue, NO system found with '" + tagName + "' and value '" + value + "' under CHILD system :" + childs.get(i).getName());
    }//end for -- iterate over childs --

    if (foundInChilds)
      return newURL;

    //=== check in the parents ---------
    sysLog.info("SpiritSysXdsHelper getUrlForValue, NO '" + tagName + "' match in childs found ... try to find in parent ...");
    SystemDto parentSys = localSystem.getParentSystem();
    // A system without a parent has nowhere above it to look, so a miss below it fails here.
    if (parentSys == null)
      throw new Exception("XCA_HIERARCHICAL_SYSTEM_HOST marker found, but NO system with correct '" + tagName + "' and value " + value +
                          " in childs and myParent is NULL / " + SpiritSysManag.getInstance().systemTreeToString());

    SystemDto sysParent = null;
    // Step-up modes take the parent's host without checking that the value exists anywhere above.
    if (stepMode == MODE_STEP_UP_DIRECT_DOWN || stepMode == MODE_STEP_UP_STEP_DOWN)
    {
      sysLog.info("SpiritSysXdsHelper getUrlForValue, found STEP_UP mode for parent .. use neighbor parent :" + parentSys.getName());
      sysParent = parentSys;
    }
    else
    {
      sysLog.info("SpiritSysXdsHelper getUrlForValue, found NO STEP_UP mode for parent .. do NOT use neighbor parent ... try to find in parent ");
      sysParent = findInParent(value, tag, parentSys, stepMode);
    }//end else of if

    if (sysParent != null)
    {
      sysLog.info("SpiritSysXdsHelper getUrlForValue, system found with '" + tagName + "' and value '" + value + "', used PARENT system :" + sysParent.getName() + ", new host :" + sysParent.getHost());
      newURL = url.replace("${XCA_HIERARCHICAL_SYSTEM_HOST}", sysParent.getHost());
    }
    else
      throw new Exception("XCA_HIERARCHICAL_SYSTEM_HOST marker found, but NO system with correct '" + tagName + "' found " + value + " / " + SpiritSysManag.getInstance().systemTreeToString());

    return newURL;
  }


  private SystemDto findInChilds(String value, int tag, SystemDto system, int stepMode) throws Exception
  {
    SystemDto sys;
    if (checkSystem(value, tag, system))
    {
      sysLog.info("SpiritSysXdsHelper findInChilds, value match '" + value + "' in system: " + system.getName());
      return system;
    }

    sysLog.info("SpiritSysXdsHelper findInChilds, value does NOT match '" + value + "' in system: " + system.getName() + ", try in childs ");
    ArrayList<SystemDto> childs = system.getChildsInMem();
    for (int i = 0; i < childs.size(); i++)
    {
      sys = findInChilds(value, tag, childs.get(i), stepMode);
      if (sys != null)
        return sys;
    }//end for -- iterate over childs --

    return null;
  }


  /**
   * Searches the whole subtree of system, which again includes the branch the caller came from,
   * then climbs one parent at a time. Only MODE_DIRECT and MODE_DIRECT_UP_DIRECT_DOWN return the
   * matching system itself. Every other mode returns the ancestor whose subtree held the match.
   */
  private SystemDto findInParent(String value, int tag, SystemDto system, int stepMode) throws Exception
  {
    SystemDto sys = findInChilds(value, tag, system, stepMode);
    if (sys != null)
    {
      if (stepMode == MODE_DIRECT || stepMode == MODE_DIRECT_UP_DIRECT_DOWN)
      {
        sysLog.info("SpiritSysXdsHelper findInParent, found MODE_DIRECT...  used system :" + sys.getName());
        return sys;
      }

      sysLog.info("SpiritSysXdsHelper findInParent, value match '" + value + "' under system: " + system.getName());
      return system;
    }

    //===SystemDto does NOT match search value, try to find in ParentSystemDto
    sysLog.info("SpiritSysXdsHelper findInParent, value does NOT match '" + value + "' under system: " + system.getName() + ", try in next parent ");
    if (system.getParentSystem() != null)
    { //--- try to find in the parentSysetm ----
      SystemDto sysParent = findInParent(value, tag, system.getParentSystem(), stepMode);
      if (sysParent != null)
        return sysParent;
    }

    return null;
  }


  private boolean checkSystem(String value, int tag, SystemDto system)
  {
    // A null system or a missing tag value never matches. The comparison is exact and
    // case-sensitive.
    if (system != null && system.getValue(tag) != null && system.getValue(tag).equals(value))
      return true;

    return false;
  }

}//end class
