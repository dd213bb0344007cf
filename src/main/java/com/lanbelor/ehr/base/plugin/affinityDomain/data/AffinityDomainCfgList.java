/*
 * Process-wide cache of XDS consumer, XDS source and HL7 connection settings, each keyed by
 * connection name, plus helpers that turn a source setting into SOAP endpoints for repository and
 * registry calls. The first instance call builds the object, loads all three maps and registers an
 * application listener, so that each configuration reload refills the maps. Later calls return
 * that same object. For the repository and registry endpoints, the choice combines the XDS.b flag,
 * whether the source has full keystore settings and the requested security, and the WSDL protocol
 * string picks the SOAP 1.1 or 1.2 class.
 */
package com.lanbelor.ehr.base.plugin.affinityDomain.data;

import com.lanbelor.adapter.config.SpiritXdsConsumerConnectionCfgBase;
import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.adapter.config.valuesloader.AdapterValuesLoaderFac;
import com.lanbelor.configuration.xds.dataobjects.XdsRegistry;
import com.lanbelor.configuration.xds.dataobjects.XdsRepository;
import com.lanbelor.configuration.xds.dataobjects.XdsSource;
import com.lanbelor.configuration.xds.manager.XdsRegistryManager;
import com.lanbelor.configuration.xds.manager.XdsSourceManager;
import com.lanbelor.ehr.base.common.codemap.EhrCodeMapper;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrApplicationListener;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.xds.io.XdsAEndpoint;
import com.lanbelor.xds.io.XdsB11Endpoint;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.hl7.util.forwardQ.SpiritHL7ConnectionCfg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;

public class AffinityDomainCfgList
{
	// public XDSCONSUMER_QUERY_IMPL
	public static final String XDSCONSUMER_QUERY_IMPL__GET_ALL_FOR_PAT         = "XDSCONSUMER_QUERY_IMPL__GET_ALL_FOR_PAT";
	public static final String XDSCONSUMER_QUERY_IMPL__STEP_BY_STEP            = "XDSCONSUMER_QUERY_IMPL__STEP_BY_STEP";
	public static final String XDSCONSUMER_QUERY_IMPL__ONLY_DOC                = "XDSCONSUMER_QUERY_IMPL__ONLY_DOC";
	public static final String XDSCONSUMER_QUERY_IMPL__XCF                     = "XDSCONSUMER_QUERY_IMPL__XCF";

	// filled in _reload
	private Map<String, SpiritXdsConsumerConnectionCfgBase>	_mapXdsConsumerCfgs = new HashMap<String, SpiritXdsConsumerConnectionCfgBase>();
	/**
	 * These empty maps are replaced by _reload, which the constructor runs before the object is
	 * stored in instance.
	 */
	private HashMap<String, SpiritHL7ConnectionCfg>	        _mapHl7ConnCfgs = new HashMap<String, SpiritHL7ConnectionCfg>();
	private Map<String, BrineZaConnectionCfg>	    _mapXdsSrcCfgs = new HashMap<String, BrineZaConnectionCfg>();

	/**
	 * Created on first use and guarded by the synchronized instance method.
	 */
	private static AffinityDomainCfgList					instance = null;

	//---
	private AffinityDomainCfgList(Transaction t) throws Exception
	{
		// Registration happens once per constructed object, and the listener refers back to this
		// object so that later configuration reloads refill its maps.
		EhrApplication
			.
			getInstance().
			addApplicationListener(
			        new EhrApplicationListener()
			        {
				        //---
				        @Override
				        public void beforeDestroy(Transaction t)
				        {
				        	// intentionally empty
				        }

				        //---
				        @Override
				        public void afterReloadApplCfgs(EhrCodeMapper cm, Transaction t)
				        {
					        // _reload throws checked exceptions that this listener method does not
					        // declare, so any failure is rethrown wrapped in a RuntimeException.
					        try
					        {
						        _reload(t);
					        }
					        catch (Exception e)
					        {
						        throw new RuntimeException(e);
					        }
				        }

				        //---
				        @Override
				        public void afterDestroy(Transaction t)
				        {
					        // intentionally empty
				        }
			        });

		// This is the initial load; if it throws, construction fails, instance stays null, and the
		// next instance call builds a new object.
		_reload(t);
	}

