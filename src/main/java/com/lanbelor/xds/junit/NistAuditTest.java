/*
 * Sends one audit event per test through XdsAudit's static logging methods to a fixed audit host
 * and port, passing only if no exception escapes. Host and port are set once before the class
 * runs, while the parameter object is rebuilt before each test. Four of the event tests are
 * ignored.
 */
package com.lanbelor.xds.junit;

import com.lanbelor.xds.audit.XdsAudit;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.melvitro.log.base.ParticipantObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

public class NistAuditTest 
{
	private static XdsAuditParameter audit_parameter = null;
	@BeforeClass
	public static void setUpBeforeClass() throws Exception 
	{
		
		// Set once through XdsAudit's static setters before any test runs, so every test logs to
		// this same destination.
		XdsAudit.setHost("129.6.24.109");
		XdsAudit.setPort(8087);

	}

	@Before
	public void setUp() throws Exception 
	{
		// Built fresh before each test because some tests attach a participant object, which would
		// otherwise carry over into later tests.
		audit_parameter = new XdsAuditParameter(	"JUnit",
													"cn=Example Admin,ou=users,cn=IHE-ITI-PWP,o=example,c=at",
													"Example Admin",
													"c1875698a61f44f^^^&1.3.6.1.4.1.21367.2009.1.2.300&ISO");
		audit_parameter.setDuration(500l);
		audit_parameter.setOrganizationID("o=example,c=at");
		audit_parameter.setOrganization("example");
		audit_parameter.setDestination("http://destination:8080/context");
	}
	
	@Ignore
	@Test
	public void logDocumentExport()
	{
		// Each log call passes the same "0" second argument; only the parameter contents differ
		// between tests.
		XdsAudit.logDocumentExport(audit_parameter, "0");
	}
	
	@Ignore
	@Test
	public void logDocumentImport()
	{
		XdsAudit.logDocumentImport(audit_parameter, "0");
	}
	
	@Test
	public void logRegisterDocumentSetA()
	{
		// Register set A attaches a participant object carrying only an ID, with the other four
		// fields left null.
		audit_parameter.setParticipantObject(new ParticipantObject("1.2.40.0.13.1.1.10.10.10.69.20061217161658618.32769", null, null, null, null));
		XdsAudit.logRegisterDocumentSetA(audit_parameter, "0");
	}
	
	@Test
	public void logRegisterDocumentSetB()
	{
		XdsAudit.logRegisterDocumentSetB(audit_parameter, "0");
	}
	
	@Test
	public void logRetrieveDocument()
	{
		XdsAudit.logRetrieveDocument(audit_parameter, "0");
	}
	
	
	@Test
	public void logStoredQueryRegistry()
	{
		// The stored query test attaches a participant object with an ID, a query name and a SOAP
		// body.
		audit_parameter.setParticipantObject(new ParticipantObject("urn:uuid:958f3006-baad-4929-a4de-ff1114824431", "FindFolders", "<soap></soap>",null,null));
		XdsAudit.logStoredQuery(audit_parameter, "0");
	}
	
	
	@Ignore
	@Test
	public void logSSLFailure()
	{
		XdsAudit.logSSLFailure(audit_parameter);
	}
	
	@Ignore
	@Test
	public void logXuaAssertion()
	{
		XdsAudit.logXuaAssertion(audit_parameter, "0");
	}
}
