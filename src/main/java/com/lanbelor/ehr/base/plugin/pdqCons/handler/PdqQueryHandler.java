/*
 * Builds and sends a patient demographics query (IHE ITI-21, HL7 v2.5 QBP^Q22) to the PDQ supplier
 * connection of the affinity domain and turns the answer into patient DTOs. Both exec objects
 * unwrap their request and call _query, so they produce identical queries. _query reads the
 * affinity domain config on each call, fills QPD-3 through _param, sends the message and parses
 * the QUERY_RESPONSE groups with _patient. It then runs every found patient through the validator
 * that createPatValidator builds from the same affinity domain config.
 */
package com.lanbelor.ehr.base.plugin.pdqCons.handler;

import ca.uhn.hl7v2.model.v25.message.QBP_Q21;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.ehr.base.common.hl7.EhrHl7Client;
import com.lanbelor.ehr.base.common.patient.QueryError;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.plugin.pdqCons.PdqConsPluginCfg;
import com.lanbelor.ehr.base.plugin.pdqCons.data.DblMngQuery;
import com.lanbelor.ehr.base.plugin.pdqCons.mapper.EhrPatValidator;
import com.lanbelor.ehr.base.tool.EhrCodeMapperTool;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * PDQ consumer (IHE ITI-21): asks the PDQ supplier of the affinity domain (usedPdQConn) with an
 * HL7 v2.5 QBP^Q22 for the patients matching the demographics and IDs of the request's patient.
 */
public class PdqQueryHandler extends EhrBasePluginHandler<PdqConsPluginCfg>
{
  public static final String HANDLER_NAME = "PdqQueryHandler";

  //----------------------------------------------------------------------------
  protected String getHandlerName()
  {
    return HANDLER_NAME;
  }

  //----------------------------------------------------------------------------
  public SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> getQueryExec()
  {
    return _query;
  }

  /**
   * The same query; the start and end dates of the request are only logged.
   */
  public SHandlerExecRspRq<EhrPatientRsp, DblMngQuery> getQueryDBLMNGExec()
  {
    return _queryDblMng;
  }

  /**
   * Takes the patient out of the request and runs the shared _query, so any change to _query
   * applies to this exec and to the DBLMNG one.
   */
  private SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> _query = new SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>(this, "query")
  {
    @Override
    protected EhrPatientRsp exec(EhrPatientRq rq, Transaction t) throws Exception
    {
      return _query(rq.getRequestData(), t);
    }
  };

  private SHandlerExecRspRq<EhrPatientRsp, DblMngQuery> _queryDblMng = new SHandlerExecRspRq<EhrPatientRsp, DblMngQuery>(this, "queryDBLMNG")
  {
    @Override
    protected EhrPatientRsp exec(DblMngQuery rq, Transaction t) throws Exception
    {
      // The start and end dates only reach the transaction log; they add nothing to the HL7 query.
      t.addInfo("PdqQueryHandler.queryDBLMNG: " + rq.getDblMngStartDate() + " - " + rq.getDblMngEndDate());
      return _query(rq.getRequestData(), t);
    }
  };

