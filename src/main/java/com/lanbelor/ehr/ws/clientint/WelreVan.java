/*
 * Wraps one port of the remote EHR SOAP service so that callers can send a greeting or a patient
 * query and get plain results back. The static block prepares the configuration and registers the
 * DTO creator factory once, when the class loads. After that, each constructor call gets a port
 * for its endpoint URL from a static cache keyed by that URL. The wrapper methods then forward to
 * that port and unwrap the reply.
 */
package com.lanbelor.ehr.ws.clientint;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.ehr.ws.clientint.generated.Exception_Exception;
import com.lanbelor.ehr.ws.clientint.generated.SpiritEhrWS;
import com.lanbelor.ehr.ws.clientint.generated.SpiritEhrWSService;
import com.melvitro.cfg.ConfigProps;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

public class WelreVan {
  private static final Logger sysLog = Logger.getLogger(WelreVan.class.getName());

  public static final String WS_CONTEXT = "/SpiritEhrWsServer/SpiritEhrWS";
  public static final String WS_NS = "http://server.ws.ehr.lanbelor.com/";
  public static final String WS_LOCPART = "SpiritEhrWSService";
  public static final String DEFAULT_ENPOINTURL = "http://ehr-host.example:8081";
  /**
   * Set once by the constructor and shared by every wrapper call on this instance; instances built
   * for the same URL get the same cached port.
   */
  private SpiritEhrWS _webService = null;
  // Cache, to hold webservice entry points per endpoint URL
  private static Hashtable<String, SpiritEhrWS> wsPortCache = new Hashtable<>();

  static {
    try {
      // Exceptions are printed and swallowed, so the class still loads when this setup fails.
      ConfigProps.init();
      DtoInfoFacEHR.getInstance();
      DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClEHR());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public WelreVan(String endpointUrl) throws MalformedURLException {
    _webService = createWsPort(endpointUrl);
  }

  public static SpiritEhrWS createWsPort(String endpointUrl) throws MalformedURLException {
    // The lookup takes no lock, so two threads that both miss build two ports, and the later put
    // replaces the earlier one.
    SpiritEhrWS ws = wsPortCache.get(endpointUrl);
    if (ws != null) {
      sysLog.info("createWsPort: return from cache for url:" + endpointUrl);
      return ws;
    }
    // WS_CONTEXT is appended as is, so a trailing slash on endpointUrl gives a double slash. A
    // malformed URL throws here, before anything is cached.
    URL serviceLocation = new URL(endpointUrl + WS_CONTEXT);
    QName serviceName = new QName(WS_NS, WS_LOCPART);
    sysLog.info("createWsPort: serviceLocation= " + serviceLocation);
    sysLog.info("createWsPort: serviceName= " + serviceName);
    sysLog.debug("createWsPort: BEFORE");
    ws = new SpiritEhrWSService(serviceLocation, serviceName).getSpiritEhrWSPort();
    // Only a port that was built successfully reaches the cache.
    synchronized (wsPortCache) {
      wsPortCache.put(endpointUrl, ws);
    }
    sysLog.debug("createWsPort: AFTER");
    return ws;
  }

  public String sayHelloWrapped(String request) throws Exception_Exception {
    sysLog.info("sayHelloWrapped: request= " + request);
    String response = _webService.sayHello(request);
    sysLog.info("sayHelloWrapped: response= " + response);
    return response;
  }

  public ArrayList<EhrPatientClientDto> queryPatientsWrapped(EhrPatientClientDto pat)
      throws Exception_Exception {
    EhrPatientRq rq = new EhrPatientRq();
    rq.setRequestData(pat);
    EhrPatientRsp rsp = _webService.queryPatients(rq);
    // A null reply becomes a null list, so callers must handle null as well as an empty list.
    if (rsp != null) {
      return rsp.getResponseData();
    }
    return null;
  }

  public SpiritEhrWS getWS() {
    return this._webService;
  }

  /**
   * Ports held by existing instances stay in use; only later createWsPort calls build new ones.
   */
  public static void clearWsPortCache() {
    synchronized (wsPortCache) {
      wsPortCache.clear();
    }
  }

}
