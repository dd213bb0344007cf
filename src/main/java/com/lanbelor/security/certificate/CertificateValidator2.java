/*
 * Checks stored by the check* methods are lambdas that read chain, anchors, CRLs and purpose only
 * when validateAll runs. Setters and check* calls may therefore come in any order before it.
 * validateAll first requires a non-empty chain. A failure text from a check is collected, while an
 * exception thrown inside a check stops validation at once. The role checks also record a purpose
 * that checkForExtendedKeyUsage then requires.
 */
package com.lanbelor.security.certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Validates a certificate chain (end certificate first). Each check* method enables one check;
 * validateAll runs the enabled checks and throws naming every check that failed. Checks of usage
 * and purpose look at the end certificate.
 */
public class CertificateValidator2 {

	private static final String SERVER_AUTH = "1.3.6.1.5.5.7.3.1";
	private static final String CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";
	private static final String ANY_EKU = "2.5.29.37.0";
	private static final String NETSCAPE_CERT_TYPE = "2.16.840.1.113730.1.1";
	/**
	 * A type's index here is its bit number in the Netscape extension, counted from the most
	 * significant bit of the first byte: sslClient is bit 0 with mask 0x80, and sslServer is bit 1
	 * with mask 0x40.
	 */
	private static final List<String> NETSCAPE_TYPES = Arrays.asList("sslClient", "sslServer", "smime", "objectSigning", "reserved", "sslCA", "smimeCA", "objectSigningCA");
	/**
	 * Indexes into the boolean array from X509Certificate.getKeyUsage, which follows the bit order
	 * of the X.509 KeyUsage extension.
	 */
	private static final int DIGITAL_SIGNATURE = 0, NON_REPUDIATION = 1, KEY_ENCIPHERMENT = 2, DATA_ENCIPHERMENT = 3, KEY_AGREEMENT = 4, KEY_CERT_SIGN = 5, CRL_SIGN = 6, ENCIPHER_ONLY = 7, DECIPHER_ONLY = 8;

	/** returns null when the chain passes, else why not */
	private interface Check {
		String failure() throws Exception;
	}

	private X509Certificate[] chain = null;
	/**
	 * Empty by default; the certificatePath check then reports that there are no trust anchors,
	 * and findIssuer searches only the chain.
	 */
	private X509Certificate[] anchors = new X509Certificate[0];
	private X509CRL[] crls = null;
	/** the extended key usage the end certificate's role needs, set by checkIsClient/ServerCertificate */
	private String purpose = null;
	/**
	 * Keyed by check name. Calling the same check* again replaces its lambda but keeps its first
	 * position, so each check runs at most once, in the order it was first enabled.
	 */
	private LinkedHashMap<String, Check> checks = new LinkedHashMap<String, Check>();

	public void setCertificate(X509Certificate[] chain) {
		this.chain = chain;
	}

	public void setTrustAnchors(X509Certificate[] anchors) {
		this.anchors = anchors;
	}

	public void setCRLS(X509CRL[] crls) {
		this.crls = crls;
	}

	private X509Certificate cert() {
		// The end certificate. It is read only after validateAll has ensured the chain is
		// non-empty.
		return chain[0];
	}

	public void validateAll() throws Exception {
		if (chain == null || chain.length == 0) {
			throw new Exception("no certificate to validate");
		}
		List<String> failed = new ArrayList<String>();
		for (String name : checks.keySet()) {
			// An exception thrown by a check, such as a failed CRL signature, leaves the loop and
			// reaches the caller without the other results.
			String failure = checks.get(name).failure();
			if (failure != null) {
				failed.add(name + ": " + failure);
			}
		}
		if (!failed.isEmpty()) {
			// Two failures give a message such as: certificate 'CN=a' is not valid - expired: ...;
			// version: version 1, not 3.
			throw new Exception("certificate '" + cert().getSubjectX500Principal() + "' is not valid - " + String.join("; ", failed));
		}
	}

	//--- role, chain and validity

