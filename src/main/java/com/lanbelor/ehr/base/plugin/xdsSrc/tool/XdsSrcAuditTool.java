/*
 * Builds the audit parameter for XDS calls from the running application's name, the given user's
 * DN and full name, and the supplied patient id.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.tool;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.xds.audit.XdsAuditParameter;

public class XdsSrcAuditTool {

	public static XdsAuditParameter createXdsAuditParameter(EhrBaseUser ehrUsr, String patId) {

		String device = EhrApplication.getInstance().getApplicationName();

		String user_id = "unknown";
		String user_name = "unknown";

		// Both values are read directly from ehrUsr, so callers must pass a non-null user.
		user_id = ehrUsr.getUserDN();
		user_name = ehrUsr.getUserFullName();

		return new XdsAuditParameter(device, user_id, user_name, patId);
	}

}
