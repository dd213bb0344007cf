/*
 * Builds an SSLContext for one side of a proxy connection from entries of a CodeMap, read through
 * CMUtil. The constructor resolves algorithm and protocol, decrypts the key and trust store
 * passwords with decryptPwd, and loads both stores. It then initialises the context with local key
 * managers and with trust managers from ProxyTrustManagerFactory, and last reads optional CRL
 * files. Callers take the context, the client-auth and renegotiation flags and the CRLs through
 * getters. setEnabledCiphersAndProtocols narrows an SSLEngine to the configured suites and
 * protocols. The flags are only stored and exposed here, never applied to an engine.
 */
package com.lanbelor.netty.ssl;

import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.certificate.CertificateValidator2;
import com.lanbelor.xds.codes.mapping.CMUtil;
import com.lanbelor.xds.codes.mapping.CodeMap;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.X509CRL;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.apache.log4j.Logger;

public class ProxySSLContextFactory
{

    private static Logger logger = Logger.getLogger(ProxySSLContextFactory.class);

    private  String protocol = "TLS";
    private  SSLContext context;
    private String algorithm = null;

    private KeyStore keyStore,trustStore;

    private  boolean needClientAuth = true;
    private  boolean wantClientAuth = true;
    private  boolean enableRenegotiation = true;
    private  CodeMap cfgMap = null;
    private  boolean isClientMode = false;
    private X509CRL[] crlFiles=null;

    public ProxySSLContextFactory(boolean isClientMode, CodeMap cfgMap) throws Exception
    {

        this.isClientMode = isClientMode;
        this.cfgMap = cfgMap;

        // Without an "algorithm" entry the JVM's default KeyManagerFactory algorithm is used; the
        // same name serves both factories below.
        if (CMUtil.getCIValue(cfgMap, "algorithm", null) == null)
        {
            algorithm = KeyManagerFactory.getDefaultAlgorithm();
        }
        else
        {
            algorithm = CMUtil.getCIValue(cfgMap, "algorithm", null);
        }

        // protocol stays "TLS" unless configured; it names the SSLContext instance.
        if (CMUtil.getCIValue(cfgMap, "protocol", null) != null)
        {
            protocol = CMUtil.getCIValue(cfgMap, "protocol", null);
        }

        String keyStoreFile = CMUtil.getCINotNull(cfgMap, "keyStoreFile");
        // Passwords may be stored plain or in the decrypt[...] form handled by decryptPwd.
        String keyPwd =decryptPwd(CMUtil.getCINotNull(cfgMap, "keyPwd"));
        String trustStoreFile = CMUtil.getCINotNull(cfgMap, "trustStoreFile");
        String trustPwd =decryptPwd(CMUtil.getCINotNull(cfgMap, "trustPwd"));

        // Defaults: client auth is required rather than merely wanted, and renegotiation is off.
        needClientAuth = CMUtil.getCIValueBool(cfgMap, "needClientAuth", true);
        wantClientAuth = CMUtil.getCIValueBool(cfgMap, "wantClientAuth", false);
        enableRenegotiation = CMUtil.getCIValueBool(cfgMap, "enableRenegotiation", false);


        if(logger.isTraceEnabled()) logger.trace("init isClientMode '"+isClientMode+"'\n\t\t"+cfgMap);


         // The flag only produces this warning here; nothing in this class passes it to an engine.
         if (enableRenegotiation) {
            logger.warn("Renegotiation is enabled: \n\n" +
                    "Renegotiation security issue 'http://cve.mitre.org/cgi-bin/cvename.cgi?name=CVE-2009-3555\">CVE-2009-3555\"'\n" +
                    "The TLS protocol, and the SSL protocol 3.0 and possibly earlier, as used in Microsoft Internet Information Services (IIS) 7.0,\n"+
                    "mod_ssl in the Apache HTTP Server 2.2.14 and earlier, OpenSSL before 0.9.8l, GnuTLS 2.8.5 and earlier, Mozilla Network Security Services (NSS) 3.12.4 and earlier,\n"+
                    "multiple Cisco products, and other products does not properly associate renegotiation handshakes with an existing connection,\n"+
                    "which allows man-in-the-middle attackers to insert data into HTTPS sessions, and possibly other types of sessions protected by TLS or SSL, \n"+
                    "by sending an unauthenticated request that is processed retroactively by a server in a post-renegotiation context, related to a \"plaintext injection\" attack, aka the \"Project Mogul\" issue.\n");
        }


        // Both stores go through readUnknownCertificate with their decrypted passwords as char
        // arrays.
        keyStore =
                    (new CertificateReader()).readUnknownCertificate(new File(keyStoreFile), keyPwd.toCharArray());
        trustStore =new CertificateReader().readUnknownCertificate(new File(trustStoreFile), trustPwd.toCharArray());


        logger.debug("init - KeyManagerFactory init keyStore");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
        // KeyManagerFactory uses this password to recover the private keys as well, so it must
        // match the key entries' password.
        kmf.init(keyStore, keyPwd.toCharArray());

        logger.debug("init - KeyManagerFactory init trustStore");
        KeyManagerFactory tmf = KeyManagerFactory.getInstance(algorithm);
        tmf.init(trustStore, trustPwd.toCharArray());

        logger.debug("init - SSLContext init with protocol :"+protocol);

        context = SSLContext.getInstance(protocol);
        // Trust managers come from ProxyTrustManagerFactory, which receives this factory while
        // crlFiles is still null, since the CRLs are read only below. A null SecureRandom makes
        // JSSE use its default source.
        context.init(kmf.getKeyManagers(), new ProxyTrustManagerFactory(this).getTrustManagers(), null);

        
        // A configured but missing CRL directory aborts construction; without the entry, crlFiles
        // stays null.
        String crlDir = CMUtil.getCIValue(cfgMap, "crlDir", null);
        logger.debug("init - CRLDir :"+crlDir);
        if (crlDir!=null) {
            File f = new File(crlDir);
            if (f.exists()==false) throw new Exception("CRLDir does NOT exists :"+f.getAbsolutePath());

            crlFiles=CertificateValidator2.readCRLFiles(f);
        }
    }