	public void checkIsClientCertificate() {
		// purpose is a single field, so when both role checks are enabled the later call decides
		// what checkForExtendedKeyUsage requires.
		purpose = CLIENT_AUTH;
		checks.put("clientCertificate", () -> endEntity("sslClient"));
	}

	public void checkIsServerCertificate() {
		purpose = SERVER_AUTH;
		checks.put("serverCertificate", () -> endEntity("sslServer"));
	}

	private String endEntity(String netscapeType) throws Exception {
		// getBasicConstraints returns -1 for a non-CA and the path length, or Integer.MAX_VALUE
		// when unlimited, for a CA, so 0 or more means a CA.
		if (cert().getBasicConstraints() >= 0) {
			return "is a CA certificate";
		}
		// A certificate without the Netscape extension passes; one that has it must carry the
		// role's bit.
		if (cert().getExtensionValue(NETSCAPE_CERT_TYPE) != null && !netscapeCertType(netscapeType)) {
			return "Netscape certificate type lacks " + netscapeType;
		}
		return null;
	}

	public void checkBasicConstraints() {
		checks.put("basicConstraints", () -> {
			// chain[i] has i-1 CA certificates between it and the end certificate, so its path
			// length must be at least i-1. For [end, sub, root], sub needs 0 and root needs 1, and
			// a root with path length 0 fails. A one-certificate chain passes.
			for (int i = 1; i < chain.length; i++) {
				int pathLen = chain[i].getBasicConstraints();
				if (pathLen < 0) {
					return "issuer '" + chain[i].getSubjectX500Principal() + "' is no CA";
				}
				if (pathLen < i - 1) {
					return "issuer '" + chain[i].getSubjectX500Principal() + "' allows a path of " + pathLen + " CAs below it, not " + (i - 1);
				}
			}
			return null;
		});
	}

	public void checkIfCertificateIsExpired() {
		checks.put("expired", () -> {
			for (X509Certificate c : chain) {
				try {
					// checkValidity tests against the current time and throws both for expired and
					// for not-yet-valid certificates; the first such certificate ends the check.
					c.checkValidity();
				} catch (Exception e) {
					return "'" + c.getSubjectX500Principal() + "' is expired or not yet valid (" + c.getNotBefore() + " - " + c.getNotAfter() + ")";
				}
			}
			return null;
		});
	}

	public void doCheckCertificatePath() {
		checks.put("certificatePath", () -> {
			List<X509Certificate> path = new ArrayList<X509Certificate>(Arrays.asList(chain));
			List<X509Certificate> trusted = Arrays.asList(anchors);
			// Trailing certificates that are trust anchors are dropped, because a PKIX path must
			// not contain its anchor: [end, sub, root] with root trusted becomes [end, sub].
			// contains relies on X509Certificate.equals, which compares encodings.
			while (!path.isEmpty() && trusted.contains(path.get(path.size() - 1))) {
				path.remove(path.size() - 1);
			}
			// Every certificate was an anchor, for example a trusted end certificate alone, so
			// nothing is left to validate.
			if (path.isEmpty()) {
				return null;
			}
			if (anchors.length == 0) {
				return "no trust anchors";
			}
			Set<TrustAnchor> ta = new HashSet<TrustAnchor>();
			for (X509Certificate a : anchors) {
				ta.add(new TrustAnchor(a, null));
			}
			PKIXParameters params = new PKIXParameters(ta);
			// Revocation is left to the separate revocation check, which uses the CRLs from
			// setCRLS.
			params.setRevocationEnabled(false);
			try {
				CertPathValidator.getInstance("PKIX").validate(CertificateFactory.getInstance("X.509").generateCertPath(path), params);
			} catch (Exception e) {
				// The validator's message becomes the failure text.
				return e.getMessage();
			}
			return null;
		});
	}