  //----------------------------------------------------------------------------
  private EhrPatientRsp _query(EhrPatientClientDto pat, Transaction t) throws Exception
  {
    // The affinity domain config comes from the session's AffinityDomainPlugin on every call and
    // supplies both the PDQ connection name and the validator settings used below.
    AffinityDomainPluginCfg affDomCfg = ((AffinityDomainPluginAccess) getSession().getPluginAccess("AffinityDomainPlugin")).getAffDomCfg(t).getAffinityDomainCfg();
    PdqConsPluginCfg cfg = getCfg();

    QBP_Q21 qbp = new QBP_Q21();
    // The quickstart fills MSH with message type QBP, trigger Q22 and processing ID P, and
    // generates the control ID in MSH-10 that the next steps copy.
    qbp.initQuickstart("QBP", "Q22", "P");
    Terser q = new Terser(qbp);
    q.set("QPD-1-1", cfg.getStringValueFor(PdqConsPluginCfg.STR_mqnIdentifier));
    q.set("QPD-1-2", cfg.getStringValueFor(PdqConsPluginCfg.STR_mqnText));
    q.set("QPD-1-3", cfg.getStringValueFor(PdqConsPluginCfg.STR_mqnCodSys));
    // The query tag is set to the message control ID so that it is unique for each message sent.
    q.set("QPD-2", q.get("MSH-10"));
    // n is the next free QPD-3 repetition. _param advances it only when it writes a value, so the
    // written repetitions are always numbered without gaps from 0.
    int n = 0;
    for (EhrPIDClientDto pid : pat.getPid())
    {
      n = _param(q, n, "@PID.3.1", pid.getPatientID());
      if (pid.getDomain() != null)
      {
        // Each assigning-authority component is sent only when its config flag is on; a disabled
        // one passes null, and _param then skips it without using a repetition.
        n = _param(q, n, "@PID.3.4.1", cfg.getBooleanValueFor(PdqConsPluginCfg.BOOL_useNameSpace) ? pid.getDomain().getAuthNamespaceID() : null);
        n = _param(q, n, "@PID.3.4.2", cfg.getBooleanValueFor(PdqConsPluginCfg.BOOL_useAuthID) ? pid.getDomain().getAuthUniversalID() : null);
        n = _param(q, n, "@PID.3.4.3", cfg.getBooleanValueFor(PdqConsPluginCfg.BOOL_useAuthType) ? pid.getDomain().getAuthUniversalIDType() : null);
      }
    }
    n = _param(q, n, "@PID.5.1.1", pat.getFamilyName());
    n = _param(q, n, "@PID.5.2", pat.getGivenName());
    // The name type code is added only alongside a name. For example, family "Doe" with no given
    // name writes QPD-3(0)=@PID.5.1.1/Doe and then QPD-3(1)=@PID.5.7/<configured code>.
    if ((pat.getFamilyName() != null) || (pat.getGivenName() != null))
    {
      n = _param(q, n, "@PID.5.7", cfg.getStringValueFor(PdqConsPluginCfg.STR_nameTypeCode));
    }
    n = _param(q, n, "@PID.7.1", pat.getBirthdate());
    n = _param(q, n, "@PID.8", pat.getSex());
    n = _param(q, n, "@PID.11.1", pat.getStreetAddress());
    n = _param(q, n, "@PID.11.3", pat.getCity());
    n = _param(q, n, "@PID.11.5", pat.getZip());
    // Each selected return domain goes into its own QPD-8 repetition as the universal ID of the
    // assigning authority (component 4, subcomponent 2).
    if (cfg.getBooleanValueFor(PdqConsPluginCfg.BOOL_useDomainsAsReturnDoms))
    {
      String[] doms = cfg.getStrgArrayValueFor(PdqConsPluginCfg.STRA_selectedReturnDoms);
      for (int i = 0; i < doms.length; i++)
      {
        q.set("QPD-8(" + i + ")-4-2", doms[i]);
      }
    }
    // RCP-1 "I" asks for an immediate response. RCP-2 limits the reply to max records ("RD") only
    // when max is positive; 0 or a negative value sends no limit.
    q.set("RCP-1", "I");
    int max = cfg.getIntValueFor(PdqConsPluginCfg.INT_maxResults);
    if (max > 0)
    {
      q.set("RCP-2-1", String.valueOf(max));
      q.set("RCP-2-2", "RD");
    }

    Terser r = EhrHl7Client.sendAndReceive(qbp, affDomCfg, affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedPdQConn, true), t);
    EhrPatientRsp rsp = new EhrPatientRsp();
    String status = r.get("QAK-2");
    // OK parses the patients. NF (nothing found) leaves an empty list with no error. Any other
    // status leaves the list empty and records the status with the ERR-8 text as a QueryError.
    if ("OK".equals(status))
    {
      // The QUERY_RESPONSE groups are read in order until one has no PID-3-1, so a group whose
      // first ID is empty ends the list there.
      for (int i = 0; r.get("/QUERY_RESPONSE(" + i + ")/PID-3-1") != null; i++)
      {
        rsp.getResponseData().add(_patient(r, "/QUERY_RESPONSE(" + i + ")/PID-"));
      }
    }
    else if (!"NF".equals(status))
    {
      rsp.setQueryError(new QueryError(status, r.get("ERR-8")));
    }
    // With no patients found, the loop flags nothing and only the status line is logged.
    EhrPatValidator v = createPatValidator(affDomCfg);
    for (EhrPatientClientDto found : rsp.getResponseData())
    {
      v.flagPatient(found, t);
    }
    t.addInfo("PdqQueryHandler._query: " + status + ", " + rsp.getResponseData().size() + " patients");
    return rsp;
  }

  //----------------------------------------------------------------------------
  /**
   * The validator flagging patient IDs by the affinity domain: its local working domain with the
   * namespace the code set gives it, the XDS domain of its XDS source connection (usedXdsSrc).
   */
  public static EhrPatValidator createPatValidator(AffinityDomainPluginCfg affDomCfg) throws Exception
  {
    String locWorkDom = affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_localWorkingDom);
    BrineZaConnectionCfg xdsSrc = affDomCfg.getAffDomCfgList().getXdsSrcCfg(affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedXdsSrc));
    // If usedXdsSrc names no configured XDS source, the validator gets null as its XDS domain.
    return new EhrPatValidator(locWorkDom, new EhrCodeMapperTool().getNameSpaceForDom(locWorkDom), xdsSrc != null ? xdsSrc.getXdsDomainID() : null,
        affDomCfg.getIntValueFor(AffinityDomainPluginCfg.INT_subSetPatIdBehavior), affDomCfg.getBooleanValueFor(AffinityDomainPluginCfg.BOOL_allowRemoteSubmit), false);
  }

  //----------------------------------------------------------------------------
  private static int _param(Terser q, int n, String field, String value) throws Exception
  {
    // Null or empty values write nothing and return n unchanged, so optional demographics do not
    // use up repetitions.
    if ((value == null) || (value.length() == 0))
    {
      return n;
    }
    // Component 1 holds the field path and component 2 the value. For example, with n=2 this
    // writes QPD-3(2)-1 and QPD-3(2)-2 and returns 3.
    q.set("QPD-3(" + n + ")-1", field);
    q.set("QPD-3(" + n + ")-2", value);
    return n + 1;
  }

  private static EhrPatientClientDto _patient(Terser r, String pid) throws Exception
  {
    EhrPatientClientDto pat = new EhrPatientClientDto();
    // One ID is made for each PID-3 repetition until one has no ID number. Each ID gets its own
    // domain object, even when all three authority components are null.
    for (int i = 0; r.get(pid + "3(" + i + ")-1") != null; i++)
    {
      String cx = pid + "3(" + i + ")-";
      EhrDomainClientDto dom = new EhrDomainClientDto();
      dom.setAuthNamespaceID(r.get(cx + "4-1"));
      dom.setAuthUniversalID(r.get(cx + "4-2"));
      dom.setAuthUniversalIDType(r.get(cx + "4-3"));
      EhrPIDClientDto id = new EhrPIDClientDto();
      id.setPatientID(r.get(cx + "1"));
      id.setPatientIDType(r.get(cx + "5"));
      id.setDomain(dom);
      pat.addPid(id);
    }
    // Paths without an index read repetition 0, so only the first name, address and phone of each
    // patient are taken.
    pat.setFamilyName(r.get(pid + "5-1-1"));
    pat.setGivenName(r.get(pid + "5-2"));
    pat.setMiddleName(r.get(pid + "5-3"));
    pat.setNameSuffix(r.get(pid + "5-4"));
    pat.setNamePrefix(r.get(pid + "5-5"));
    pat.setBirthdate(r.get(pid + "7-1"));
    pat.setSex(r.get(pid + "8"));
    pat.setStreetAddress(r.get(pid + "11-1-1"));
    pat.setCity(r.get(pid + "11-3"));
    pat.setState(r.get(pid + "11-4"));
    pat.setZip(r.get(pid + "11-5"));
    pat.setCountry(r.get(pid + "11-6"));
    pat.setHomePhone(r.get(pid + "13-1"));
    return pat;
  }
}
