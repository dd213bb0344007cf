package com.lanbelor.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.authorization.plugin.access.SpiritEhrAuthorizationPluginAccess;
import com.lanbelor.authorization.plugin.request.SpiritEhrAuthorizationRequest;
import com.lanbelor.authorization.tool.AuthorizationTool;
import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;

import java.util.Arrays;

import org.junit.Test;

/**
 * The session user's rights from the settings, as the XDS plug-ins ask for them.
 */
public class AuthorizationPluginTest
{
	@Test
	public void rightsComeFromTheSettingsAndADeniedConfidentialityHidesTheDocument() throws Exception
	{
		EhrBaseFixture.start();
		EhrSessionBase session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
		assertTrue(new AuthorizationTool(session, null).hasDocumentQuery());

		// Both casts assume the session registers these plug-ins under exactly these names.
		SpiritEhrAuthorizationPluginAccess authorization = (SpiritEhrAuthorizationPluginAccess) session.getPluginAccess("SpiritEhrAuthorizationPlugin");
		SpiritEhrAuthorizationRequest rq = new SpiritEhrAuthorizationRequest();
		rq.setUser(((JalriRoPluginAccess) session.getPluginAccess("JalriRoPlugin")).getLoggedInUser().getUser());
		rq.setConfidentialityCode(Arrays.asList("N"));
		assertTrue(authorization.hasDocumentTreeVisibility(rq, null).isAllowed());
		// Adding V to an allowed N is enough to deny the request. One denied code in the list
		// denies the whole request, for retrieval as well as visibility.
		rq.setConfidentialityCode(Arrays.asList("N", "V"));
		assertFalse(authorization.hasDocumentTreeVisibility(rq, null).isAllowed());
		assertFalse(authorization.hasDocumentRetrieveAccess(rq, null).isAllowed());
		// The user's surname matches the user.name setting.
		assertEquals(EhrBaseFixture.settings.getProperty("user.name"), rq.getUser().getSurname()[0]);
	}
}
