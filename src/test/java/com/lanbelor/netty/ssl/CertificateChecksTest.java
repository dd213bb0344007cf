/*
 * One @BeforeClass step issues certificates with keytool into a folder shared by every test,
 * writes two maps naming different trust stores and builds the trust manager of the first. Each
 * test hands checkClientTrusted a chain of the leaf certificate then its issuer and looks for the
 * expected refusal text.
 */
package com.lanbelor.netty.ssl;

import static com.lanbelor.netty.server.NettyTestSupport.keytool;
import static com.lanbelor.netty.server.NettyTestSupport.map;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.netty.server.NettyTestSupport;
import com.lanbelor.xds.codes.mapping.ProxyCodeMapper;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trust manager of ProxySSLContextFactory with its default checks, on client certificates
 * made by keytool: a CA-signed one passes; expired, wrong key usage and an issuer that is no CA
 * are refused.
 */
public class CertificateChecksTest {

	private static File dir;
	private static X509TrustManager trustManager;

	@BeforeClass
	public static void makeCertificates() throws Exception {
		dir = NettyTestSupport.tempDir();
		// bc:c marks ca as a certificate authority in its basic constraints; notca and leaf are
		// made without it.
		NettyTestSupport.selfSigned(dir, "ca", "bc:c");
		NettyTestSupport.selfSigned(dir, "notca");
		NettyTestSupport.selfSigned(dir, "leaf");
		// One request from the leaf key is signed four times, so the signed certificates share
		// that key and differ only in issuer, dates and key usage.
		keytool(dir, "-certreq", "-keystore", "leaf.p12", "-storepass", "secret", "-alias", "leaf", "-file", "leaf.csr");
		sign("ca", "good.cer", "-ext", "KU=digitalSignature,keyEncipherment");
		// Valid from 10 days ago for 2 days, so it ran out 8 days before the test.
		sign("ca", "expired.cer", "-startdate", "-10d", "-validity", "2");
		sign("ca", "wrongku.cer", "-ext", "KU=keyCertSign");
		sign("notca", "bynotca.cer");

		// Written before the first trustManager call, which looks a map up by name; the two maps
		// differ only in the trusted certificate.
		NettyTestSupport.useMaps(map("Ssl", "keyStoreFile", new File(dir, "leaf.p12"), "keyPwd", "secret", "trustStoreFile", new File(dir, "ca.cer"), "trustPwd", "secret"),
				map("SslNotCa", "keyStoreFile", new File(dir, "leaf.p12"), "keyPwd", "secret", "trustStoreFile", new File(dir, "notca.cer"), "trustPwd", "secret"));
		trustManager = trustManager("Ssl");
	}

	private static void sign(String issuer, String file, String... args) throws Exception {
		String[] cmd = { "-gencert", "-keystore", issuer + ".p12", "-storepass", "secret", "-alias", issuer, "-infile", "leaf.csr", "-outfile", file };
		String[] all = new String[cmd.length + args.length];
		System.arraycopy(cmd, 0, all, 0, cmd.length);
		System.arraycopy(args, 0, all, cmd.length, args.length);
		keytool(dir, all);
	}

	private static X509TrustManager trustManager(String map) throws Exception {
		ProxySSLContextFactory fac = new ProxySSLContextFactory(false, ProxyCodeMapper.getCodeMapper().getCodeMapNotNull(map));
		return (X509TrustManager) new ProxyTrustManagerFactory(fac).getTrustManagers()[0];
	}

	private static X509Certificate cert(String file) throws Exception {
		try (FileInputStream in = new FileInputStream(new File(dir, file))) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	private static void assertRefused(X509TrustManager tm, String expected, String... chain) throws Exception {
		X509Certificate[] certs = new X509Certificate[chain.length];
		for (int i = 0; i < chain.length; i++) {
			certs[i] = cert(chain[i]);
		}
		try {
			tm.checkClientTrusted(certs, "RSA");
			// fail throws an AssertionError, which the CertificateException catch does not take,
			// so an accepted chain fails the test.
			fail(chain[0] + " accepted");
		} catch (CertificateException e) {
			// The message doubles as the assertion text, so a refusal for another reason shows
			// why.
			assertTrue(e.getMessage(), e.getMessage().contains(expected));
		}
	}

	@Test
	public void caSignedCertificateIsTrusted() throws Exception {
		trustManager.checkClientTrusted(new X509Certificate[] { cert("good.cer"), cert("ca.cer") }, "RSA");
	}

	@Test
	public void expiredIsRefused() throws Exception {
		assertRefused(trustManager, "expired:", "expired.cer", "ca.cer");
	}

	@Test
	public void wrongKeyUsageIsRefused() throws Exception {
		assertRefused(trustManager, "keyUsage: key usage allows neither", "wrongku.cer", "ca.cer");
	}

	@Test
	public void issuerThatIsNoCaIsRefused() throws Exception {
		assertRefused(trustManager("SslNotCa"), "basicConstraints: issuer 'CN=notca' is no CA", "bynotca.cer", "notca.cer");
	}
}
