package com.lanbelor.xds.ssl;

import com.lanbelor.configuration.xds.dataobjects.base.XdsClientDevice;
import com.lanbelor.security.ssl.HttpsSocketSetup;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * 
 * <p>
 * Title: SPIRIT XDS SSL Socket Setup
 * </p>
 * <p>
 * Description: This class acts as a wrapper for the generic HTTPS Socket Setup,
 * providing methods to setup a valid SSL Socket connection by reading the
 * parameters via the XDS Client Device description.
 * </p>
 * 
 *
 */
public class XdsSSLSocketSetup
{
   private static XdsSSLSocketSetup instance = null;

   /**
    * Lazily creates the shared instance. If the constructor throws, the stack trace is printed and
    * null is returned, so a later call tries again.
    */
   public static XdsSSLSocketSetup getInstance()
   {
      if (instance == null)
      {
         synchronized (XdsSSLSocketSetup.class)
         {
            if (instance == null)
            {
               try
               {
                  instance = new XdsSSLSocketSetup();
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
            }
         }
      }
      return instance;
   }

   /**
    * Private constructor for weak create.
    */
   private XdsSSLSocketSetup()
   {
      // Nothing to do.
   }

   /**
    * Setup HTTPS SSL parameters for a valid HTTPS connection.
    *
    * @return true, if setting up SSL was successful.
    * @throws Exception 
    */
   public boolean setupSSL(XdsClientDevice device) throws Exception
   {
      // Devices that cannot do secure connections get false without any keystore being read.
      if (!device.isSecurePossible())
      {
         return false;
      }

      System.out.println("Try to setup SSL for " + device.getXdsDeviceName());
      // Both managers are built before HttpsSocketSetup.setupSSL runs, so a failure reading either
      // keystore throws before any SSL state is set. The return value is whatever HttpsSocketSetup
      // reports.
      KeyManager[] km = this.getPrivateKeyManager(device);
      TrustManager[] tm = this.getTrustedKeyManager(device);

      return HttpsSocketSetup.getInstance().setupSSL(km, tm);
   }

   /**
    * Get the Private KeyManager for the XDS Client Application.<br>
    * The keys are read from the XDS Device description.
    * 
    * @param device
    *           The XDS Device to be used.
    * @return The configured KeyManager.
    * @throws Exception
    */
   private KeyManager[] getPrivateKeyManager(XdsClientDevice device) throws Exception
   {
      // A null keystore password throws NullPointerException here instead of reaching
      // HttpsSocketSetup.
      return HttpsSocketSetup.getInstance().getPrivateKeyManager(device.getXdsPrivateKeystoreBinary(),
            device.getXdsPrivateKeystorePassword().toCharArray());
   }

   /**
    * Get the trusted TrustManager for the XDS Client Application.<br>
    * The trusted certificates are read from the XDS Device description.
    * 
    * @param device
    *           The XDS Device to be used.
    * @return The configured TrustManager.
    * @throws Exception
    */
   private TrustManager[] getTrustedKeyManager(XdsClientDevice device) throws Exception
   {
      // Same rule as the private keystore: a null password throws NullPointerException.
      return HttpsSocketSetup.getInstance().getTrustedKeyManager(device.getXdsTrustedKeystoreBinary(),
            device.getXdsTrustedKeystorePassword().toCharArray());
   }
}
