/*
 * Holds one named SSL configuration as key store and trust store locations with their passwords,
 * all plain mutable strings, and toString renders them as a multi-line dump with both passwords
 * masked.
 */
package com.lanbelor.dicom.service.cfg;

/**
 * SSL setting for the spirit
 *
 */
public class DcmSSLSettings {

	/**
	 * Every field starts as null. There is no constructor taking values, so each one is set only
	 * through its setter.
	 */
	private String SSLConfigName;
	private String KeyStoreURL;
	private String KeyStorePassword;
	private String TrustStoreURL;
	private String TrustStorePassword;

	public String getKeyStorePassword() {
		return KeyStorePassword;
	}

	/**
	 * The value is stored as given with no check, so passing null returns the field to the unset
	 * state that toString prints as null.
	 */
	public void setKeyStorePassword(String keyStorePassword) {
		KeyStorePassword = keyStorePassword;
	}

	public String getKeyStoreURL() {
		return KeyStoreURL;
	}

	public void setKeyStoreURL(String keyStoreURL) {
		KeyStoreURL = keyStoreURL;
	}

	public String getSSLConfigName() {
		return SSLConfigName;
	}

	public void setSSLConfigName(String configName) {
		SSLConfigName = configName;
	}

	public String getTrustStorePassword() {
		return TrustStorePassword;
	}

	public void setTrustStorePassword(String trustStorePassword) {
		TrustStorePassword = trustStorePassword;
	}

	public String getTrustStoreURL() {
		return TrustStoreURL;
	}

	public void setTrustStoreURL(String trustStoreURL) {
		TrustStoreURL = trustStoreURL;
	}

	public String toString() {
		// Each line, the heading included, ends in CR LF, and the heading also starts with one, so
		// the block begins on a fresh line when appended to other text.
		StringBuffer sb = new StringBuffer(
				"\r\n------------------------ DcmSSLSettings ------------------------\r\n");
		sb.append("SSLConfigName = " + this.SSLConfigName + "\r\n");
		sb.append("KeyStoreURL = " + this.KeyStoreURL + "\r\n");
		// A set password prints as eight asterisks whatever its length, while null prints as the
		// word null, so the dump shows whether a password is set but not its value.
		sb.append("KeyStorePassword = " + (this.KeyStorePassword == null ? "null" : "********") + "\r\n");
		sb.append("TrustStoreURL = " + this.TrustStoreURL + "\r\n");
		sb.append("TrustStorePassword = " + (this.TrustStorePassword == null ? "null" : "********") + "\r\n");
		return sb.toString();
	}

}
