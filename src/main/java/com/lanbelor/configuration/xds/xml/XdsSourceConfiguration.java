/*
 * Parses an XML file once, at construction, for the paths and passwords of a private and a trusted
 * key store. The key store files are read from disk later, on each call of a byte getter.
 * isSSLPossible tells whether both paths are present, and the byte getters turn any read failure
 * into a ConfigurationException naming the path.
 */
package com.lanbelor.configuration.xds.xml;

import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An XDS source configured in an XML file instead of LDAP: the key stores it shows for TLS.
 *
 * <pre>
 * &lt;xdsSource&gt;
 *   &lt;privateCertificate password="..."&gt;path of the private key store&lt;/privateCertificate&gt;
 *   &lt;trustedCertificate password="..."&gt;path of the trusted key store&lt;/trustedCertificate&gt;
 * &lt;/xdsSource&gt;
 * </pre>
 */
public class XdsSourceConfiguration {

	private String privateCertificate = null;
	private String privateCertificatePassword = null;
	private String trustedCertificate = null;
	private String trustedCertificatePassword = null;

	public XdsSourceConfiguration( File file ) throws ConfigurationException {
		try {
			Element root = new XmlReader().read( file ).getDocumentElement();
			// first() searches all descendants, not just direct children, and takes the first
			// match in document order, so a nested element of the same name also counts.
			Element store = first( root, "privateCertificate" );
			if( store != null ) {
				// Surrounding whitespace of the path is dropped; a whitespace-only path becomes an
				// empty string, which isSSLPossible treats as absent.
				privateCertificate = store.getTextContent().trim();
				privateCertificatePassword = store.getAttribute( "password" );
			}
			store = first( root, "trustedCertificate" );
			if( store != null ) {
				trustedCertificate = store.getTextContent().trim();
				trustedCertificatePassword = store.getAttribute( "password" );
			}
		} catch( Exception e ) {
			throw new ConfigurationException( "XDS source configuration " + file + " not readable: " + e.getMessage() );
		}
	}

	private static Element first( Element root, String name ) {
		NodeList list = root.getElementsByTagName( name );
		return list.getLength() == 0 ? null : (Element) list.item( 0 );
	}

	/**
	 * Whether both key stores are named.
	 */
	public boolean isSSLPossible() {
		return privateCertificate != null && privateCertificate.length() > 0 && trustedCertificate != null && trustedCertificate.length() > 0;
	}

	public byte[] getPrivateCertificate() throws ConfigurationException {
		return read( privateCertificate );
	}

	public String getPrivateCertificatePassword() {
		return privateCertificatePassword;
	}

	public byte[] getTrustedCertificate() throws ConfigurationException {
		return read( trustedCertificate );
	}

	public String getTrustedCertificatePassword() {
		return trustedCertificatePassword;
	}

	private static byte[] read( String path ) throws ConfigurationException {
		try {
			// Reads the whole file into memory on every call; nothing is cached.
			return Files.readAllBytes( new File( path ).toPath() );
		} catch( IOException e ) {
			throw new ConfigurationException( "Key store " + path + " not readable: " + e.getMessage() );
		}
	}
}
