/*
 * Turns keystore bytes into key and trust managers and installs a TLS context built from them as
 * the process-wide default. Callers build both arrays with getPrivateKeyManager and
 * getTrustedKeyManager, then pass them to setupSSL. Both builders share load, which tries JKS and
 * then PKCS12 on the same bytes. The singleton holds no state of its own; the effect lives in the
 * SSLContext and HttpsURLConnection defaults.
 */
package com.lanbelor.security.ssl;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sets the JVM-wide HTTPS keys and trust from keystores given as bytes (JKS or PKCS12): every
 * later HTTPS connection, SOAP requests included, shows the private key and trusts only the
 * trusted certificates.
 */
public class HttpsSocketSetup {
	private static final HttpsSocketSetup instance = new HttpsSocketSetup();

	public static HttpsSocketSetup getInstance() {
		return instance;
	}

	private HttpsSocketSetup() {
	}

	/**
	 * The same password both opens the store and unlocks its keys.
	 */
	public KeyManager[] getPrivateKeyManager(byte[] keystore, char[] password) throws Exception {
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(load(keystore, password), password);
		return factory.getKeyManagers();
	}

	public TrustManager[] getTrustedKeyManager(byte[] keystore, char[] password) throws Exception {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(load(keystore, password));
		return factory.getTrustManagers();
	}

	public boolean setupSSL(KeyManager[] keys, TrustManager[] trust) throws Exception {
		SSLContext context = SSLContext.getInstance("TLS");
		// A null random source selects the default SecureRandom.
		context.init(keys, trust, null);
		// Sets both defaults so that code reading SSLContext.getDefault() and newly created
		// HttpsURLConnection instances use the same context.
		SSLContext.setDefault(context);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		return true;
	}

	private KeyStore load(byte[] keystore, char[] password) throws Exception {
		// KeyStore.getInstance(File..) would guess the type; from bytes, try both.
		Exception failure = null;
		for (String type : new String[] { "JKS", "PKCS12" }) {
			try {
				KeyStore store = KeyStore.getInstance(type);
				// Each attempt reads a fresh stream over the same bytes, since a failed load may
				// have consumed the previous one.
				store.load(new ByteArrayInputStream(keystore), password);
				return store;
			} catch (Exception e) {
				failure = e;
			}
		}
		// When both types fail, the exception from the PKCS12 attempt is the one thrown.
		throw failure;
	}
}
