/*
 * Holds the issuer, subject and lifetime for the assertion that MXUADummyTokenHolder builds. All
 * three values are fixed at construction.
 */
package com.lanbelor.adapter.xua;

/**
 * Who the adapter's XUA token speaks for: the issuer and the subject (a system user) of the SAML
 * assertion and its lifetime in minutes.
 */
public class MXUADummyTokenCfg {
	private final String issuer;
	private final String subject;
	/**
	 * Lifetime in minutes. The holder multiplies it by 60000 as a long, so large values do not
	 * overflow.
	 */
	private final int validMinutes;

	public MXUADummyTokenCfg(String issuer, String subject, int valid_minutes) {
		this.issuer = issuer;
		this.subject = subject;
		this.validMinutes = valid_minutes;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getSubject() {
		return subject;
	}

	public int getValidMinutes() {
		return validMinutes;
	}
}