	//---
	private void _reload(Transaction t) throws Exception
	{
		// Each map is assigned in turn, so while a reload is running a reader can see new consumer
		// settings next to old source and HL7 settings.
		_mapXdsConsumerCfgs = AdapterValuesLoaderFac.getMapXdsConsumerConnections(false);

		// The key listing is built only when FINEST logging is enabled, which skips the loop
		// otherwise.
		if (t.shouldLog(Level.FINEST))
		{
			t.addFinest(
			        "AffinityDomainCfgList._reload: *** _mapXdsConsumerCfgs ***");
			for (Iterator<String> it = _mapXdsConsumerCfgs.keySet().iterator(); it.hasNext();)
			{
				String key = it.next();
				t.addFinest(
				        "AffinityDomainCfgList.reload:  key= " + key);
			}
		}

		_mapXdsSrcCfgs = AdapterValuesLoaderFac.getMapXdsSourceConnections(false);

		if (t.shouldLog(Level.FINEST))
		{
			t.addFinest(
			        "AffinityDomainCfgList._reload: *** _mapXdsSrcCfgs ***");
			for (Iterator<String> it = _mapXdsSrcCfgs.keySet().iterator(); it.hasNext();)
			{
				String key = it.next();
				t.addFinest(
				        "AffinityDomainCfgList._reload:  key= " + key);
			}
		}

		_mapHl7ConnCfgs = AdapterValuesLoaderFac.getMapHl7Connections(false);
		if (t.shouldLog(Level.FINEST))
		{
			t.addFinest(
			        "AffinityDomainCfgList._reload: *** _mapHl7ConnCfgs ***");
			for (Iterator<String> it = _mapHl7ConnCfgs.keySet().iterator(); it.hasNext();)
			{
				String key = it.next();
				t.addFinest(
				        "AffinityDomainCfgList._reload:  key= " + key);
			}
		}
	}

	//---
	public synchronized static AffinityDomainCfgList instance(Transaction t) throws Exception
	{
		// Only the first caller's transaction is used for loading; later calls return the existing
		// object and ignore t.
		if (instance == null)
		{
			instance = new AffinityDomainCfgList(t);
		}

		return instance;
	}

	//---
	public SpiritXdsConsumerConnectionCfgBase getXdsConsCfg(String connName)
	{
		// Per the Map contract, the result is null when no connection has this name.
		return _mapXdsConsumerCfgs.get(connName);
	}

	//---
	// XDS SOURCE
	public BrineZaConnectionCfg getXdsSrcCfg(String connName)
	{
		return _mapXdsSrcCfgs.get(connName);
	}

	//---
	public SpiritHL7ConnectionCfg getHl7ConnCfgForName(String connName)
	{
		return _mapHl7ConnCfgs.get(connName);
	}

	//---
	public SpiritHL7ConnectionCfg[] getHl7ConnCfgForName(String[] connName)
	{
		// A null or empty argument gives null. Otherwise the result has the same length, with null
		// in each slot whose name is unknown; for example {"a", "missing"} gives {cfgA, null}.
		SpiritHL7ConnectionCfg[] cons = null;

		if ((connName != null) && (connName.length > 0))
		{
			cons = new SpiritHL7ConnectionCfg[connName.length];
		}
		else
		{
			return cons;
		}

		for (int i = 0; i < cons.length; i++)
		{
			cons[i] = _mapHl7ConnCfgs.get(connName[i]);
		}
		return cons;
	}

	public SoapEndpoint getXdsRepositoryEndpoint(BrineZaConnectionCfg xdsSrcConnCfg,
	                boolean forceXds_b, boolean forceSecure, String wsdlProtocol, Element[] tokens)
	                throws Exception
	{
		XdsRepository xdsRepCfg = xdsSrcConnCfg.getXdsRepositoryDevice();

		String xdsRepositorySecureUrl = null;
		String xdsRepositoryUrl = null;
		// forceXds_b selects the WSDL URL pair instead of the plain pair; the secure and
		// non-secure URLs of the chosen pair are both read.
		if (forceXds_b)
		{
			xdsRepositorySecureUrl = xdsRepCfg.getXdsRepositoryWsdlSecureURLTranslated();
			xdsRepositoryUrl = xdsRepCfg.getXdsRepositoryWsdlURLTranslated();
		}
		else
		{
			xdsRepositorySecureUrl = xdsRepCfg.getXdsRepositorySecureURLTranslated();
			xdsRepositoryUrl = xdsRepCfg.getXdsRepositoryURLTranslated();
		}

		// The secure URL is used only when the source has all four keystore values and the caller
		// asks for security; for example, forceSecure true with a missing trusted password falls
		// back to the non-secure URL.
		String url =
		        isXdsSrcSecure(xdsSrcConnCfg) && forceSecure ? xdsRepositorySecureUrl
		                : xdsRepositoryUrl;

		// A null or empty chosen URL fails here instead of producing an endpoint with no address.
		if ((url == null) || (url.length() == 0))
		{
			throw new Exception(
			        "No endpoint found for '" + xdsRepCfg.getXdsDeviceName()
			                + "' secure " + forceSecure);
		}

		if (forceXds_b)
		{
			// Any protocol string other than exactly "SOAP 1.2 Protocol" gives a SOAP 1.1
			// endpoint, while a null string gives SOAP 1.2.
			if ((wsdlProtocol != null) && (!wsdlProtocol.equals("SOAP 1.2 Protocol")))
			{
				return new XdsB11Endpoint(url, tokens);
			}
			return new XdsB12Endpoint(url, tokens);
		}

		// Without forceXds_b, the tokens are not passed to the endpoint.
		return new XdsAEndpoint(url);

	}

