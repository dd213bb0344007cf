/*
 * Builds the audit parameters for a patient access from the logged-in user.
 * createXdsAuditParameter takes the device name as a constant, the user id from the DN and the
 * full name, and gets a purpose-of-use triple from getPou. getPou parses the user's SAML identity
 * assertion into an OpenSAML Assertion and reads its coded purpose-of-use values.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.tool;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.xds.audit.XdsAuditParameter;

import org.opensaml.saml2.core.Assertion;
import org.w3c.dom.Element;

public class XdsConsAuditTool
{

    public static XdsAuditParameter createXdsAuditParameter(EhrBaseUser ehrUsr, String patId) {

        String device = "SpiritEhr";
        String user_id = "unknown";
        String user_name = "unknown";

        // ehrUsr must be non-null, since its getters are called without a check.
        user_id = ehrUsr.getUserDN();
        user_name = ehrUsr.getUserFullName();

        // pou is null when the user carries no identity assertion, and it is passed on as null.
        String pou[] = getPou(ehrUsr.getIdentityAssertion());
        return new XdsAuditParameter(device, user_id, user_name, patId, pou);
    }

    private static String[] getPou(Element identityAssertion)
    {
        if (identityAssertion == null)
            return null;

        Assertion assertion = null;
        String purposeOfUse[] = {"TREATMENT", "XSPA", "XSPA-XACML"};

        try
        {
            assertion = (Assertion)SAML2Utils.fromElement(identityAssertion);
            String pouCoded[] = SAML2Utils.getPurposeOfUseCoded(assertion);
            // Only exactly three coded values are accepted; null, two or four values all give
            // three "undef" entries.
            if (pouCoded != null && pouCoded.length == 3)
                purposeOfUse = pouCoded;
            else
                purposeOfUse = new String[] {"undef", "undef", "undef"};
        }
        catch (GeneralSAMLException e)
        {
            // SAML parsing failures leave as an unchecked IllegalStateException, so callers need
            // not declare GeneralSAMLException.
            throw new IllegalStateException(e);
        }
        return purposeOfUse;
    }

}