	public void checkRevocation() {
		checks.put("revocation", () -> {
			// Enabling this check without any CRLs is a failure, not a pass.
			if (crls == null || crls.length == 0) {
				return "no CRLs";
			}
			for (X509Certificate c : chain) {
				for (X509CRL crl : crls) {
					// A CRL applies to a certificate when both name the same issuer; a certificate
					// whose issuer has no CRL passes.
					if (crl.getIssuerX500Principal().equals(c.getIssuerX500Principal())) {
						X509Certificate issuer = findIssuer(crl);
						if (issuer == null) {
							return "issuer of the CRL '" + crl.getIssuerX500Principal() + "' is unknown";
						}
						// verify throws when the CRL signature does not match, and that exception
						// stops validateAll.
						crl.verify(issuer.getPublicKey());
						if (crl.isRevoked(c)) {
							return "'" + c.getSubjectX500Principal() + "' is revoked";
						}
					}
				}
			}
			return null;
		});
	}

	private X509Certificate findIssuer(X509CRL crl) {
		// Chain certificates are searched before anchors, matching by subject name only; the first
		// match wins.
		List<X509Certificate> all = new ArrayList<X509Certificate>(Arrays.asList(chain));
		all.addAll(Arrays.asList(anchors));
		for (X509Certificate c : all) {
			if (c.getSubjectX500Principal().equals(crl.getIssuerX500Principal())) {
				return c;
			}
		}
		return null;
	}

	public void checkVersion() {
		// getVersion gives 1, 2 or 3 for X.509 v1, v2 or v3.
		checks.put("version", () -> cert().getVersion() == 3 ? null : "version " + cert().getVersion() + ", not 3");
	}

	public void checkSigAlgOid(String oid) {
		// Compared as an exact dotted OID string.
		checks.put("sigAlgOid", () -> oid.equals(cert().getSigAlgOID()) ? null : "signature algorithm " + cert().getSigAlgOID() + ", not " + oid);
	}

	public void checkIfIsCa() {
		// Passes for any CA certificate, whatever its path length.
		checks.put("isCa", () -> cert().getBasicConstraints() >= 0 ? null : "is no CA");
	}

	public void checkNetscapeExtension(String[] types) {
		checks.put("netscapeExtension", () -> {
			// Every listed type must be set. A name not in NETSCAPE_TYPES always fails, and an
			// empty array passes.
			for (String t : types) {
				if (!netscapeCertType(t)) {
					return "Netscape certificate type lacks " + t;
				}
			}
			return null;
		});
	}

	/** whether the Netscape certificate type extension (a DER BIT STRING) holds the named bit */
	private boolean netscapeCertType(String type) {
		byte[] v = cert().getExtensionValue(NETSCAPE_CERT_TYPE);
		int bit = NETSCAPE_TYPES.indexOf(type);
		// OCTET STRING (04 len) wrapping BIT STRING (03 len unusedBits bits)
		if (v == null || bit < 0 || v.length < 6 || v[2] != 0x03) {
			return false;
		}
		// Only the first bit byte is read, and it holds all eight types; for objectSigningCA,
		// index 7, the mask is 0x01.
		return (v[5] & (0x80 >> bit)) != 0;
	}

	//--- key usage

	public void checkForKeyUsage() {
		checks.put("keyUsage", () -> {
			boolean[] ku = cert().getKeyUsage();
			// A certificate without a key usage extension places no limit on its key and passes;
			// otherwise any one of the three bits is enough.
			if (ku == null || ku[DIGITAL_SIGNATURE] || ku[KEY_ENCIPHERMENT] || ku[KEY_AGREEMENT]) {
				return null;
			}
			return "key usage allows neither digitalSignature, keyEncipherment nor keyAgreement";
		});
	}

	public void checkIfCanDoDigitalSignature_() {
		keyUsage("digitalSignature", DIGITAL_SIGNATURE);
	}

	public void checkIfnonRepudiation() {
		keyUsage("nonRepudiation", NON_REPUDIATION);
	}

	public void checkIsdataEncipherment() {
		keyUsage("dataEncipherment", DATA_ENCIPHERMENT);
	}

