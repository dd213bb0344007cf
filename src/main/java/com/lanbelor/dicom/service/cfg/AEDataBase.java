package com.lanbelor.dicom.service.cfg;

import java.util.StringTokenizer;

/**
 * importeerbare datas
 *
 */
public class AEDataBase {

	private String hostname;

	private int port;
	/**
	 * zb: TLS_RSA_WITH_AES_128_CBC_SHA, TLS_RSA_WITH_3DES_EDE_CBC_SHA
	 */
	private String cipherSuitesStr; // null => no authentication and
	// authorization

	private String[] cipherSuites;

	/**
	 * my local AE title
	 */
	private String aet;

	/**
	 * The cipher suite string is parsed into the array here, so isTLS reflects the value given at
	 * construction.
	 */
	public AEDataBase(String aet, String hostname, int port, String cipherSuites) {
		super();
		this.hostname = hostname;
		this.port = port;
		this.cipherSuitesStr = cipherSuites;
		this.aet = aet;
		this.cipherSuites = this.cipherSuitesToArray();

		System.out
				.println("new AEDataBase ---------------------------------------");

		System.out.println("		Aet   = " + aet);
		System.out.println("		Hostname     = " + hostname);
		System.out.println("		Port	     = >" + port);
		System.out.println("		cipherSuitesStr = " + cipherSuites);

	}

	public AEDataBase() {
	}

	public AEDataBase(AEDataBase aet) {
		this.hostname = aet.getHostName();
		this.port = aet.getPort();
		this.cipherSuitesStr = aet.getCipherSuitesAsString();
		this.aet = aet.getAet();
		this.cipherSuites = this.cipherSuitesToArray();

		System.out
				.println("new AEDataBase ... with AEDataBase (clone) ");
		System.out.println("		Aet   = " + aet);
		System.out.println("		Hostname     = " + hostname);
		System.out.println("		Port	     = >" + port);
		System.out.println("		cipherSuitesStr = " + cipherSuitesStr);

	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "[Aet = " + this.aet + "],[hostname = " + this.hostname
				+ "],[port = " + this.port + "],[cipherSuites = "
				+ this.cipherSuitesStr + "]";
	}

	/**
	 * get
	 *
	 * @return
	 */
	public String getHostName() {
		return hostname;
	}

	/**
	 * get
	 *
	 * @return
	 */
	public int getPort() {
		return port;
	}

	/**
	 * creates a string array with the "cipherSuites"
	 *
	 * @return
	 */
	private String[] cipherSuitesToArray() {

		// A null or empty string gives a null array, which isTLS reads as a connection without
		// TLS.
		if ((this.cipherSuitesStr == null) || (this.cipherSuitesStr.length() == 0))
			return null;

		// Both space and comma act as separators, so "A, B" gives two names and empty tokens are
		// dropped.
		StringTokenizer stk = new StringTokenizer(this.cipherSuitesStr, " ,");

		// countTokens is read before any nextToken call, so it equals the full number of names.
		String[] retval = new String[stk.countTokens()];

		for (int i = 0; i < retval.length; i++)
			retval[i] = stk.nextToken();

		return retval;
	}

	/*
	 * ########### GETTERS
	 */

	public String getCipherSuitesAsString() {
		return cipherSuitesStr;
	}

	/**
	 * get
	 *
	 * @return true => with authentication and authorization
	 */
	public boolean isTLS() {
		// True only when at least one suite is set. A null array and a zero-length array both mean
		// no TLS.
		return (this.cipherSuites != null) && (this.cipherSuites.length != 0);
	}

	/**
	 * get
	 *
	 * @return
	 */
	public String getAet() {
		return this.aet;
	}

	/**
	 * get
	 *
	 * @return
	 */
	public String getCipherSuitesStr() {
		return cipherSuitesStr;
	}

	/*
	 * ########### SETTERS
	 */

	/**
	 * set
	 *
	 * @param cipherSuites
	 */
	public void setCipherSuitesStr(String cipherSuites) {
		this.cipherSuitesStr = cipherSuites;
		// The string is parsed as in the constructor, so a null or empty argument means no TLS.
		this.cipherSuites = this.cipherSuitesToArray();
	}

	/**
	 * set
	 *
	 * @param hostname
	 */
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	/**
	 * set
	 *
	 * @param aet
	 */
	public void setAet(String aet) {
		this.aet = aet;
	}

	/**
	 * set
	 *
	 * @param cipherSuites
	 */
	public void setCipherSuites(String[] cipherSuites) {
		this.cipherSuites = cipherSuites;
		// Names are joined with a trailing comma, e.g. {"A","B"} becomes "A,B,". A null argument
		// keeps the old string.
		if (cipherSuites != null) {
			this.cipherSuitesStr = "";
			for (int i = 0; i < cipherSuites.length; i++) {
				cipherSuitesStr += cipherSuites[i] + ",";
			}
		}
	}

	/**
	 * set
	 *
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * get
	 *
	 * @return
	 */
	public String[] getCipherSuites() {
		return this.cipherSuites;
	}

	/**
	 * Builds through the copy constructor, which parses the string again into a new array.
	 */
	public Object clone() {
		return new AEDataBase(this);
	}

}
