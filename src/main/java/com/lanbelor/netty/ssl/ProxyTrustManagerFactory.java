/*
 * Gives the TLS layer one X509TrustManager whose client and server checks run a configurable set
 * of certificate validations. Each check builds a fresh CertificateValidator2, hands it the peer
 * chain, and uses every certificate in the shared ProxySSLContextFactory's trust store as trust
 * anchors via getAcceptedIssuers. flagValidator reads switches from the factory's configuration
 * map and enables the matching checks, then validateAll runs them, and any exception comes out as
 * CertificateException. Both engineInit variants ignore their arguments, so the trust store,
 * configuration and CRLs come only from the factory passed to the constructor.
 */
package com.lanbelor.netty.ssl;

import com.lanbelor.security.certificate.CertificateValidator2;
import com.lanbelor.xds.codes.mapping.CMUtil;
import com.lanbelor.xds.codes.mapping.CodeMap;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

public class ProxyTrustManagerFactory extends TrustManagerFactorySpi
{

	private Logger log = Logger.getLogger(ProxyTrustManagerFactory.class);

	/**
	 * Source of the trust store, configuration map and CRL files; it is read again on every check
	 * rather than cached here.
	 */
	private ProxySSLContextFactory sslFac = null;

	/**
	 * Every method dereferences sslFac, so a null factory makes each check fail with a wrapped
	 * NullPointerException.
	 */
	ProxyTrustManagerFactory(ProxySSLContextFactory sslFac)
	{
		this.sslFac = sslFac;
	}

	/**
	 * One shared instance serves every handshake; it keeps no per-call state because each check
	 * creates its own validator, so concurrent checks do not share validation setup.
	 */
	private TrustManager TrustManager = new X509TrustManager()
	{

		public X509Certificate[] getAcceptedIssuers()
		{
			long start = System.currentTimeMillis();

			log.trace("getAcceptedIssuers - is called");

			try
			{
				// The trust store is fetched on each call, so the anchors always reflect whatever
				// the factory returns at that moment.
				KeyStore trustStore = sslFac.getTrustStore();

				Enumeration<String> en = trustStore.aliases();
				ArrayList<X509Certificate> issuers = new ArrayList<X509Certificate>();
				// Every alias is added, whatever its entry type; a certificate that is not X509
				// raises ClassCastException, which the catch below wraps.
				while (en.hasMoreElements())
				{
					String alias = en.nextElement();

					log.debug("getAcceptedIssuers - add certificate for alias '" + alias + "'");

					issuers.add((X509Certificate) trustStore.getCertificate(alias));
				}

				if (log.isDebugEnabled())
				{
					log.debug("getAcceptedIssuers - return '" + issuers.size() + "' X509Certificates - done in:" + (System.currentTimeMillis() - start));
				}

				// An empty trust store yields an empty array, leaving the validator with no
				// anchors.
				return issuers.toArray(new X509Certificate[issuers.size()]);
			}
			catch (Exception e)
			{
				// X509TrustManager.getAcceptedIssuers declares no checked exception, so failures
				// such as a null trust store are rethrown unchecked; inside the check methods this
				// is caught again and becomes CertificateException.
				throw new IllegalArgumentException(e);
			}
		}

		public void checkClientTrusted(java.security.cert.X509Certificate certificates[], String authType) throws java.security.cert.CertificateException
		{
			// Checked before the try so this message reaches the caller directly instead of being
			// wrapped as a cause.
			if (certificates == null || certificates.length == 0)
			{
				throw new java.security.cert.CertificateException("ProxyTrustManagerFactory received empty X509Certificate[] for checkClientTrusted");
			}

			try
			{
				long start = System.currentTimeMillis();

				log.debug("checkClientTrusted - " + authType + ", X509Certificate[].size :" + certificates.length);
				log.trace("checkClientTrusted - create a new CertificateValidator and flag configuration");

				// A new validator per handshake; anchors are rebuilt from the trust store each
				// time by calling getAcceptedIssuers.
				CertificateValidator2 cr = new CertificateValidator2();
				cr.setCertificate(certificates);
				cr.setTrustAnchors(getAcceptedIssuers());

				// When the key is absent the default true applies, so the client-certificate check
				// is on unless configured off.
				if (CMUtil.getCIValueBool(sslFac.getCfgMap(), "checkClientCertificate", true))
				{
					log.debug("checkClientTrusted - flagValidator for 'Client' - checkClientCertificate == TRUE");
					cr.checkIsClientCertificate();
				}
				else
				{
					log.debug("checkClientTrusted - flagValidator for 'Client' - checkClientCertificate == FALSE");
				}

				// The role-specific check above is configured first; flagValidator then adds the
				// checks shared by both roles, plus CRLs.
				flagValidator("Client", cr);

				// Defaults to false; when on, each chain element is logged in full at info level,
				// e.g. a three-certificate chain gives entries [0], [1] and [2].
				if (CMUtil.getCIValueBool(sslFac.getCfgMap(), "logCert", false))
				{
					for (int i = 0; i < certificates.length; i++)
					{
						log.info("checkClientTrusted -  X509Certificate [" + i + "]:\n\n" + certificates[i].toString() + "\n\n");
					}
				}

				log.debug("checkClientTrusted - call CertificateValidator.validateAll");

				// Called last, after all checks and CRLs have been configured on cr.
				cr.validateAll();

				if (log.isDebugEnabled())
				{
					log.debug("checkClientTrusted - X509Certificate is valid - done in :" + (System.currentTimeMillis() - start));
				}
			}
			catch (Exception e)
			{
				// Any failure, including validator errors and the IllegalArgumentException from
				// getAcceptedIssuers, becomes CertificateException, which JSSE treats as rejecting
				// the peer and failing the handshake.
				throw new java.security.cert.CertificateException(e);
			}
		}

		// Same flow as checkClientTrusted, but driven by the checkServerCertificate key and
		// checkIsServerCertificate.
		public void checkServerTrusted(java.security.cert.X509Certificate certificates[], String authType) throws java.security.cert.CertificateException
		{
			if (certificates == null || certificates.length == 0)
			{
				throw new java.security.cert.CertificateException("ProxyTrustManagerFactory received empty X509Certificate[] for checkServerTrusted");
			}

			// Unlike the client path, the timer starts outside the try, after the empty-chain
			// check.
			long start = System.currentTimeMillis();

			log.trace("checkServerTrusted - " + authType + ", X509Certificate[].size :" + certificates.length);

			try
			{
				log.debug("checkServerTrusted - create a new CertificateValidator and flag configuration");

				CertificateValidator2 cr = new CertificateValidator2();
				cr.setCertificate(certificates);
				cr.setTrustAnchors(getAcceptedIssuers());

				if (CMUtil.getCIValueBool(sslFac.getCfgMap(), "checkServerCertificate", true))
				{
					log.debug("checkServerTrusted - flagValidator for 'Server' - checkServerCertificate == TRUE");
					cr.checkIsServerCertificate();
				}
				else
				{
					log.debug("checkServerTrusted - flagValidator for 'Server' - checkServerCertificate == FALSE");
				}

				flagValidator("Server", cr);

				if (CMUtil.getCIValueBool(sslFac.getCfgMap(), "logCert", false))
				{
					for (int i = 0; i < certificates.length; i++)
					{
						log.info("checkServerTrusted - X509Certificate [" + i + "]:\n\n" + certificates[i].toString() + "\n\n");
					}
				}

				log.debug("checkServerTrusted - call CertificateValidator.validateAll");

				cr.validateAll();

				if (log.isDebugEnabled())
				{
					log.debug("checkServerTrusted - X509Certificate is valid - done in :" + (System.currentTimeMillis() - start));
				}
			}
			catch (Exception e)
			{
				throw new java.security.cert.CertificateException(e);
			}
		}
	};