	public void checkIfIsKeyAgreement() {
		keyUsage("keyAgreement", KEY_AGREEMENT);
	}

	public void checkisKeyCertSigning() {
		keyUsage("keyCertSign", KEY_CERT_SIGN);
	}

	public void checkcRLSign() {
		keyUsage("cRLSign", CRL_SIGN);
	}

	public void checkisEncipherOnly() {
		keyUsage("encipherOnly", ENCIPHER_ONLY);
	}

	public void checkisDecipherOnly() {
		keyUsage("decipherOnly", DECIPHER_ONLY);
	}

	private void keyUsage(String name, int bit) {
		checks.put(name, () -> {
			boolean[] ku = cert().getKeyUsage();
			// Unlike the general keyUsage check, a missing extension fails here; the length test
			// keeps a short array from throwing.
			return ku != null && ku.length > bit && ku[bit] ? null : "key usage lacks " + name;
		});
	}

	//--- extended key usage

	public void checkForExtendedKeyUsage() {
		checks.put("extendedKeyUsage", () -> {
			List<String> eku = cert().getExtendedKeyUsage();
			// A missing extension or anyExtendedKeyUsage passes. Otherwise the role's purpose is
			// required when one is set, and either serverAuth or clientAuth when none is.
			if (eku == null || eku.contains(ANY_EKU)) {
				return null;
			}
			if (purpose != null) {
				return eku.contains(purpose) ? null : "extended key usage lacks " + purpose;
			}
			return eku.contains(SERVER_AUTH) || eku.contains(CLIENT_AUTH) ? null : "extended key usage allows neither serverAuth nor clientAuth";
		});
	}

	public void checkIsCodeSigning() {
		extendedKeyUsage("codeSigning", "1.3.6.1.5.5.7.3.3");
	}

	public void checkEmailProtection() {
		extendedKeyUsage("emailProtection", "1.3.6.1.5.5.7.3.4");
	}

	public void checkIPSecEndSystem() {
		extendedKeyUsage("ipsecEndSystem", "1.3.6.1.5.5.7.3.5");
	}

	public void checkIPSecTunnel() {
		extendedKeyUsage("ipsecTunnel", "1.3.6.1.5.5.7.3.6");
	}

	public void checkIpSecUserClient() {
		extendedKeyUsage("ipsecUser", "1.3.6.1.5.5.7.3.7");
	}

	public void checkTimeStamping() {
		extendedKeyUsage("timeStamping", "1.3.6.1.5.5.7.3.8");
	}

	public void checkOCSPSigning() {
		extendedKeyUsage("OCSPSigning", "1.3.6.1.5.5.7.3.9");
	}

	private void extendedKeyUsage(String name, String oid) {
		checks.put(name, () -> {
			List<String> eku = cert().getExtendedKeyUsage();
			// A missing extension fails, and anyExtendedKeyUsage is not accepted in place of the
			// OID.
			return eku != null && eku.contains(oid) ? null : "extended key usage lacks " + name;
		});
	}

	/** the CRLs of every file in the folder (DER or PEM) */
	public static X509CRL[] readCRLFiles(File dir) throws Exception {
		List<X509CRL> list = new ArrayList<X509CRL>();
		// Only regular files are read. listFiles returns null when dir is not a readable
		// directory, and the sort then throws NullPointerException.
		File[] files = dir.listFiles(File::isFile);
		// Sorting by path keeps the order of the returned CRLs stable.
		Arrays.sort(files);
		for (File f : files) {
			try (InputStream in = new FileInputStream(f)) {
				// A file may hold several CRLs, and one that cannot be parsed aborts the whole
				// read. The X.509 factory produces X509CRL objects, so the cast holds.
				for (CRL crl : CertificateFactory.getInstance("X.509").generateCRLs(in)) {
					list.add((X509CRL) crl);
				}
			}
		}
		return list.toArray(new X509CRL[list.size()]);
	}
}
