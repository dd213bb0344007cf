package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;

import java.util.Locale;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * STAND-IN for the signed-in user. Sign-in (the authentication plug-in and its identity
 * provider) is not rebuilt: every session works for the one user the settings name
 * ("user.dn", "user.name", "user.locale", "user.theme"), who holds no assertions.
 */
public class StandInUser implements EhrBaseUser
{
	private final Properties	_settings;

	//---
	public StandInUser(Properties settings)
	{
		_settings = settings;
	}

	//---
	public String getUserDN()
	{
		return _settings.getProperty("user.dn");
	}

	public String getUserFullName()
	{
		return _settings.getProperty("user.name");
	}

	public Locale getLocale()
	{
		return Locale.forLanguageTag(_settings.getProperty("user.locale", "en"));
	}

	public String getEhrPortalTheme()
	{
		return _settings.getProperty("user.theme");
	}

	public Element getIdentityAssertion()
	{
		return null;
	}

	public Element[] getAllAssertions(PurposeOfTransaction pot)
	{
		return new Element[0];
	}
}
