/*
 * Adapts a directory user to the EHR user interface. DN and full name come from the wrapped user;
 * locale and identity assertion are kept exactly as given.
 */
package com.lanbelor.user.listener;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.user.dataobject.SpiritUser;

import java.util.Locale;

import org.w3c.dom.Element;

/**
 * The EHR user of a signed-in directory user, with the identity assertion it signed in with
 * (null where none).
 */
public class EhrBaseUserImpl implements EhrBaseUser {
	private final SpiritUser user;
	private final Locale locale;
	private final Element identityAssertion;

	public EhrBaseUserImpl(SpiritUser user, Locale locale, Element identity_assertion) {
		this.user = user;
		this.locale = locale;
		this.identityAssertion = identity_assertion;
	}

	public SpiritUser getSpiritUser() {
		return user;
	}

	public String getUserDN() {
		return user.getDN();
	}

	public String getUserFullName() {
		return user.getFullName();
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Every user gets the same fixed portal theme name.
	 */
	public String getEhrPortalTheme() {
		return "Spirit";
	}

	public Element getIdentityAssertion() {
		return identityAssertion;
	}

	public Element[] getAllAssertions(PurposeOfTransaction pot) {
		// The purpose of transaction does not change the answer: the result is the single identity
		// assertion, or null rather than an empty array when there is none.
		return identityAssertion == null ? null : new Element[] { identityAssertion };
	}
}
