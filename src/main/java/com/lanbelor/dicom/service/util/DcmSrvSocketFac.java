/*
 * Builds client sockets to a remote application entity, either plain TCP or TLS through one shared
 * dcm4che SSLContextAdapter. initTLSConf must run before a TLS socket is requested, because it
 * loads the key store and trust store into that adapter and registers the handshake listeners.
 * createSocket then only asks the adapter for a socket factory. The alias lists filled while
 * loading feed the two text dump methods.
 */
package com.lanbelor.dicom.service.util;

import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.cfg.DcmSSLSettings;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

import org.dcm4che.util.HandshakeFailedEvent;
import org.dcm4che.util.HandshakeFailedListener;
import org.dcm4che.util.SSLContextAdapter;

/**
 * DcmSrvSocketFac creates plain or TLS sockets for the service
 */
public class DcmSrvSocketFac {
/*
 * The dcm4che SSLContextAdapter holding the key store, trust store
 * and handshake listeners used for TLS sockets.
 */	
	
        private SSLContextAdapter ssl = SSLContextAdapter.getInstance();
        /**
         * Loaded at most once per instance, since initTLSConf skips loading when this is already
         * set, so later calls with other settings keep the first store.
         */
        private KeyStore keyStore;
        private KeyStore trustStore;
        /**
         * Alias names read from each store, kept as Strings for the text dumps.
         */
        private ArrayList listTrustStore = new ArrayList();
        private ArrayList listKeyStore = new ArrayList();
        
        public void initTLSConf(DcmSSLSettings sslSettings) throws GeneralSecurityException, IOException, Exception{
            if(sslSettings==null)
                throw new Exception("DcmSrvSocketFac.initTLSConf DcmSSLSettings null, check config "+
                                    "! maybe CipherSuites configured but 'no_ssl' config");
            
            // Emptied on every call but refilled only in the branches that load a store, so after
            // a repeated call the lists are empty while the stores stay loaded.
            listTrustStore.clear();
            listKeyStore.clear();
            
            if(keyStore==null){
             keyStore = ssl.loadKeyStore(
                                         sslSettings.getKeyStoreURL(),
                                         sslSettings.getKeyStorePassword().toCharArray());
                // The key store password is reused as the password for the private key entries.
                ssl.setKey(keyStore,sslSettings.getKeyStorePassword().toCharArray());
                Enumeration en = keyStore.aliases();
                
                while(en.hasMoreElements()){
                   String s = en.nextElement().toString();
                   listKeyStore.add(s);
                }                
            }
            if(trustStore==null){
                  trustStore= ssl.loadKeyStore(
                                             sslSettings.getTrustStoreURL(),
                                             sslSettings.getTrustStorePassword().toCharArray());
                          // Aliases are collected before the store is handed to the adapter as its
                          // trust material.
                          Enumeration en = trustStore.aliases();
              while(en.hasMoreElements()){
                 String s = en.nextElement().toString();
                 listTrustStore.add(s);
              }                            
                          ssl.setTrust(trustStore);
            }
            // Both listeners only print to the console, and each call to this method adds one more
            // of each to the adapter.
            ssl.addHandshakeCompletedListener(new HandshakeCompletedListener(){
                 @Override
                 public void handshakeCompleted(HandshakeCompletedEvent arg0) {
                     System.out.println("handshakeCompleted !!!!!!!");
                 }
            });
            ssl.addHandshakeFailedListener (new HandshakeFailedListener(){
                public void handshakeFailed(HandshakeFailedEvent arg0) {
                    System.err.println("handshakeFailed !!!!!!! - " + arg0.getException().getMessage());
                    arg0.getException().printStackTrace();
                }
            });
                        
        }
        
        /**
         * aeData is dereferenced right after the log line, so a null argument fails with a
         * NullPointerException; the connection is opened immediately to the AE's host and port.
         */
        public Socket createSocket(AEDataBase aeData) throws Exception{
            System.out.println("DcmSrvSocketFac.createSocket :"+aeData);
            if(!aeData.isTLS()){
                System.out.println("DcmSrvSocketFac.createSocket .. is normal socket ...");
                return new Socket(aeData.getHostName(), aeData.getPort());
            }
            
            SocketFactory sf=null;
          
            System.out.println("DcmSrvSocketFac.createSocket .. is ssl socket ...");
            // The factory is limited to the cipher suites configured for this AE and uses the key
            // and trust material that initTLSConf set on the adapter.
            sf = ssl.getSocketFactory(aeData.getCipherSuites());
            ssl.setNeedClientAuth(false);
            return sf.createSocket(aeData.getHostName(),aeData.getPort());
        }
        
        
        public KeyStore getKeyStore() {
                return keyStore;
        }

        public KeyStore getTrustStore() {
                return trustStore;
        }

        public SSLContextAdapter getSsl() {
                return ssl;
        }
        
        
        /**
         * Returns a header line followed by one alias per line, each ending in CRLF; with no
         * aliases only the header comes back.
         */
        public String getListKeyStore(){
        String s = new String("--------------- ListKeyStore ---------------\r\n");
            for(int i=0;i<listKeyStore.size();i++){
                s+=listKeyStore.get(i).toString()+"\r\n";    
            }
            return s;
        }
        public String getListTrustStore(){
        String s = new String("--------------- ListTrustStore ---------------\r\n");
        for(int i=0;i<listTrustStore.size();i++){
                            s+=listTrustStore.get(i).toString()+"\r\n";    
                        }
        return s;
        }

}
