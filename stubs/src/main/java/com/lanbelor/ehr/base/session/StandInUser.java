package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.user.dataobject.SpiritUser;
import com.lanbelor.user.listener.EhrBaseUserImpl;

import java.util.Locale;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * STAND-IN for the signed-in user. Sign-in (the authentication plug-in and its identity
 * provider) is not rebuilt: every session works for the one user the settings name
 * ("user.dn", "user.name", "user.locale", "user.theme"), who holds no assertions. Its directory
 * user has the DN's first value as uid and the name as surname.
 */
public class StandInUser extends EhrBaseUserImpl
{
	private final Properties	_settings;

	//---
	public StandInUser(Properties settings)
	{
		super(new SpiritUser(settings.getProperty("user.dn"), settings.getProperty("user.dn", "").replaceFirst("^[^=]*=([^,]*).*$", "$1"), null,
				settings.getProperty("user.name"), null), Locale.forLanguageTag(settings.getProperty("user.locale", "en")), null);
		_settings = settings;
	}

	//---
	public String getEhrPortalTheme()
	{
		return _settings.getProperty("user.theme");
	}

	public Element[] getAllAssertions(PurposeOfTransaction pot)
	{
		return new Element[0];
	}
}
