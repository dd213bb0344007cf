package com.lanbelor.system;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.system.SystemDto;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Helper for HL7 forwards: if the thread group of a forward contains the marker
 * ${FQ_THREAD_GR_SYS_OID_FOR_DOM}, the marker is replaced by the OID of the system
 * that belongs to the given domain.
 */

public class SpiritSysHl7FwHelper
{
  /** Checks if given forwardThreadGr contains the domain marker.
   * @param cfgThreadGr to check
   *  @param log archive logger
   * @return true if the marker is found in cfgThreadGr, false otherwise.
   */ 
  public static boolean isForwardThreadGrForDomID(String cfgThreadGr, ArchiveLogMessage log)
  {
    // Static and free of side effects apart from logging. log must not be null because every path
    // writes to it. A null or blank thread group counts as having no marker.
    if (cfgThreadGr == null || cfgThreadGr.trim().length() == 0)
    {
      //-- thread group attribute not set in spirit.xml --
      log.addInfo("SpiritSysHl7FwHelper isForwardThreadGrForDomID false ... cfgThreadGr is empty '" + cfgThreadGr + "'" );
      return false;
    }

    if (cfgThreadGr.indexOf("${FQ_THREAD_GR_SYS_OID_FOR_DOM}") != -1)
    {
      //-- found thread_gr_sys_oid_for_dom in spirit.xml for forward --
      log.addInfo("SpiritSysHl7FwHelper isForwardThreadGrForDomID true ... cfgThreadGr '" + cfgThreadGr + "'" );
      return true;
    }
    else
    { //-- no domain specific forwarding --
      log.addInfo("SpiritSysHl7FwHelper isForwardThreadGrForDomID false ... FQ_THREAD_GR_SYS_OID_FOR_DOM not found in cfgThreadGr '" + cfgThreadGr + "'" );
      return false;
    }//end else of if - domain specific forwarding found ---    
  }  


  /** Returns the thread group based on the found domainID.
   * 
   * @param cfgThreadGr or forwardThreadGr, could be null
   * @param domID the domainID to search for
   * @param log archive logger
   * @return the thread group with the marker replaced by the system OID, or cfgThreadGr unchanged
   */
  public String getForwardThreadGrForDomID(String cfgThreadGr, String domID, ArchiveLogMessage log) 
  throws Exception
  {
    log.addInfo("SpiritSysHl7FwHelper getForwardThreadGrForSystem ... ThGr :" + cfgThreadGr + ", domID :" + domID );

    // Null or blank thread groups and domain IDs are returned unchanged, so a caller that passes
    // null gets null back.
    if(cfgThreadGr == null || cfgThreadGr.trim().length() == 0)
    {// == empty ======
      log.addInfo("SpiritSysHl7FwHelper getForwardThreadGrForSystem ... cfgThreadGr is empty '" + cfgThreadGr + "'" );
      return cfgThreadGr;
    }
     
    if(domID == null || domID.trim().length() == 0)
    {// == empty ======
      log.addInfo("SpiritSysHl7FwHelper getForwardThreadGrForSystem ... domID is empty '" + domID + "' return :" + cfgThreadGr );
      return cfgThreadGr;
    }
    
    String newThGr;
    if (cfgThreadGr.indexOf("${FQ_THREAD_GR_SYS_OID_FOR_DOM}") != -1)
    {
      //-- found thread_gr_sys_oid_for_dom in spirit.xml for forward --
       log.addInfo("SpiritSysHl7FwHelper getForwardThreadGrForSystem ... found FQ_THREAD_GR_SYS_OID_FOR_DOM in cfgThreadGr :" + cfgThreadGr );
       // Only reached with the marker present and a non-blank domID, which is the precondition
       // getSystemsForDomain relies on.
       ArrayList<SystemDto>list = getSystemsForDomain(domID, log);
       log.addInfo("SpiritSysHl7FwHelper getForwardThreadGrForSystem ... found " + list.size() + " sytems for domID " + domID );  
       // An empty list, including one cached from an earlier lookup, makes every later call for
       // that domain throw again.
       if (list.size()==0)
         throw new Exception("SpiritSysHl7FwHelper getForwardThreadGrForSystem,  no system found for domID '" + domID + "'");  
       // Taking the first entry is enough because getSystemsForDomain only returns systems sharing
       // one OID. For example, OS_1 and OS_1-Back both carry OID OS-1.
       String oid = list.get(0).getOid();
       // String.replace swaps every occurrence of the marker, not only the first.
       newThGr = cfgThreadGr.replace("${FQ_THREAD_GR_SYS_OID_FOR_DOM}", oid);
       log.addInfo("SpiritSysHl7FwHelper getForwardThreadGrForSystem, return ThreadGr '" + newThGr + "' for domID :" + domID);  
       return newThGr;
    }
    else
    { //-- marker not found, return cfgThreadGr --
      return cfgThreadGr;
    }//end else of if - marker found
  }
  
  
  /** Returns a list of systems for a given domain with cache.
   *  
   * @param domID the domainID wich is already checked for null
   * @param log archive logger
   * @return list of systems whose PI or XDS domain matches domID, never null.
   */
  public synchronized ArrayList getSystemsForDomain(String domID, ArchiveLogMessage log) throws Exception 
  {
    //-- check if list already found in cache --
    ArrayList list = SpiritSysManag.getInstance().getMapDomainSystemIndex().get(domID);
    // The cache also keeps empty results, so a domain with no matching system is not searched
    // again.
    if (list!=null)
    {
      log.addInfo("SpiritSysHl7FwHelper getSystemsForDomain ... found list in cache for domain :" + domID);  
      return list;
    }

    //-- search the domain in the PI and XDS domains of all systems --
    Iterator it = SpiritSysManag.getInstance().getMapSystemIndex().keySet().iterator();
    String lastRootOID = null;
    SystemDto dto;
    list = new ArrayList();
    while(it.hasNext())
    {
      String sysId = (String) it.next();
      dto = SpiritSysManag.getInstance().getMapSystemIndex().get(sysId);
      // Systems without a PI domain are skipped even when their XDS domain would match.
      if (dto.getPiId()==null || dto.getPiId().trim().length() == 0)
      {
        log.addInfo("SpiritSysHl7FwHelper getSystemsForDomain PI domain is NULL ... continue ..... ");  
        continue;
      }

      if (dto.getPiId().equals(domID) || domID.equals(dto.getXdsId()))
      {
        log.addInfo("SpiritSysManag getSystemsForDomain ... domain match for system :" + dto.getName() );   
        // Several systems may match as long as they share one OID. A second, different OID aborts
        // the search and nothing is cached.
        if (lastRootOID !=null && !lastRootOID.equals(dto.getOid()))
          throw new Exception("SpiritSysHl7FwHelper getSystemsForDomain,  more than one systemOID found with same PI or XDS Domain'" + dto + "'\n, list :" + list);  

        list.add(dto);
        lastRootOID = dto.getOid();
      }//end if the domainID is equals to pi domain or xds domain
    }//end while -- iterate over system --
    
    // Only reached when all matches share one OID. synchronized keeps the cache lookup and this
    // put together only for callers of the same helper instance, while the map belongs to the
    // SpiritSysManag instance.
    SpiritSysManag.getInstance().getMapDomainSystemIndex().put(domID, list);
    return list;
  }//end getSystemsForDomain
  
}//end class
