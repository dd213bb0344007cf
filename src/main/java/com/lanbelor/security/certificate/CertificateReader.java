/*
 * Loads a file or stream into a KeyStore by trying the key store formats in turn and then parsing
 * certificates. Both routes end in a loaded KeyStore. When nothing fits, the first key store error
 * becomes the cause of the exception.
 */
package com.lanbelor.security.certificate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

/**
 * Reads a key store of unknown type (JKS, PKCS12, JCEKS) or a file of X.509 certificates (DER or
 * PEM); certificates are returned as the trusted entries "cert0", "cert1", ... of a new store.
 */
public class CertificateReader {

	public KeyStore readUnknownCertificate(File file, char[] pwd) throws Exception {
		// try-with-resources closes the file; the stream overload leaves closing to its caller.
		try (InputStream in = new FileInputStream(file)) {
			return readUnknownCertificate(in, pwd);
		} catch (Exception e) {
			// Every failure, including a missing file, is rewrapped with the absolute path placed
			// before the original message.
			throw new Exception("unable to read '" + file.getAbsolutePath() + "' :" + e.getMessage(), e);
		}
	}

	public KeyStore readUnknownCertificate(InputStream in, char[] pwd) throws Exception {
		// The data is buffered once because a stream cannot be rewound, and each attempt below
		// needs to start from the beginning.
		byte[] data = in.readAllBytes();
		Exception first = null;
		for (String type : new String[] { "JKS", "PKCS12", "JCEKS" }) {
			try {
				KeyStore ks = KeyStore.getInstance(type);
				ks.load(new ByteArrayInputStream(data), pwd);
				return ks;
			} catch (Exception e) {
				// Only the first error is kept, which is always the JKS attempt's; it is the cause
				// reported when everything fails.
				if (first == null) {
					first = e;
				}
			}
		}
		try {
			Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data));
			// An empty result counts as a failure and falls through to the final exception.
			if (!certs.isEmpty()) {
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				// load(null, pwd) initializes an empty store; entries cannot be set on a store
				// that has not been loaded.
				ks.load(null, pwd);
				int i = 0;
				for (Certificate c : certs) {
					ks.setCertificateEntry("cert" + i++, c);
				}
				return ks;
			}
		} catch (Exception e) {
			// neither a key store nor certificates: report the key store error
		}
		throw new Exception("neither a JKS, PKCS12 or JCEKS key store nor X.509 certificates", first);
	}
}