    // decrypts "decrypt[<algorithm>:<hex>]" values, other values are returned unchanged
     public static String decryptPwd(String secret) throws Exception
    {
        String algorithm = null;

        // E.g. "decrypt[AES:0a1b]" yields algorithm "AES" and hex text "0a1b"; a value lacking the
        // closing "]" or the ":" throws, and a null secret fails at startsWith.
        if (secret.startsWith("decrypt["))
        {
            secret = secret.substring("decrypt[".length());

            if (!secret.endsWith("]")) throw new Exception("no ']' end marker found after encrypted pwd");
            secret = secret.substring(0, secret.length() - 1); // strip trailing ']'

            int i = secret.indexOf(":");
            if (i == -1) throw new Exception("no ':' delim found between algorithm and encrypted pwd");

            algorithm = secret.substring(0, i);
            secret = secret.substring(i + 1);
            logger.debug("decryptPwd - 'decrypt[' marker FOUND - decrypt pwd using algorithm :" + algorithm + ", secret :....... :)");

            SecretKeySpec key;
            // The key is the default-charset bytes of a fixed string literal, so every encrypted
            // password must have been made with that same key and an algorithm that accepts its
            // length.
            key = new SecretKeySpec("<SECRET_KEY>".getBytes(), algorithm);

            // The hex is parsed as a signed BigInteger, whose toByteArray drops leading zero bytes
            // and adds a 0x00 byte when the top bit is set, e.g. "80" gives the two bytes 00 80.
            byte[] encoding = new BigInteger(secret, 16).toByteArray();

            // With a bare algorithm name the provider picks its default mode and padding; the
            // plaintext is decoded with the platform default charset.
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(encoding));

        }
        else
        {
            logger.debug("decryptPwd - 'decrypt[' marker NOT found - return received secret :....... :)");
            return secret;
        }
    }

    /**
     * Supported suites and protocols are listed only at trace level. Each config value is split on
     * "," without trimming, so "A, B" passes " B" with a leading space, and the engine rejects
     * unsupported names with IllegalArgumentException. An absent entry leaves the engine's
     * defaults.
     */
    public void setEnabledCiphersAndProtocols(SSLEngine engine) throws Exception {
        String what = isClientMode ? "client":"server";

        if (logger.isTraceEnabled()) {
            String[] ciphers = engine.getSupportedCipherSuites();
            for (int i=0;i<ciphers.length;i++) logger.trace("setEnabledCiphersAndProtocols for "+what+" - SupportedCipherSuite :"+ciphers[i]);

            String[] prots = engine.getSupportedProtocols();
            for (int i=0;i<prots.length;i++) logger.trace("setEnabledCiphersAndProtocols for "+what+" - SupportedProtocol :"+prots[i]);
        }
        
        String supportedCipherSuite = CMUtil.getCIValue(getCfgMap(), "enabledCipherSuites", null);
        if (supportedCipherSuite!=null) {
            logger.debug("setEnabledCiphersAndProtocols for "+what+" - setEnabledCipherSuites :"+supportedCipherSuite);
            engine.setEnabledCipherSuites(supportedCipherSuite.split(","));
        }
        
        String enabledProtocols = CMUtil.getCIValue(getCfgMap(), "enabledProtocols", null);
        if (enabledProtocols!=null) {
            logger.debug("setEnabledCiphersAndProtocols for "+what+" - setEnabledProtocols :"+enabledProtocols);
            engine.setEnabledProtocols(enabledProtocols.split(","));
        }
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public KeyStore getTrustStore() {
        return trustStore;
    }
    
    /**
     * Returns the context built in the constructor; no method here replaces it.
     */
    public SSLContext getContext() {
        return context;
    }


    public String getProtocol() {
        return protocol;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isNeedClientAuth() {
        return needClientAuth;
    }

    public boolean isWantClientAuth() {
        return wantClientAuth;
    }

    public boolean isEnableRenegotiation() {
        return enableRenegotiation;
    }


    public CodeMap getCfgMap() {
        return cfgMap;
    }

    public boolean isClientMode() {
        return isClientMode;
    }

    /**
     * Changes only the client/server label in setEnabledCiphersAndProtocols logging; the context
     * was already built with the earlier value.
     */
    public void setClientMode(boolean isClientMode) {
        this.isClientMode = isClientMode;
    }

    /**
     * Null when no crlDir entry is configured.
     */
    public X509CRL[] getCrlFiles() {
        return crlFiles;
    }


    
}