	/**
	 * Returns a new one-element array on each call, always wrapping the same shared trust manager.
	 */
	public TrustManager[] getTrustManagers()
	{
		log.trace("getTrustManagers ....");

		return new TrustManager[]
		{ TrustManager };
	}

	/**
	 * Applies the role-independent configuration: checkBasicConstraints, checkExtendedKeyUsage,
	 * checkKeyUsage, checkCertificateExpired and checkCertificatePath default to true, the
	 * eighteen other boolean keys default to false, and two string keys plus the factory's CRL
	 * files add further settings. serverOrClient is used only in log text. Each key is looked up
	 * separately, so a missing key simply takes its default.
	 */
	private void flagValidator(String serverOrClient, CertificateValidator2 cr) throws NullPointerException, Exception
	{
		CodeMap cm = sslFac.getCfgMap();

		// Each boolean block follows the same pattern: read the key with its default, call the
		// matching validator method when true, otherwise only log.
		if (CMUtil.getCIValueBool(cm, "checkBasicConstraints", true))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkBasicConstraints == TRUE");
			cr.checkBasicConstraints();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkBasicConstraints == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkExtendedKeyUsage", true))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkExtendedKeyUsage == TRUE");
			cr.checkForExtendedKeyUsage();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkExtendedKeyUsage == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkKeyUsage", true))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkKeyUsage == TRUE");
			cr.checkForKeyUsage();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkKeyUsage == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkCertificateExpired", true))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkCertificateExpired == TRUE");
			cr.checkIfCertificateIsExpired();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkCertificateExpired == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkCertificatePath", true))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkCertificatePath == TRUE");
			cr.doCheckCertificatePath();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkCertificatePath == FALSE");
		}

		// From here on every boolean key defaults to false, so these checks run only when
		// explicitly enabled.
		if (CMUtil.getCIValueBool(cm, "checkCRLSign", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkCRLSign == TRUE");
			cr.checkcRLSign();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkCRLSign == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkEmailProtection", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkEmailProtection == TRUE");
			cr.checkEmailProtection();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkEmailProtection == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkCanDoDigitalSignature", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkCanDoDigitalSignature == TRUE");
			cr.checkIfCanDoDigitalSignature_();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkCanDoDigitalSignature == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkIsCa", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkIsCa == TRUE");
			cr.checkIfIsCa();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkIsCa == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkIsKeyAgreement", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkIsKeyAgreement == TRUE");
			cr.checkIfIsKeyAgreement();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkIsKeyAgreement == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkNonRepudiation", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkNonRepudiation == TRUE");
			cr.checkIfnonRepudiation();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkNonRepudiation == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkIPSecEndSystem", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkIPSecEndSystem == TRUE");
			cr.checkIPSecEndSystem();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkIPSecEndSystem == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkIPSecTunnel", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkIPSecTunnel == TRUE");
			cr.checkIPSecTunnel();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkIPSecTunnel == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkIPSecUserClient", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkIPSecUserClient == TRUE");
			cr.checkIpSecUserClient();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkIPSecUserClient == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkCodeSigning", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkCodeSigning == TRUE");
			cr.checkIsCodeSigning();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkCodeSigning == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkDataEncipherment", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkDataEncipherment == TRUE");
			cr.checkIsdataEncipherment();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkDataEncipherment == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkDecipherOnly", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkDecipherOnly == TRUE");
			cr.checkisDecipherOnly();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkDecipherOnly == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkEncipherOnly", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkEncipherOnly == TRUE");
			cr.checkisEncipherOnly();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkEncipherOnly == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkKeyCertSigning", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkKeyCertSigning == TRUE");
			cr.checkisKeyCertSigning();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkKeyCertSigning == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkOCSPSigning", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkOCSPSigning == TRUE");
			cr.checkOCSPSigning();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkOCSPSigning == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkRevocation", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkRevocation == TRUE");
			cr.checkRevocation();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkRevocation == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkTimeStamping", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkTimeStamping == TRUE");
			cr.checkTimeStamping();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkTimeStamping == FALSE");
		}

		if (CMUtil.getCIValueBool(cm, "checkVersion", false))
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkVersion == TRUE");
			cr.checkVersion();
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkVersion == FALSE");
		}

		// A string key rather than a flag: absent gives null and skips the check, any present
		// value is passed to the validator unchanged.
		String algOid = CMUtil.getCIValue(cm, "checkSigAlgOid", null);
		if (algOid != null)
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkSigAlgOid == TRUE :" + algOid);
			cr.checkSigAlgOid(algOid);
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkSigAlgOid == FALSE");
		}

		String checkNetscapeExtension = CMUtil.getCIValue(cm, "checkNetscapeExtension", null);
		if (checkNetscapeExtension != null)
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkNetscapeExtension == TRUE :" + checkNetscapeExtension);
			// The value is split on commas with no trimming, so "a,b" gives ["a","b"] while "a, b"
			// gives ["a"," b"].
			cr.checkNetscapeExtension(checkNetscapeExtension.split(","));
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - checkNetscapeExtension == FALSE");
		}

		// CRLs are attached only when the factory supplies them; with none, cr gets no CRLs from
		// here.
		if (sslFac.getCrlFiles() != null)
		{
			log.debug("flagValidator for '" + serverOrClient + "' - crlDir NOT null setCRLS");
			cr.setCRLS(sslFac.getCrlFiles());
		}
		else
		{
			log.debug("flagValidator for '" + serverOrClient + "' - crlDir IS null do NOT setCRLS");
		}

	}

	/**
	 * JCA entry point for TrustManagerFactory.getTrustManagers; delegates so both paths return the
	 * same shared instance.
	 */
	@Override
	protected TrustManager[] engineGetTrustManagers()
	{
		return getTrustManagers();
	}

	/**
	 * The supplied keystore is ignored; trust anchors always come from sslFac.getTrustStore().
	 */
	@Override
	protected void engineInit(KeyStore keystore) throws KeyStoreException
	{
		log.trace("engineInit ....");
	}

	/**
	 * The parameters are ignored as well; initialisation has no effect on which certificates are
	 * accepted.
	 */
	@Override
	protected void engineInit(ManagerFactoryParameters managerFactoryParameters) throws InvalidAlgorithmParameterException
	{
		log.trace("engineInit ....");
	}

}