	public SoapEndpoint getXdsRegistryEndpoint(BrineZaConnectionCfg xdsSrcConnCfg,
	                boolean forceXds_b, boolean forceSecure, String wsdlProtocol, Element[] tokens)
	                throws Exception
	{
		// Uses the same URL and class selection as getXdsRepositoryEndpoint, applied to the
		// registry device's URLs.
		XdsRegistry xdsRegCfg = xdsSrcConnCfg.getXdsRegistryDevice();

		String xdsRegistrySecureUrl = null;
		String xdsRegistryUrl = null;
		if (forceXds_b)
		{
			xdsRegistrySecureUrl = xdsRegCfg.getXdsRegistryWsdlSecureURLTranslated();
			xdsRegistryUrl = xdsRegCfg.getXdsRegistryWsdlURLTranslated();
		}
		else
		{
			xdsRegistrySecureUrl = xdsRegCfg.getXdsRegistrySecureURLTranslated();
			xdsRegistryUrl = xdsRegCfg.getXdsRegistryURLTranslated();
		}

		String url =
		        isXdsSrcSecure(xdsSrcConnCfg) && forceSecure ? xdsRegistrySecureUrl
		                : xdsRegistryUrl;

		if ((url == null) || (url.length() == 0))
			throw new Exception(
			        "No endpoint found for '" + xdsRegCfg.getXdsDeviceName()
			                + "' secure " + forceSecure);

		if (forceXds_b)
		{
			if ((wsdlProtocol != null) && (!wsdlProtocol.equals("SOAP 1.2 Protocol")))
			{
				return new XdsB11Endpoint(url, tokens);
			}

			return new XdsB12Endpoint(url, tokens);
		}
		
		return new XdsAEndpoint(url);
	}

	public SoapEndpoint getXdsRegistryUpdateEndpoint(BrineZaConnectionCfg xdsSrcConnCfg,
	                boolean forceSecure, Element[] tokens) throws Exception
	{
		XdsRegistry xdsRegCfg = xdsSrcConnCfg.getXdsRegistryDevice();

		// Unlike the two methods above, forceSecure alone picks the SSL URL here, without checking
		// the source keystores, and both branches build the 1.2 endpoint class.
		if (forceSecure)
		{
			return new XdsB12Endpoint(xdsRegCfg.getUpdateDocumentSetSSLUrl(), tokens);
		}

		return new XdsB12Endpoint(xdsRegCfg.getUpdateDocumentSetUrl(), tokens);
	}

	public SoapEndpoint getXdsRegistryDeleteEndpoint(BrineZaConnectionCfg xdsSrcConnCfg,
	                boolean forceSecure, Element[] tokens) throws Exception
	{
		XdsRegistry xdsRegCfg = xdsSrcConnCfg.getXdsRegistryDevice();

		// Same rule as the update endpoint, applied to the delete URLs.
		if (forceSecure)
		{
			return new XdsB12Endpoint(xdsRegCfg.getDeleteDocumentSetSSLUrl(), tokens);
		}

		return new XdsB12Endpoint(xdsRegCfg.getDeleteDocumentSetUrl(), tokens);
		
	}

	public XdsSource getXdrSource(String sourceDN) throws Exception
	{
		// A new manager is created on every call and the device is looked up by DN each time; this
		// class caches nothing for it.
		return new XdsSourceManager()
		           .getDeviceForDN(sourceDN);
	}

	public SoapEndpoint getXdrRecipientEndpoint(String registryDN, boolean forceSecure, Element[] tokens) throws Exception
	{
		XdsRegistry xdrRecipient = new XdsRegistryManager()
		                               .getDeviceForDN(registryDN);

		// forceSecure alone chooses between the secure and non-secure WSDL URLs of the registry
		// found by DN.
		if (forceSecure)
		{
			return new XdsB12Endpoint(xdrRecipient.getXdsRegistryWsdlSecureURLTranslated(), tokens);
		}
		else
		{
			return new XdsB12Endpoint(xdrRecipient.getXdsRegistryWsdlURLTranslated(), tokens);
		}
	}

	// secure only if both private and trusted keystores with passwords are configured
	public static boolean isXdsSrcSecure(BrineZaConnectionCfg cfg)
	{
		XdsSource src = cfg.getXdsSourceDevice();

		// Only null counts as missing, so a non-null but empty password still counts as
		// configured.
		if ((src.getXdsPrivateKeystoreBinary() != null)
		        && (src.getXdsPrivateKeystorePassword() != null)
		        && (src.getXdsTrustedKeystoreBinary() != null)
		        && (src.getXdsTrustedKeystorePassword() != null))
		{
			return true;
		}
		else
		{
			return false;
		}

	}
}
