/*
 * Sends a prepared XDS XML document as a SOAP request and returns the raw SOAP response. Two
 * handler entry points share one sender; the only difference is whether the registry endpoint or
 * the repository endpoint is resolved. The endpoint comes from the affinity-domain configuration
 * for the configured XDS source, combined with the user's security assertions and this plugin's
 * forceSecure setting. A non-blank alternative URL in the request replaces the resolved address
 * before sending. Logging detail grows with the transaction log level, up to serialized assertions
 * and the client's wire log.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.handler;

import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.plugin.affinityDomain.data.AffinityDomainCfgList;
import com.lanbelor.ehr.base.plugin.xdsSrc.XdsSrcPluginCfg;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSoapReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSoapRsp;
import com.lanbelor.license.ihe.Profile;
import com.lanbelor.soap.SoapClient;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

public class XdsSrcSoapSndHandler extends EhrBasePluginHandler<XdsSrcPluginCfg> {
	public final static String HANDLER_NAME = "XdsSrcSoapSndHandler";

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}
	@Override
	protected Profile getLicenseProfile() {
		return Profile.XDS_b;
	}
	/**
	 * processSoapXdsReg HANDLER <br>
	 */
	private SHandlerExecRspRq<XdsSrcSoapRsp, XdsSrcSoapReq> processSoapXdsReg = new SHandlerExecRspRq<XdsSrcSoapRsp, XdsSrcSoapReq>(this, "processSoapXdsReg") {
		@Override
		protected XdsSrcSoapRsp exec(XdsSrcSoapReq rq, Transaction t) throws Exception {
			// true selects the registry endpoint in sndSoap.
			return new XdsSrcSoapRsp(sndSoap(rq, t, true));
		}
	};
    public SHandlerExecRspRq<XdsSrcSoapRsp, XdsSrcSoapReq> getProcessSoapXdsReg() {
		return this.processSoapXdsReg;
	}
	/**
	 * processSoapXdsRep HANDLER <br>
	 */
	private SHandlerExecRspRq<XdsSrcSoapRsp, XdsSrcSoapReq> processSoapXdsRep = new SHandlerExecRspRq<XdsSrcSoapRsp, XdsSrcSoapReq>(this, "processSoapXdsRep") {
		@Override
		protected XdsSrcSoapRsp exec(XdsSrcSoapReq rq, Transaction t) throws Exception {
			// false selects the repository endpoint, so both handlers differ only in the target
			// endpoint.
			return new XdsSrcSoapRsp(sndSoap(rq, t, false));
		}
	};
    public SHandlerExecRspRq<XdsSrcSoapRsp, XdsSrcSoapReq> getProcessSoapXdsRep() {
		return this.processSoapXdsRep;
	}
 	
	
	
	/**
	 * Requires the request, its action and its XML document to be non-null, and throws a plain
	 * Exception if any is missing. All three checks run before any configuration or session
	 * lookup.
	 */
	private SOAPMessage sndSoap(XdsSrcSoapReq rq, Transaction t, boolean useXdsReg) throws Exception {
		if (rq == null) {
			throw new Exception("XdsSrcSoapSndHandler.createSoap, XdsSrcSoapReq is NULL !!");	
		}
		if (rq.getAction() == null) {
			throw new Exception("XdsSrcSoapSndHandler.createSoap, XdsSrcSoapReq.action is NULL !!");	
		}
		if (rq.getXmlDoc() == null) {
			throw new Exception("XdsSrcSoapSndHandler.createSoap, XdsSrcSoapReq.xmlDoc is NULL !!");	
		}
		AffinityDomainPluginCfg affDomCfg = ((AffinityDomainPluginAccess)getSession().getPluginAccess("AffinityDomainPlugin")).getAffDomCfg(t).getAffinityDomainCfg();
		AffinityDomainCfgList affDomCfgList = affDomCfg.getAffDomCfgList();
		// The connection config is selected by the name held in STR_usedXdsSrc. This is the same
		// affinity-domain config that XdsPidDetector reads.
		BrineZaConnectionCfg xdsSrcConnCfg = affDomCfgList.getXdsSrcCfg(affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedXdsSrc, false));
		// The assertions are chosen by the request's purpose of transaction. They may be null; the
		// logging below handles that case, and they are passed to endpoint resolution as they are.
		Element[] tokens = getSession().getUsr().getAllAssertions(rq.getPurposeOfTransaction()); // Reg & Repo have same PoT 
		// forceXds_b and wsdlProto are fixed values here. Only forceSecure comes from plugin
		// configuration.
		boolean forceXds_b = true; // TODO cfg
		boolean forceSecure = getCfg().getBooleanValueFor(XdsSrcPluginCfg.BOOL_forceSecure);
		String wsdlProto= "SOAP 1.2 Protocol"; // TODO cfg
		SoapEndpoint endpoint = null;
		if (useXdsReg) {
			endpoint = affDomCfgList.getXdsRegistryEndpoint(xdsSrcConnCfg, forceXds_b, forceSecure, wsdlProto, tokens);
		} else {
			endpoint = affDomCfgList.getXdsRepositoryEndpoint(xdsSrcConnCfg, forceXds_b, forceSecure, wsdlProto, tokens);
		}
		// A URL made only of whitespace counts as absent, so the resolved endpoint is kept.
		// Otherwise the endpoint object is changed in place before it is logged and used.
		if(rq.getAlternativeUrl() != null && rq.getAlternativeUrl().trim().length() > 0){
			// an alternative url in the request overrides the configured endpoint
			t.addInfo("AlternativeUrl found '"+rq.getAlternativeUrl()+"' use it instead of '"+endpoint.getEndpoint()+"'");
			endpoint.setEndpoint(rq.getAlternativeUrl());
		} else {
			t.addFine("AlternativeUrl == null use '"+endpoint.getEndpoint()+"'");
		}
		
		// The level check avoids building the debug strings at coarser levels. Serializing each
		// assertion happens only at FINEST, because it is the costliest step.
		if (t.shouldLog(Level.FINE)) {
			t.addFine ("XdsSrcSoapSndHandler.createSoap: xdsSrcConnCfg= " + xdsSrcConnCfg);
			t.addFine ("XdsSrcSoapSndHandler.createSoap: useXdsReg= " + useXdsReg);
			t.addFine ("XdsSrcSoapSndHandler.createSoap: forceSecure= " + forceSecure);
			t.addFine ("XdsSrcSoapSndHandler.createSoap: wsdlProto= " + wsdlProto);
			t.addFine ("XdsSrcSoapSndHandler.createSoap: forceXds_b= " + forceXds_b);
			if (tokens != null) {
				if (t.shouldLog(Level.FINEST)) {
					for (int i = 0;  i < tokens.length; i++) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						XmlSerializer ser = new XmlSerializer();
						ser.serialize(tokens[i], out);
						t.addFinest ("XdsSrcSoapSndHandler.createSoap: SecurityAssertion= " + out.toString());
					}
				}
			} else {
				t.addFine ("XdsSrcSoapSndHandler.createSoap: SecurityAssertion == null !!!");	
			}
		}
		t.addInfo ("XdsSrcSoapSndHandler.createSoap: endpoint= " + endpoint);
		t.addInfo ("XdsSrcSoapSndHandler.createSoap: action= " + rq.getAction());

		// Only the endpoint and the action are supplied; the other four parameters are left null.
		SoapParameter soapParams = new SoapParameter(endpoint, rq.getAction(), null, null, null, null);
		
		System.out.println("######## devuser create soap :"+soapParams);
		SOAPMessage soap = new SoapMessageCreator().createSoap(soapParams, rq.getXmlDoc());
		SoapClient sc = new SoapClient();
		ByteArrayOutputStream baos=null;
		// baos is non-null exactly when FINEST logging is on, so the wire log is captured and
		// copied into the transaction only at that level.
		if (t.shouldLog(Level.FINEST)) {
			baos = new ByteArrayOutputStream();
			sc.setLogOutputStream(baos);
		}
		// Sends to the endpoint address as it stands after any override, and returns the response
		// without checking it.
		SOAPMessage rsp = sc.request(soap, endpoint.getEndpoint());
		if(baos != null){
			t.addFinest("processSoapXdsReg :");
			t.addFinest(new String(baos.toByteArray()));
		}
		return rsp;
	}

}
