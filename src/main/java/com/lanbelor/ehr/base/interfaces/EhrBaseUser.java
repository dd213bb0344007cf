/*
 * Gives plug-ins the identity, display name, locale and portal theme of the session's user, plus
 * the SAML assertions to send for each purpose of transaction.
 */
package com.lanbelor.ehr.base.interfaces;

import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;

import java.util.Locale;

import org.w3c.dom.Element;

/**
 * The user a session works for, as the plug-ins see it.
 */
public interface EhrBaseUser
{
	public String getUserDN();

	public String getUserFullName();

	public Locale getLocale();

	public String getEhrPortalTheme();

	/**
	 * The user's identity assertion (SAML), or null.
	 */
	public Element getIdentityAssertion();

	/**
	 * The assertions to send along with a request made for the given purpose.
	 */
	public Element[] getAllAssertions(PurposeOfTransaction pot);
}
